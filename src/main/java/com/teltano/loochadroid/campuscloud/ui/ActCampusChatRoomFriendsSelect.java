/*
 * Lets the user pick friends for a chat room from a searchable list built on SearchSelectBase,
 * with a ChatRoomCreatePresenter created through isLoggedIn. The menu action first checks that
 * something is selected. If the presenter's media URL is empty, it forwards the function id to the
 * presenter. Otherwise clearMembers converts the selection into CacheChatRoomMember objects and
 * returns them under the "id" extra. filterMembers instead returns a single group id under
 * "group_Id". Both paths finish the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.BaseListPresenter;
import com.teltano.loochadroid.campuscloud.presenter.MediaPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ChatRoomCreatePresenter;
import com.teltano.loochadroid.campuscloud.view.ChatRoomMemberView;

import java.util.ArrayList;

/**
 * 选择聊天室好友
 */
@ActivityConfig(needLogin = true)
public class ActCampusChatRoomFriendsSelect extends SearchSelectBase implements View.OnClickListener, ChatRoomMemberView {
	/**
	 * Looked up and given its click listener in onScrollEnd rather than in onCreate. A click
	 * forwards the view id to the presenter.
	 */
	private TextView chatRoomListView;

	@Override
	protected BaseListPresenter createPresenter() {
		return isLoggedIn();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText((CharSequence) getString(R.string.chat_room));
		// The selection counter starts at zero.
		setViewText(R.id.id_count, getString(R.string.commit_count, 0));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_chatroom_friends_select;
	}

	protected MediaPresenter<ChatRoomMemberView> isLoggedIn() {
		return new ChatRoomCreatePresenter();
	}

	@Override
	protected void onScrollEnd() {
		super.onScrollEnd();
		chatRoomListView = (TextView) findViewById(R.id.id_my_chat_room_list);
		chatRoomListView.setOnClickListener(this);
	}

	@Override
	protected int getSearchContentId() {
		return R.id.id_search_content;
	}

	@Override
	protected int getImageListId() {
		return R.id.id_image_list;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.layout_friends_select_view;
	}

	@Override
	public void setMemberLoading(boolean isLoading) {
		chatRoomListView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		((MediaPresenter) getPresenter()).onResult(v.getId());
	}

	@Override
	public void onMenuItemSelected2(int functionId) {
		// An empty selection only shows a toast and keeps the page open.
		if (getSelectedContacts().isEmpty()) {
			Toast.makeText(this, R.string.select_chat_room_friends, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(((MediaPresenter) getPresenter()).getMediaUrl())) {
			((MediaPresenter) getPresenter()).onResult(functionId);
		} else {
			clearMembers();
		}
	}

	@Override
	public void clearMembers() {
		// A result is set only when the presenter has a media URL. Otherwise the page finishes
		// without calling setResult, so the caller receives the default cancelled result.
		if (!TextUtils.isEmpty(((MediaPresenter) getPresenter()).getMediaUrl())) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("id", getMembers());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public ArrayList<CacheChatRoomMember> getMembers() {
		ArrayList<CacheChatRoomMember> datas = new ArrayList<CacheChatRoomMember>();
		// Every selected contact is cast to FriendCache2. The uid comes from the friend id
		// converted to a string, and the nick comes from the alias.
		for (FriendCache2 friend : (java.util.List<FriendCache2>) getSelectedContacts()) {
			CacheChatRoomMember member = new CacheChatRoomMember();
			member.uid = String.valueOf(friend.getFriendId());
			member.name = friend.name;
			member.avatar = friend.avatar;
			member.nick = friend.alias;
			datas.add(member);
		}
		return datas;
	}

	@Override
	public void filterMembers(String groupId) {
		Intent intent = new Intent();
		intent.putExtra("group_Id", groupId);
		setResult(RESULT_OK, intent);
		finish();
	}
}
