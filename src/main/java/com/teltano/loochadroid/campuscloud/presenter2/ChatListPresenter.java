/*
 * Backs a cursor list with the friend request rows of the local provider. The base
 * CursorListPresenter queries getContentUri with no selection arguments, gets no server data
 * because loadData returns null, and skips the refresh on start, so every loaded cursor goes
 * straight to the view.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.campuscloud.presenter.EmptyListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorHolderView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

/**
 * Lists the pending friend requests from the local provider; the friend sync fills that table, so
 * nothing is fetched here.
 */
public class ChatListPresenter extends CursorListPresenter<CursorHolderView> implements EmptyListPresenter<CursorHolderView> {

	@Override
	public Uri getContentUri() {
		return ContentUris2.friendRequestUri;
	}

	@Override
	public String[] getSelectionArgs() {
		return null;
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		return null;
	}

	@Override
	protected boolean shouldRefreshOnStart() {
		// No refresh at start, so the list shows only what the friend sync has already stored.
		return false;
	}

	@Override
	protected void notifyCursorLoaded(Cursor cursor) {
		// The false flag goes to the view's setData unchanged with each cursor.
		getView().setData(cursor, false);
	}
}
