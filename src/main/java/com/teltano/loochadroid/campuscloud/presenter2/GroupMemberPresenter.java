/*
 * Builds the list of a group's members who are also the user's friends and opens the friend
 * chooser with them. onFirstStart reads the group id from the intent and runs MemberSyncLoader,
 * which fetches the members from the server through GMemberProcessor. onSyncFinished then runs
 * CachedMembersLoader, which reads the stored members and keeps those FriendProcessor reports as
 * friends. onFriendMembersLoaded passes those ids to the chooser, and onActivityResult hands the
 * chooser's result back to the calling activity and finishes.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.EmptyPresenter;
import com.teltano.loochadroid.campuscloud.view.PlaceholderView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor.FriendRelation;
import com.teltano.loochadroid.provider.processor.GMemberProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberPresenter<V extends PlaceholderView> extends LoaderPresenter<V> implements EmptyPresenter<V>{
	
	private String groupId;
	private String groupName;
	@Override
	public void onFirstStart() {
		super.onFirstStart();
		this.groupId=getContext().getIntent().getStringExtra("group_Id");
		this.groupName=getContext().getIntent().getStringExtra("group_name");
		Bundle bundle=new Bundle();
		bundle.putString("group_Id", groupId);
		showMessageRes(R.string.handler_getting_group_members);
		// The sync runs under id_query_member_from_server with the group id in its Bundle; the
		// progress message stays up until onSyncFinished.
		restartLoader(R.id.id_query_member_from_server, bundle, new MemberSyncLoader(getContext(),this));
	}
	
	/**
	 * Runs whatever the sync status was, so the stored members are read even when the server fetch
	 * failed.
	 */
	private void onSyncFinished(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
		destroyLoader(loader.getId());
		dismissProgress();
		Bundle bundle = new Bundle();
		bundle.putString("group_Id", groupId);
		showMessageRes(R.string.handler_filter_group_members);
		restartLoader(R.id.id_query_member_from_db, bundle, new CachedMembersLoader(getContext(), this));
	}
	
	
	
	/**
	 * friendIds is null when the local query threw, and it is passed to the chooser as it is.
	 */
	private void onFriendMembersLoaded(Loader<List<String>> loader, ArrayList<String> friendIds) {
		destroyLoader(loader.getId());
		dismissProgress();
		CampusActivityManager.startFriendChoose((Activity)getContext(), 2, null, friendIds, -1, null, false, getContext().getString(R.string.new_group_pls_select_friend), false, null);
	}
	
	
	/**
	 * Fetches all members of the group named by the "group_Id" argument. The member data goes
	 * through GMemberProcessor, and the Void result carries only the status.
	 */
	static class MemberSyncLoader extends NetworkDataLoader {

		public MemberSyncLoader(Context context, GroupMemberPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return syncMembersFromServer();
		}
		
		public Void syncMembersFromServer() throws ConnectException, ResponseCodeException, ServerResponseException {
			String groupId = getArgs().getString("group_Id");
			 GMemberProcessor.getInstance().fetchAllMembers(getContext(), "1", groupId,"");
			 return null;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult)data);
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			((GroupMemberPresenter<?>)getPresenter()).onSyncFinished(loader, result);
		}
	};
	
	
	static class CachedMembersLoader extends AsyncPresenterLoader<ArrayList<String>, GroupMemberPresenter> {
		public CachedMembersLoader(Context context, GroupMemberPresenter presenter) {
			super(context, presenter);
		}

		@Override	
		public ArrayList<String> loadInBackground() {
			return queryFriendIds();
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> friendIds) {
			onFriendsLoaded(loader, friendIds);
		}
		
		public void onFriendsLoaded(Loader<ArrayList<String>> loader, ArrayList<String> friendIds) {
			((GroupMemberPresenter<?>) getPresenter()).onFriendMembersLoaded((Loader) loader, friendIds);
		}
		
		/**
		 * Keeps each stored member whose relation is FRIENDS, in cursor order: members u1
		 * (friend), u2 (not a friend) and u3 (friend) give [u1, u3]. A null or empty cursor gives
		 * an empty list, and an exception gives null.
		 */
		public ArrayList<String> queryFriendIds() {
			String groupId = getArgs().getString("group_Id");
			Cursor cursor = GMemberProcessor.getInstance().queryByGroup(getContext(), groupId);
			ArrayList<String> friendIds = new ArrayList<String>();
			if(cursor == null){
				if (cursor != null) {
					cursor.close();
				}
				return friendIds;
			}
			try {
				if (!cursor.moveToFirst()) {
					return friendIds;
				}
				for (; ; ) {
					String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
					FriendRelation relation = FriendProcessor.getInstance().getRelation(userId);
					if (FriendRelation.FRIENDS == relation) {
						friendIds.add(userId);
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
			} catch (Exception e) {
				friendIds = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return friendIds;
		}
	}
	
	/**
	 * An OK result for request 19 that carries data is passed to the caller as RESULT_OK before
	 * finishing. The same case without data leaves the screen open, and any other result just
	 * finishes it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && 19 == requestCode) { // result of the friend selection page
			if(data != null){
				getContext().setResult(Activity.RESULT_OK,data);
				getContext().finish();
			}
		}else {
			getContext().finish();
		}
	}

}
