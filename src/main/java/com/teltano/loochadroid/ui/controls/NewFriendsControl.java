/*
 * Shows a pull-to-refresh list of new-friend entries, using its own query and update tokens and
 * content URIs. While the content is inflated, the query URI stays registered with the friends
 * processor, and onDestroy unregisters it. Each pause starts a background task that deletes type
 * "1" entries and may then ask the processor to sync friends.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;

import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.processor.FriendsProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterNewFreinds;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

public class NewFriendsControl extends AbstractControlPullToRefresh {

	private AdapterNewFreinds adapter;

	public NewFriendsControl(Context context) {
		super(context);
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		this.getListView().setFooterDividersEnabled(true);
		FriendsProcessor.getInstance().register(getAsyncQueryUri());
	}

	@Override
	public void onDestroy() {
		FriendsProcessor.getInstance().unregister(getAsyncQueryUri());
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Clearing starts on every pause and runs off the UI thread. It is started before the base
		// pause handling runs.
		new ClearNewFriendsTask().execute(2);
		super.onPause();
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Created on first request and then reused, so every later call returns the same adapter.
		if (null == adapter) {
			adapter = new AdapterNewFreinds(getContext());
		}
		return adapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 1321;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusDataProvider.NEW_FRIENDS_QUERY_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1322;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.NEW_FRIENDS_UPDATE_URI;
	}

	@Override
	protected void onLoadFinished(int loadType, boolean isOk) {
		// The empty state is refreshed before the base class handles the finished load.
		updateEmptyState();
		super.onLoadFinished(loadType, isOk);
	}
	public static class ClearNewFriendsTask extends BaseAsyncTask<Void,Void,Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// The count is taken before deleting, so a sync runs when type "1" rows existed or
			// other rows remain. For example, 3 type "1" rows and no others gives 3 + 0 > 0, so a
			// sync runs.
			int nums = FriendsProcessor.getInstance().countByType(
					String.valueOf(1));
			if(nums>0){
				FriendsProcessor.getInstance().deleteByType(
						String.valueOf(1));
			}
			if(nums + FriendsProcessor.getInstance().countAll()>0){
				try {
					// A sync failure is only printed. The task still returns true.
					FriendsProcessor.getInstance().syncFriends(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
}
