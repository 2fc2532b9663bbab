/*
 * A translucent full-screen overlay for searching the user's friends. Text typed in the
 * SearchEditText is debounced and then sent to a ContactSearchPresenter through setUrl. The
 * resulting cursor comes back through showCursor into a cursor adapter. Tapping the empty area
 * below the list closes the screen, and tapping a result defers to that row's avatar presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.UrlPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ContactSearchPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorDataView;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActMyFriendsSearch extends SlidingContentActivity<UrlPresenter<CursorDataView>> implements CursorDataView,SearchEditText.SearchListener{
	private ListView listView;
	private View hiddenView;
	private SearchEditText searchEdit;
	private FriendsSearchAdapter friendsAdapter;
	private String keyword;
	/**
	 * Set by a move and cleared by a press-down. It tells the hidden-area click whether the
	 * gesture was a drag rather than a tap.
	 */
	private boolean touching = false;

	/**
	 * Reads keyword when it runs, not when it is posted, so it always searches the latest text.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			getPresenter().setUrl(keyword);
		}
	};

	public static class FriendViewHolder{
		public UserAvatarView avatar;
		public TextView name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderHidden(true);
		setForegroundResource(R.drawable.bg_friend_search);
		setBodyLayout(R.layout.layout_search_my_friends);
		listView = (ListView) findViewById(R.id.id_list);
		hiddenView = findViewById(R.id.id_hidden);
		searchEdit = (SearchEditText)findViewById(R.id.id_search);
		searchEdit.setOnSearchListener(this);
		hiddenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a tap with no movement closes the screen. Dragging across the empty area
				// leaves it open.
				if(!touching){
					finish();
				}
			}
		});
		hiddenView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					touching = true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					touching = false;
				}
				// Returns false so the event still reaches the click listener above.
				return false;
			}
		});
		listView.setDivider(new ColorDrawable(Color.parseColor("#e7e0d0")));
		listView.setDividerHeight(1);
		friendsAdapter = new FriendsSearchAdapter(this,R.layout.layout_search_friend_list_item);
		listView.setAdapter(friendsAdapter);
		setPresenter(new ContactSearchPresenter());
	}


	@Override
	protected int getStatusBarColor() {
		return R.color.trans_gray;
	}

	@Override
	protected View getStatusBarTarget() {
		// Adds the status bar height as top padding on the search field, with 11dp on the other
		// sides. Returning null leaves no other view as the status bar target.
		int pad = StringUtils.dipToPixels(this, 11);
		findViewById(R.id.id_search).setPadding(pad, AppHelper.getStatusBarHeight(this), pad, pad);
		return null;
	}

	@Override
	protected int[] getEnterAnimations() {
		// Zero for both entries turns off the enter animation; the exit animation below works the
		// same way.
		return new int[]{
				0, 0
		};
	}

	@Override
	protected int[] getExitAnimations() {
		return new int[]{
				0, 0
		};
	}

	@Override
	public void showCursor(Cursor cursor) {
		friendsAdapter.changeCursor(cursor);
	}

	private class FriendsSearchAdapter extends ResourceCursorAdapter implements View.OnClickListener{

		public FriendsSearchAdapter(Context context, int layout) {
			// No initial cursor, and the trailing false turns off auto-requery; new data arrives
			// only through showCursor.
			super(context, layout,null,false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			// Rows that already carry a holder are returned as they are, so listeners and
			// sub-presenters are set up only once per row.
			FriendViewHolder holder = (FriendViewHolder)view.getTag();
			if(holder==null){
				holder = new FriendViewHolder();
				holder.avatar = UserAvatarView.findAvatar(view);
				holder.name = (TextView)view.findViewById(R.id.id_name);
				view.setTag(holder);
				// The avatar is also stored under R.id.object, so the row's onClick can find it
				// without the holder.
				view.setTag(R.id.object,holder.avatar);
				view.setOnClickListener(this);
				// Adds the avatar's own presenter under this screen's presenter.
				getPresenter().addSubPresenter(holder.avatar.getPresenter());
			}
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			FriendViewHolder holder = (FriendViewHolder)view.getTag();
			FriendCache2 friend = new FriendCache2();
			friend.fromCursor(cursor);
			String displayName = friend.getDisplayName();
			// The campus admin account shows the configured admin name instead of its own display
			// name.
			if(LoochaSettings.isAdminCampus(String.valueOf(friend.getFriendId()))){
				displayName = LoochaSettings.getCampusAdmin().name;
			}
			holder.avatar.setCacheUser(friend.toContact());
			holder.name.setText(displayName);
			CampusHelper.applyVerifyName(holder.name,String.valueOf(friend.getFriendId()));
		}

		@Override
		public void onClick(View view) {
			UserAvatarView userAvatarView= (UserAvatarView)view.getTag(R.id.object);
			userAvatarView.getPresenter().onClick(userAvatarView);
		}
	}

	@Override
	public void onSearchTextChanged(String search) {
		// Debounce: each change cancels the pending search and posts a new one 300 ms later.
		// Typing "a" then "ab" within 300 ms sends only "ab".
		searchEdit.removeCallbacks(searchRunnable);
		this.keyword = search;
		searchEdit.postDelayed(searchRunnable, 300);
	}

	@Override
	public boolean isTranslucent() {
		return true;
	}

	@Override
	public void onRetry() {
		// On a retry request the screen simply closes.
		finish();
	}
}
