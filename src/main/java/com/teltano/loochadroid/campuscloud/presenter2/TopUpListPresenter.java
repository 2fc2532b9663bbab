/*
 * Shows the conversations held in the local content provider, ordered by _top_up and then by
 * _time, both descending. The getters supply the URI, selection, arguments and sort order for the
 * cursor query, and onCursorLoaded receives the result. From onResume to onPause it keeps two
 * notification flags set in NotifyManager, and it cancels the matching notifications at both ends.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.presenter.SimplePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;

/**
 * Lists conversations from the local provider only. shouldRefreshOnStart returns false, so no
 * network load is made.
 */
public class TopUpListPresenter extends CursorListPresenter<CursorLoadView> implements SimplePresenter<CursorLoadView> {
	@Override
	protected boolean shouldRefreshOnStart() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Both notifications are cancelled and both flags added before super.onResume. onPause
		// undoes this after super.onPause, so the flags are set only while this screen is resumed.
		NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.RANDOM_ID_1, NotifyManager.INotification.RANDOM_ID_3 });
		NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_1, null);
		NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_3, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		NotifyManager.getInstance().removeFlag(NotifyManager.INotification.RANDOM_ID_1, null);
		NotifyManager.getInstance().removeFlag(NotifyManager.INotification.RANDOM_ID_3, null);
		NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.RANDOM_ID_1, NotifyManager.INotification.RANDOM_ID_3 });
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		return null;
	}

	@Override
	public String[] getSelectionArgs() {
		return null;
	}

	@Override
	public Uri getContentUri() {
		// A user who is not logged in but has a non-empty anonymous visitor id reads the visitor
		// conversation URI. Anyone else reads the normal one.
		return !LoochaSettings.isLoggedIn() && !TextUtils.isEmpty(LoochaSettings.getVisitorAnonymousId()) ? ProviderUris.URI_CONVERSATIONS_VISITOR_ANONY : ProviderUris.URI_CONVERSATIONS;
	}

	@Override
	public String getSelection() {
		// With a null selection and null arguments, every conversation under the URI is listed.
		return null;
	}

	@Override
	public String getSortOrder() {
		// Two rows with equal _top_up are ordered by _time, with the larger value first.
		return "_top_up DESC, _time DESC";
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		// A null or empty cursor shows the empty state (the view's no-data message in place of the
		// loading one), rows take it away, and the cursor is still bound afterwards.
		if (cursor == null || cursor.getCount() <= 0)
			getView().showMessage(null);
		else
			getView().hideLoading();
		getView().setData(cursor, false);
	}

}
