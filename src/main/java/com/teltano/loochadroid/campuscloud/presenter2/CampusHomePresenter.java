/*
 * Shows the campus home's hot-group recommendations and sends taps on its entries to other
 * screens. On first start a CursorLoader reads cached GroupRecommend rows for the logged-in user
 * from the universe-data provider and passes them to the HotGroupView. It also registers a
 * receiver for login success. Two things start a HotGroupLoader that runs a full sync: release(),
 * when the stored hot-group timestamp is missing or older than the server's query gap, and every
 * login broadcast. A successful sync stores the time, and the loader is then destroyed; the
 * receiver is unregistered in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.appui.ActNearBy;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.dao.SyncDao;
import com.teltano.loochadroid.campuscloud.presenter.PositionPresenter;
import com.teltano.loochadroid.campuscloud.view.HotGroupView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.BlobCacheBean;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CampusHomePresenter extends LoaderPresenter<HotGroupView> implements PositionPresenter<HotGroupView> {

	/**
	 * Time taken by the latest release() call; onRefreshFinished saves this value as the hot-group
	 * timestamp, so the stored time is when the check ran, not when the sync ended.
	 */
	long lastQueryTime;
	@Override
	public void onFirstStart() {
		super.onFirstStart();
		restartLoader(R.id.id_content, null, hotGroupCallbacks);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.loginSuccessAction);
		// The receiver stays registered until onDestroy; while it is registered, every
		// login-success broadcast restarts the network refresh.
		getContext().registerReceiver(refreshReceiver, filter);
	}
	/**
	 * Callbacks for the local hot-group query under loader id id_content; the network refresh uses
	 * the separate id id_hot.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> hotGroupCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor o) {
            onCursorLoaded(loader, o);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader loader = new CursorLoader(getContext());
            // Rows must match both the class name as the stored type and the current login user
            // id, so recommendations cached for another account are not shown.
            loader.setSelection("_type=? AND _user_id = ? ");
            loader.setSelectionArgs(new String[]{GroupRecommend.class.getName(), LoochaSettings.getLoginUserId()});
            loader.setUri(ProviderUris.URI_UNIVERSE_DATA);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {}

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        	// One BlobCacheBean is reused for every row; each loadBlob replaces its data, which is
        	// added to the list before the next row is read.
        	BlobCacheBean<GroupRecommend> cache = new BlobCacheBean<>();
            List<GroupRecommend> datas = new ArrayList<>();
            // Rows whose blob does not load into data are skipped; the view is only updated when
            // the cursor has at least one row, so a null or empty cursor leaves the previous list
            // on screen.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                	cache.loadBlob(cursor, GroupRecommend.class);
                    if (cache.data != null) {
                        datas.add(cache.data);
                    }
                } while (cursor.moveToNext());
                getView().setHotGroupView(datas);
            }
        }
    };

	@Override
	public void onResult(int id) {
		// Each known id opens its screen through CampusActivityManager.startIfAllowed; any other
		// id does nothing.
		switch (id) {
		case R.id.id_group:
			Intent toGroup = new Intent(getContext(), ActGroupList.class);
			CampusActivityManager.startIfAllowed(getContext(), toGroup);
			break;
		case R.id.id_nearby_enter:
			Intent intent = new Intent(getContext(), ActNearBy.class);
			CampusActivityManager.startIfAllowed(getContext(), intent);
			break;
		case R.id.id_anonychat_enter:
			Intent target = new Intent(getContext(), ActAnonymousMain.class);
			CampusActivityManager.startIfAllowed(getContext(), target);
			break;
		default:
			break;
		}
	}
	@Override
	public void release() {
		String timestamp = CampusPreferences.getHotGroupTimestamp();
		lastQueryTime = System.currentTimeMillis();
		// Example: a stored timestamp of 1000, now 61000 and a gap of 30000 give 60000 > 30000, so
		// the sync loader is restarted; a missing timestamp always triggers it.
		if (TextUtils.isEmpty(timestamp) || lastQueryTime - Long.parseLong(timestamp) > ServerSetting.getServerSetting().hotgroupQueryTimeGap) {
			restartLoader(R.id.id_hot, null, new HotGroupLoader(getContext(), this));
		}
	}

    public void onRefreshFinished(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
		// Only status code "0" counts as success and moves the stored timestamp forward; the
		// loader is destroyed in every case, which frees id_hot for the next restart.
		if (TextUtils.equals(result.getStatusCode(), "0")) {
			CampusPreferences.setHotGroupTimestamp(lastQueryTime);
		}
		destroyLoader(loader.getId());
	}
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
				// A login restarts the sync without the timestamp check that release() makes.
				restartLoader(R.id.id_hot, null, new HotGroupLoader(getContext(), CampusHomePresenter.this));
			}
		}
	};

	/**
	 * Static, so it reaches the presenter only through the NetworkDataLoader base and
	 * getPresenter().
	 */
	private static class HotGroupLoader extends NetworkDataLoader {

        public HotGroupLoader(Context context, CampusHomePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return refreshRecommendations();
		}

		/**
		 * Runs SyncDao.syncAll and returns null; only whether the call succeeds matters to
		 * onRefreshFinished.
		 */
		public Void refreshRecommendations() throws ConnectException, ResponseCodeException, ServerResponseException {
			SyncDao presenter = ProcessorRegistry.getProcessor(SyncDao.class);
			presenter.syncAll();
			return null;
		}

        @Override
        public void handleResult(Loader loader, HttpResult data) {
            super.handleResult(loader, data);
            // When getPresenter() returns null, the result is dropped after the base handling.
            if(getPresenter() != null)
            ((CampusHomePresenter) getPresenter()).onRefreshFinished(loader, data);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }
    }
	@Override
	public void setTimestamp(long timestamp) {
		// The timestamp argument is sent as a string extra, and the new-group-space screen is
		// asked to open tab index 1.
		Intent intent = new Intent(getContext(), ActCampusNewGroupSpace.class);
		intent.putExtra("group_Id", String.valueOf(timestamp));		// 群ID
		intent.putExtra("tab_index", 1);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the exception is ignored so super.onDestroy() still runs.
		try{
			getContext().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
