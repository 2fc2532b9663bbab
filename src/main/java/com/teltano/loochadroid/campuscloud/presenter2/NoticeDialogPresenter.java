/*
 * Feeds a dialog view with a cursor of recent notices and re-queries it whenever the
 * invited-groups URI changes. Two background actions are offered. Clearing notices shows a
 * progress message and ends in a toast from handleClearResult. Marking all notices read only
 * writes the database and notifies. The query and clear loaders call back into the presenter,
 * which destroys the loader by id before acting on the result; the mark-read loader does the same
 * only while its presenter is present.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.SearchView;
import com.teltano.loochadroid.campuscloud.view.CursorReceiverView;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.space.NoticeProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class NoticeDialogPresenter extends LoaderPresenter<CursorReceiverView> implements SearchView<CursorReceiverView> {

	@Override
	public void onFirstStart() {
		registerObserver(ContentUris2.invitedGroupsUri);
		// The first query runs at once with no arguments; later queries are started by the
		// observer.
		restartLoader(R.id.id_query_notices, null, new NoticeCursorLoader(getContext(), this));
	}

	@Override
	protected void onUriChange(Uri uri) {
		if (uri == ContentUris2.invitedGroupsUri) {
			// Each change builds a fresh loader under the same loader id.
			restartLoader(R.id.id_query_notices, null, new NoticeCursorLoader(getContext(), this));
		}
	}

	/**
	 * Runs the recent-notices query in the background and passes the cursor to the presenter's
	 * deliverCursor.
	 */
	static class NoticeCursorLoader extends AsyncPresenterLoader {
		public NoticeCursorLoader(Context context, NoticeDialogPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryNotices();
		}

		public Cursor queryNotices() {
			// Called from loadInBackground, so the query runs off the main thread.
			return NoticesProcessor.getInstance().queryRecentNoticesWithRaw();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor notices) {
			((NoticeDialogPresenter) getPresenter()).deliverCursor(loader, notices);
		}
	}

	void deliverCursor(Loader<Cursor> loader, Cursor notices) {
		// The loader is released before the view takes the cursor, which it receives as is.
		destroyLoader(loader.getId());
		getView().onCursorLoaded(notices);
	}

	@Override
	public void onDestroy() {
		unregisterObservers();
		if (progressDialog2 != null)
			progressDialog2.dismiss();
		super.onDestroy();
	}

	@Override
	public void clearNotices(String userId) {
		// The progress message stays up until handleClearResult dismisses it.
		showMessageRes(R.string.str_campus_handling);
		restartLoader(R.id.id_clean, null, new ClearNoticesLoader(getContext(), this));
	}

	/**
	 * Deletes notices through the space notice processor inside the network loader, whose result
	 * reaches handleClearResult.
	 */
	static class ClearNoticesLoader extends NetworkDataLoader {
		public ClearNoticesLoader(Context context, NoticeDialogPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return clearNotices();
		}

		public Void clearNotices() throws ConnectException, ResponseCodeException, ServerResponseException {
			// Type 2 is deleted before type 1; if the first delete throws, the second is not
			// attempted.
			try {
				((NoticeProcessor) NoticeProcessor.getInstance()).deleteNoticesOfType(2);
				((NoticeProcessor) NoticeProcessor.getInstance()).deleteNoticesOfType(1);
			} catch (ConnectException e) {
				// The three declared failures are logged and rethrown unchanged so the loader can
				// report them.
				e.printStackTrace();
				throw e;
			} catch (ResponseCodeException e) {
				e.printStackTrace();
				throw e;
			} catch (ServerResponseException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				// Any other exception becomes a ConnectException, so callers only ever see the
				// declared types.
				throw new ConnectException();
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult) data);
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			// The base handling runs first, then the presenter's toast logic.
			super.handleResult(loader, result);
			((NoticeDialogPresenter) getPresenter()).handleClearResult(loader, result);
		}
	}

	void handleClearResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
		destroyLoader(loader.getId());
		dismissProgress();
		// Three outcomes: a null result shows operation failed, status code "0" shows success, and
		// any other code shows the network error text.
		if (result != null) {
			if (TextUtils.equals(result.getStatusCode(), "0")) {
				ToastHelper.showToast(getContext(), R.string.operation_success, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			}
		} else {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void markAllRead() {
		restartLoader(R.id.id_mark_notices_read, null, new MarkNoticesReadLoader(getContext(), this));
	}

	private static class MarkNoticesReadLoader extends AsyncPresenterLoader {
		public MarkNoticesReadLoader(Context context, NoticeDialogPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return markNoticesRead();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Void) data);
		}

		public Void markNoticesRead() {
			// Failures are logged and swallowed; the method still returns null and delivery
			// proceeds.
			try {
				SQLiteDatabase mDb = DatabaseHelper.getInstance().getWritableDatabase();
				NoticesProcessor.getInstance().markAllRead(mDb);
				NoticesProcessor.getInstance().notifyNoticeChanged((Notice) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public void deliverResult(Loader<Void> loader, Void result) {
			// Delivery only releases the loader, since there is no result to show.
			if (getPresenter() != null) {
				NoticeDialogPresenter presenter = (NoticeDialogPresenter) getPresenter();
				presenter.destroyLoader(loader.getId());
			}
		}
	}

	private CustomDialog progressDialog2;
}
