/*
 * Loads one photo type's home-page data from two sources: the paged base class runs the server
 * fetch with the refresh mode and getPhotoType, and a background cursor query keyed by the same
 * type supplies locally cached rows. The cursor load starts on first start and restarts whenever
 * the campus-home URI changes; each delivered cursor goes to the view and its loader is then
 * destroyed. A login broadcast triggers a fresh server fetch, and the receiver is unregistered on
 * destroy. Server results affect the view only when the entity is an Integer of zero or less.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.presenter.BaseActivityView;
import com.teltano.loochadroid.campuscloud.view.CursorOnlyView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class TypedPhotoPresenter extends PagedListPresenter<CursorOnlyView> implements BaseActivityView<CursorOnlyView> {

	/**
	 * Derived from the hash code, e.g. 12345 / 10 + 2 = 1236, so the id follows the instance.
	 */
	protected int loaderId2 = hashCode() / 10 + 2;
	private PhotoRefreshReceiver refreshReceiver;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Bundle args = new Bundle();
		// The type goes into the args because the static callback class reads it there in
		// queryCursor.
		args.putInt("type", getPhotoType());
		initLoader(loaderId2, args, new CursorLoaderCallbacks(getContext(), this));
		registerObserver(ContentUris2.campusHomePkUri);

		refreshReceiver = new PhotoRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.loginSuccessAction);
		getContext().registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onUriChange(Uri uri) {
		if (uri == ContentUris2.campusHomePkUri) {
			Bundle args = new Bundle();
			args.putInt("type", getPhotoType());
			restartLoader(loaderId2, args, new CursorLoaderCallbacks(getContext(), this));
		}
	}

	@Override
	public void onDestroy() {
		if (refreshReceiver != null) {
			getContext().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		return CompeteInfoProcessor.getInstance().loadHomePage(getRefreshMode(), getPhotoType());
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		// Only a non-positive Integer count hides loading; other entities are ignored, and
		// super.onResponse is not called.
		if (result.getEntity() != null && result.getEntity() instanceof Integer && (Integer) result.getEntity() <= 0) {
			getView().hideLoading2();
		}
	}

	private void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// Destroyed before delivery, so the restart in onUriChange creates a new loader.
		destroyLoader(loader.getId());
		if (data != null && data.moveToFirst()) {
			getView().hideLoading();
		}
		// setData runs even for a null or empty cursor.
		getView().setData(data, false);
	}

	/**
	 * 用来载入本地的缓存用
	 */
	private static class CursorLoaderCallbacks extends AsyncPresenterLoader {
		/**
		 * Holds the presenter through the base loader rather than the outer instance, as the class
		 * is static.
		 */
		public CursorLoaderCallbacks(Context context, TypedPhotoPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		public Cursor queryCursor() {
			int type = getArgs().getInt("type");
			return CompeteInfoProcessor.getInstance().queryCompeteWithFriends(String.valueOf(type));
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor data) {
			// Delivery is skipped when the base loader no longer returns a presenter.
			if (getPresenter() != null) {
				((TypedPhotoPresenter) getPresenter()).onCursorLoaded(loader, data);
			}
		}
	}

	/**
	 * Default type 0; a subclass can override this to load another type.
	 */
	protected int getPhotoType() {
		return 0;
	};

	class PhotoRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)) {
				refreshData();
				return;
			}
		}
	}
}
