/*
 * Shows the list of new friends through a cursor-backed adapter inside a pull-to-refresh list that
 * can be pulled at both ends. onCreate picks the user id from the intent before the base activity
 * is set up, then installs a ChatListPresenter, which sends cursors back through setData. The
 * adapter is created in createPullToRefreshView, so setData depends on that having run first. The
 * popup menu has one item that opens the add-friend screen, and every resume clears chat
 * notifications.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.AbsListActivity;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.presenter.EmptyListPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ChatListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorHolderView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.ui.adapter.AdapterNewFreinds;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StringUtils;

public class ActNewFriendsList extends AbsListActivity<EmptyListPresenter<CursorHolderView>,ListView> implements CursorHolderView {
    /**
     * Starts as the logged-in user's id; onCreate overrides it from the intent.
     */
    private String userId = LoochaSettings.getLoginUserId();
	private AdapterNewFreinds friendsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null){
			// A blank "userId" extra falls back to the logged-in user's id.
			userId = intent.getStringExtra("userId");
			userId = (StringUtils.isBlank(userId)) ? LoochaSettings.getLoginUserId():userId;
		}
		super.onCreate(savedInstanceState);
		setPresenter(new ChatListPresenter());
		setTitleResId(R.string.id_new_friends);
		addPopupItem(R.id.id_add_friend, getString(R.string.act_add_friend), 0, 0);
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullToRefreshView() {
		// The list view comes from the layout returned by getLayoutRes; the adapter is built here,
		// and setData writes to it later.
		PullToRefreshBase<ListView> closeListView = (PullToRefreshBase<ListView>)findViewById(R.id.id_list);
		friendsAdapter = new AdapterNewFreinds(this);
		// A zero divider height removes the lines between rows.
		closeListView.getRefreshableView().setDividerHeight(0);
		closeListView.getRefreshableView().setAdapter(friendsAdapter);
		return closeListView;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_new_friends_list;
	}

	@Override
	public void onMenuItemSelected2(int featureId) {
		switch (featureId) {
		case R.id.id_add_friend:
			// startIfAllowed decides whether the add-friend screen is actually opened.
			CampusActivityManager.startIfAllowed(ActNewFriendsList.this, new Intent(
							ActNewFriendsList.this, ActAddFriend.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only the first time it is shown.
		NotificationUtils.getInstance().clearChatNotification();
	}

	@Override
	public void setData(Cursor cursor, boolean isHideCursor) {
		// The cursor replaces the adapter's current one; isHideCursor is not used.
		friendsAdapter.changeCursor(cursor);
	}
}
