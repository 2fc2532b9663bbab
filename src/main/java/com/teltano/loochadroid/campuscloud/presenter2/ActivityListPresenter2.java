/*
 * Drives a paged list of activity records. A cursor loader reads rows whose _flag is 3 from the
 * activity-info URI, newest _end_time first, and passes each cursor to the view. Separately,
 * loadData asks the ActivityInfoDao processor for a count for the current page. The page counter
 * is state shared by both calls: loadData resets it to 0 when the refresh mode is "0", and
 * onResponse advances it only when the count is nonzero. The loader reaches back to the presenter
 * through getPresenter, and bindCursor reads the same refresh mode to choose the flag it passes to
 * the view.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.presenter.RawListPresenter;
import com.teltano.loochadroid.campuscloud.view.SharedCursorView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.SoftRefCursorLoaderCallbacks;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class ActivityListPresenter2 extends PagedListPresenter<SharedCursorView> implements RawListPresenter<SharedCursorView> {
	/**
	 * Zero-based page index, sent to countByGroup as a string; reset in loadData and advanced in
	 * onResponse, so its value carries across successive loads.
	 */
	private int page = 0;
@Override
public void onFirstStart() {
	super.onFirstStart();
	// The cursor query starts only once, on first start; network loads through loadData run apart
	// from it.
	restartLoader(R.id.id_query_activities, null, new ActivityListLoader(getContext(), this));
}
	@Override
	public Object loadData() throws ConnectException, ServerResponseException, ResponseCodeException {
		// Refresh mode "0" restarts from the first page, while any other mode keeps the counter:
		// after two nonzero responses, for example, the next request asks for group "2".
		if (TextUtils.equals(getRefreshMode(), "0")) {
			page = 0;
		}
		return ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).countByGroup(String.valueOf(page));
	}

	@Override
	public void onResponse(HttpResult<Object> c) {
		// only move on to the next page when this one returned items
		if ((Integer)c.getEntity()!=0){
			page++;
		}
	}

	/**
	 * Static nested class, so it holds no implicit reference to the presenter and reaches it only
	 * through getPresenter.
	 */
	static class ActivityListLoader extends SoftRefCursorLoaderCallbacks {
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		public ActivityListLoader(Context context, ActivityListPresenter2 presenter) {
			super(context, presenter);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(ExtendedContentUris.activityInfoUri);
			loader.setSelection("_flag=?");
			loader.setSelectionArgs(new String[] { String.valueOf(3) });
			loader.setSortOrder("_end_time DESC");
			return loader;
		}

		@Override
		public void onLoaderReset(Loader loader) {}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			((ActivityListPresenter2) getPresenter()).bindCursor(loader, cursor);
		}
	}

	void bindCursor(final Loader<Cursor> loader, final Cursor cursor) {
		// The second setData argument is false for refresh mode "0" and true for every other mode,
		// which lets the view tell a first-page load from a later one.
		if (TextUtils.equals(getRefreshMode(), "0")){
			getView().setData(cursor, false);
		}else{
			getView().setData(cursor, true);
		}

	}



}
