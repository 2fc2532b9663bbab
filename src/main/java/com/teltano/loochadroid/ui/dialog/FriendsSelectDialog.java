/*
 * Lets the user pick friends in a dialog built on AbstractDialog, collecting each selection the
 * embedded list view reports into a list that getFriends hands back. The list view is created in
 * createContentView. Its presenter follows the dialog's lifecycle: onCreate and onStart after
 * creation, onPause and onResume with pause and resume, and onDestroy in release before the base
 * release. Selections only add to the collection; onKeywordChanged is the one path that removes an
 * entry.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.view.ContactSelectView;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;

import java.util.ArrayList;
import java.util.List;

public class FriendsSelectDialog extends AbstractDialog implements ContactSelectView.ContactSelectListener{

	private FriendsSelectListView selectListView;
	/**
	 * Grows with each selection callback and keeps duplicates, since neither add checks for an
	 * existing entry.
	 */
	private List<FriendCache2> friends = new ArrayList<FriendCache2>();

	public FriendsSelectDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view only exists once createContentView has run, so every presenter call in
		// this class is guarded against null. Its start loads the friends.
		if(selectListView != null) {
			selectListView.getPresenter().onCreate(savedInstanceState);
			selectListView.getPresenter().onStart();
		}
	}

	@Override
	protected View createTitleView() {
		// Reuses the inherited titleHead, setting its title and making its home view close the
		// dialog.
		titleHead.setTitleText(R.string.select_friends);
		titleHead.homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendsSelectDialog.this.dismiss();
			}
		});
		return null;
	}

	@Override
	protected View createContentView() {
		View content = LayoutInflater.from(context).inflate(R.layout.layout_friend_select_dialog, null);
		selectListView = (FriendsSelectListView) content.findViewById(R.id.id_friends);
		selectListView.setShowSelectionBarSearchImg(false);
		selectListView.setOnSampleSelectedListener(this);
		content.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return content;
	}

	/**
	 * Closes the selection; the dialog's dismiss listener then takes the friends chosen so far.
	 */
	public void closeSelection() {
		dismiss();
	}

	/**
	 * Takes effect only once createContentView has built the list; before that the mode is
	 * dropped, not stored for later.
	 */
	public void setSelectionMode2(int mode) {
		if(selectListView != null) {
			selectListView.setSelectionMode(mode);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if(selectListView != null) {
			selectListView.getPresenter().onPause();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if(selectListView != null) {
			selectListView.getPresenter().onResume();
		}
	}

	@Override
	public void release() {
		if(selectListView != null) {
			selectListView.getPresenter().onDestroy();
		}
		super.release();
	}

	@Override
	public void onContactsSelected(List<FriendCache2> contacts) {
		friends.addAll(contacts);
	}

	@Override
	public void onContactSelected(FriendCache2 contact) {
		friends.add(contact);
	}

	@Override
	public void onKeywordChanged(String keyword) {
		// Treats the keyword as a friend id: the first entry whose getFriendId() in text form
		// equals it is removed, e.g. keyword "42" removes a friend with id 42. If nothing matches,
		// the list is unchanged.
		FriendCache2 friend = null;
		for(FriendCache2 new_friend : friends) {
			if(String.valueOf(new_friend.getFriendId()).equals(keyword)) {
				friend = new_friend;
				break;
			}
		}
		if(friend != null) {
			friends.remove(friend);
		}

	}

	public List<FriendCache2> getFriends() {
		// Returns the live list rather than a copy, so later selections and removals show through
		// to the caller.
		return friends;
	}
}
