/*
 * Shows a pull-to-refresh list of activities backed by a Cursor, with a SchoolSwitchPresenter
 * installed in onCreate. Data arrives through setData, which swaps the adapter's cursor, and
 * filter labels arrive through setFilter. createPullToRefreshView sets up the list with no
 * dividers, an empty header view, an adapter with no cursor yet and a centred TextView as the
 * empty view. bindView stores each row's ActivityNewCache in the row's tag. onItemClick reads that
 * tag and opens ActCampusYoungPre with the group id. onDestroy closes whatever cursor the adapter
 * still holds.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.SelectionPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.SchoolSwitchPresenter;
import com.teltano.loochadroid.campuscloud.view.FilterableCursorView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.ui.adapter.CursorListAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.utils.DateUtils2;

public class ActActivitiesContentCluster extends AbsListActivity<SelectionPresenter<FilterableCursorView>,ListView> implements
		AdapterView.OnItemClickListener,FilterableCursorView{
	private PullToRefreshListView refreshList;
	private ActivitiesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPresenter(new SchoolSwitchPresenter());
		setTitleText(getString(R.string.all_activities));
	}

	@Override
	protected PullToRefreshBase<ListView> createPullToRefreshView() {
		// The view comes from the layout named by getLayoutRes, so that layout must contain
		// id_list as a PullToRefreshListView.
		refreshList = (PullToRefreshListView) findViewById(R.id.id_list);
		refreshList.getRefreshableView().setDividerHeight(0);
		refreshList.setOnItemClickListener(this);

		View header = new View(this);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The header shifts click positions by one. onItemClick therefore reads the row tag
		// instead of indexing the cursor by position. The header carries no tag, so clicks on it
		// do nothing.
		refreshList.getRefreshableView().addHeaderView(header);

		// The adapter starts with a null cursor, and rows appear only once setData supplies one.
		adapter = new ActivitiesAdapter(this,R.layout.layout_main_activities_item,null);
		refreshList.getRefreshableView().setAdapter(adapter);

		TextView emptyView = new TextView(this);
		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		emptyView.setLayoutParams(emptyParams);
		emptyView.setTextColor(getResources().getColor(R.color.theme_color_content_text));
		emptyView.setTextSize(getResources().getDimensionPixelOffset(R.dimen.theme_dimen_text_medium));
		refreshList.getRefreshableView().setEmptyView(emptyView);
		return refreshList;
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		// Refresh can be pulled from both the top and the bottom of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_activities_contents;
	}

	@Override
	public void setData(Cursor cursor, boolean isCache) {
		// The isCache flag is ignored here, and cached and fresh cursors are handled the same way.
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor still held by the adapter before the activity is torn down, skipping
		// it if it is null or already closed.
		Cursor cursor = adapter.getCursor();
		if (cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void setFilter(String id) {
		// Each filter id becomes a popup item under the id_switch menu.
		addPopupItem(R.id.id_switch, id);
	}

	@Override
	public void onMenuItemSelected2(int position){
		// The selected menu position goes straight to the presenter's onResult.
		getPresenter().onResult(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is set in bindView. It is null for the header view, so that click is ignored.
		ActivityNewCache activitiesCache = (ActivityNewCache) view.getTag(R.id.id_content);
		if (activitiesCache!=null){
			Intent intent = new Intent();
			intent.setClass(this,ActCampusYoungPre.class);
			// The group id is passed as a string under the "group_Id" extra key.
			intent.putExtra("group_Id", String.valueOf(activitiesCache.getGroupId()));
			startActivity(intent);
		}
	}

	public class ActivitiesAdapter extends CursorListAdapter {

		public ActivitiesAdapter(Context context, int layout,Cursor c) {
			// The layout argument is not used, and every row inflates layout_main_activities_item.
			super(context, R.layout.layout_main_activities_item, c);
		}
		@Override
		public void bindView(View view, Context context,Cursor cursor) {
			// The holder was attached in newView, so it is always present here.
			ViewHolder holder = (ViewHolder) view.getTag();
			// A fresh ActivityNewCache is read from the current cursor row on every bind. This
			// object becomes the row's click data.
			ActivityNewCache activitiesCache = new ActivityNewCache();
			activitiesCache.readFromCursor(cursor);
			// Empty or null names are shown as an empty string. The type name on the organizers
			// line is handled the same way.
			holder.titleView.setText(TextUtils.isEmpty(activitiesCache.name) ? "" : activitiesCache.name);
			holder.thumbView.loadImage(activitiesCache.logo);
			holder.timeView.setText(DateUtils2.formatDateRange(activitiesCache.getStartTime(), activitiesCache.getEndTime()));
			holder.organizersView.setText(TextUtils.isEmpty(activitiesCache.typeName) ? "" : activitiesCache.typeName);
			holder.careView.setText(String.valueOf(activitiesCache.getPraiseCount()));
			// The row's data is stored under a separate tag key, so the ViewHolder tag is kept.
			view.setTag(R.id.id_content, activitiesCache);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// super.newView inflates the row. The holder is built only when the inflated view has
			// none yet.
			View view =  super.newView(context, cursor, parent);
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder==null){
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.id_title);
				holder.thumbView = (LoadableBigImageView) view.findViewById(R.id.id_thumb);
				holder.timeView = (TextView) view.findViewById(R.id.id_time);
				holder.organizersView = (TextView) view.findViewById(R.id.id_organizers);
				holder.careView = (TextView) view.findViewById(R.id.id_care);
				view.setTag(holder);
			}
			return view;
		}

		/**
		 * Caches the five child views of a row, so bindView avoids findViewById.
		 */
		public  class ViewHolder {
			LoadableBigImageView thumbView;
			TextView titleView;
			TextView timeView;
			TextView careView;
			TextView organizersView;
		}
	}
}
