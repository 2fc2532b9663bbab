/*
 * Shows a game score ranking whose radio tabs switch between an all-users chart and a friends
 * chart. A tab change calls the presenter's onResult with 1 or 2. bindView reads the presenter's
 * state with the same numbering to decide how to decode each cursor row. The presenter delivers
 * rows through setData, which swaps the adapter's cursor. Each row's avatar presenter is attached
 * to the activity presenter when its view is created, and onDestroy detaches the cursor.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.GameRankCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.StatePresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ChartListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorListView;
import com.teltano.loochadroid.ui.adapter.CursorListAdapter;
import com.teltano.loochadroid.utils.DateUtils2;

public class ActGameScoreChartsCluster extends PullToRefreshActivity<StatePresenter<CursorListView>, ListView>
		implements RadioGroup.OnCheckedChangeListener, CursorListView {

	private ScoreChartsAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new ChartListPresenter());
		setTitleText(getString(R.string.str_mine_plus_ranking));
	}

	@Override
	protected PullToRefreshBase<ListView> createPullToRefreshView() {
		final RadioGroup tabBar = (RadioGroup) findViewById(R.id.tab_bar);
		tabBar.setOnCheckedChangeListener(this);

		// The list is kept in a field as well as returned, so the activity can reach it after
		// creation.
		listView = (PullToRefreshListView) findViewById(R.id.id_list);
		listView.getRefreshableView().setDividerHeight(0);
		// An empty header of wrap-content size adds no visible content. Rank numbers come from the
		// cursor position, so the header does not shift them.
		View header = new View(this);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.getRefreshableView().addHeaderView(header);

		// The layout argument has no effect, since the constructor always passes
		// layout_score_charts_item to its superclass.
		adapter = new ScoreChartsAdapter(this, R.layout.layout_score_charts_item, null);
		listView.getRefreshableView().setAdapter(adapter);
		return listView;
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_score_charts;
	}

	@Override
	public void setData(Cursor cursor, boolean isNextPage) {
		adapter.changeCursor(cursor);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves the presenter untouched.
		switch (checkedId) {
			case R.id.id_all_charts:
				getPresenter().onResult(1);
				break;
			case R.id.id_friend_charts:
				getPresenter().onResult(2);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Detaching the cursor before the activity is destroyed stops the adapter from holding
			// on to it.
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}

	public class ScoreChartsAdapter extends CursorListAdapter implements View.OnClickListener {

		public ScoreChartsAdapter(Context context, int layout, Cursor c) {
			super(context, R.layout.layout_score_charts_item, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			ScoreData scoreData = new ScoreData();
			// state 1: all users' chart, state 2: friends' chart
			if (getPresenter().getState() == 1) {
				scoreData.userId = cursor.getString(cursor.getColumnIndex("_user_id"));
				scoreData.avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
				scoreData.name = cursor.getString(cursor.getColumnIndex("_name"));
				scoreData.gender = cursor.getString(cursor.getColumnIndex("_gender"));
				String birthday = cursor.getString(cursor.getColumnIndex("_birthday"));
				// An age of 0 or less is later shown as blank text.
				scoreData.age = DateUtils2.yearsSince(birthday);
				scoreData.schoolName = cursor.getString(cursor.getColumnIndex("_school_name"));
				scoreData.praiseSum = cursor.getString(cursor.getColumnIndex("_praise_sum"));
				// Rank is the 1-based cursor position; the row at position 0 shows "1".
				scoreData.rank = String.valueOf(cursor.getPosition() + 1);
			} else if (getPresenter().getState() == 2) {
				GameRankCache rankCache = new GameRankCache();
				// In the friends chart each row is decoded through GameRankCache rather than read
				// column by column.
				rankCache.fromCursor(cursor);
				scoreData.userId = String.valueOf(rankCache.user.id);
				scoreData.avatarUrl = rankCache.user.avatar;
				scoreData.name = rankCache.user.name;
				// Gender is turned into a string so both formats share the "1" test below.
				scoreData.gender = String.valueOf(rankCache.gender);
				scoreData.age = DateUtils2.yearsSince(rankCache.birthday);
				scoreData.schoolName = rankCache.school;
				scoreData.praiseSum = String.valueOf(rankCache.score);
				scoreData.rank = String.valueOf(cursor.getPosition() + 1);
			}
			// If the state is neither 1 nor 2, all ScoreData fields remain null or 0, so the row
			// shows empty texts, the girl icon and no age.
			FriendCache friendCache = new FriendCache(scoreData.userId, scoreData.name, scoreData.avatarUrl);
			holder.avatar.setCacheUser(friendCache);
			// The avatar is stored on its container's tag so that onClick can reach it from the
			// clicked view alone.
			holder.avatarItem.setTag(R.id.id_avatar_1, holder.avatar);
			holder.avatarItem.setOnClickListener(this);
			holder.name.setText(friendCache.getDisplayName());
			holder.schoolName.setText(scoreData.schoolName);
			holder.totalScores.setText(scoreData.praiseSum);
			holder.rankNumber.setText(scoreData.rank);

			// Only "1" gets the boy icon; null or any other value gets the girl icon.
			if ("1".equals(scoreData.gender)) {
				holder.sex.setImageResource(R.drawable.ic_boy_blue);
			} else {
				holder.sex.setImageResource(R.drawable.ic_girl_red);
			}
			if (scoreData.age > 0) {
				holder.age.setText(getString(R.string.age_year, scoreData.age));
			} else {
				holder.age.setText("");
			}

			int position = cursor.getPosition();
			// The last row hides its divider: with 10 rows, position 9 hides it and positions 0 to
			// 8 show it. Recycled views reset it either way.
			if (position == cursor.getCount() - 1) {
				holder.divideLine.setVisibility(View.GONE);
			} else if (position != cursor.getCount() - 1) {
				holder.divideLine.setVisibility(View.VISIBLE);
			}

			// Positions 0 to 2, ranks 1 to 3, are shown in red and every other rank in black. The
			// color is set in both cases because views are recycled.
			if (position < 3) {
				holder.rankNumber.setTextColor(holder.rankNumber.getResources().getColor(R.color.score_charts_red));
			} else {
				holder.rankNumber.setTextColor(holder.rankNumber.getResources().getColor(R.color.black));
			}
		}

		@Override
		public void onClick(View view) {
			((UserAvatarView) view.getTag(R.id.id_avatar_1)).performClick();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = super.newView(context, cursor, parent);
			ViewHolder holder = (ViewHolder) view.getTag();
			// A holder is only built for a view without one, so lookups and sub-presenter
			// registration happen once per created view, not on every bind.
			if (holder == null) {
				holder = new ViewHolder();
				holder.avatarItem = (RelativeLayout) view.findViewById(R.id.id_avatar_item);
				holder.avatar = UserAvatarView.findAvatar(view);
				holder.rankNumber = (TextView) view.findViewById(R.id.id_rank_number);
				holder.name = (TextView) view.findViewById(R.id.id_name);
				holder.sex = (ImageView) view.findViewById(R.id.id_sex);
				holder.age = (TextView) view.findViewById(R.id.id_age);
				holder.schoolName = (TextView) view.findViewById(R.id.id_school_name);
				holder.totalScores = (TextView) view.findViewById(R.id.id_total_scores);
				holder.divideLine = (ImageView) view.findViewById(R.id.id_divide_line);
				// Each new row view adds its avatar presenter as a sub-presenter, so the number of
				// sub-presenters grows with the number of views created.
				getPresenter().addSubPresenter(holder.avatar.getPresenter());
				view.setTag(holder);
			}
			return view;
		}

		public class ViewHolder {
			RelativeLayout avatarItem;
			TextView rankNumber;
			UserAvatarView avatar;
			TextView name;
			ImageView sex;
			TextView age;
			TextView schoolName;
			TextView totalScores;
			ImageView divideLine;
		}

		/**
		 * A common form for one ranking row, filled from either cursor format. Rank and score are
		 * kept as ready-to-show strings.
		 */
		public class ScoreData {
			String userId;
			String avatarUrl;
			String name;
			String gender;
			int age;
			String schoolName;
			String praiseSum;
			String rank;
		}
	}
}
