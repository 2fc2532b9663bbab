/*
 * Backs a campus activities screen with a cursor of per-level counts and a list of advertises read
 * from the local database. On first start it registers an observer on the activity-info URI,
 * builds the level cursor and starts a database loader. Each change on that URI rebuilds the
 * cursor and restarts the loader. loadData returns ActivityInfoDao's per-type counts, and
 * onResponse stores them in levelCounts before rebuilding the cursor. The remaining overrides only
 * open other screens through CampusActivityManager.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesContentCluster;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesHistory;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.presenter.StatusPresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseCursorView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitiesPresenter extends PagedListPresenter<AdvertiseCursorView> implements StatusPresenter<AdvertiseCursorView> {
	/**
	 * Level-to-count map taken from the response entity; while it is null, countFor reports "0"
	 * for every level.
	 */
	private Map<Integer,Integer> levelCounts;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		registerObserver(ExtendedContentUris.activityInfoUri);
		fillLevelCursor();
		restartLoader(R.id.id_query_activities_from_db, null, new AdvertiseLoader(getContext(), this));
	}
	/**
	 * Levels 4 and 3 always get a row; levels 2 and 1 get one only when their count is not "0".
	 * Each level keeps a fixed _id, so ids can skip: with {4:5, 3:0, 2:0, 1:3} the rows are
	 * (1,4,5), (2,3,0), (4,1,3).
	 */
	private void fillLevelCursor() {
		String[] cols = new String[] {"_id","_level","_count"};
		MatrixCursor cursor = new MatrixCursor(cols, 4);
		cursor.addRow(new String[] {"1", String.valueOf(4),countFor(levelCounts, 4) });
		cursor.addRow(new String[] {"2", String.valueOf(3),countFor(levelCounts, 3) });
		if (!TextUtils.equals(countFor(levelCounts, 2),"0")) {
			cursor.addRow(new String[] {"3", String.valueOf(2),countFor(levelCounts, 2) });
		}
		if (!TextUtils.equals(countFor(levelCounts, 1),"0")) {
			cursor.addRow(new String[] {"4", String.valueOf(1),countFor(levelCounts, 1) });
		}
		getView().showAdvertiseCursor(cursor);
	}
	/**
	 * Returns the count as a string, giving "0" both for a null map and for a level missing from
	 * the map.
	 */
	private String countFor(Map<Integer,Integer> map,int level){
		String count = "0";
		if (map != null) {
			if (map.containsKey(level)) {
				count = String.valueOf(map.get(level).intValue());
			}else{
				count = "0";
			}
		}
		return count;
	}

	@Override
	protected void onUriChange(Uri uri) {
		super.onUriChange(uri);
		fillLevelCursor();
		restartLoader(R.id.id_query_activities_from_db, null, new AdvertiseLoader(getContext(), this));
	}

	/**
	 * Static loader that reaches its presenter only through getPresenter(), casting it back to
	 * ActivitiesPresenter when it delivers.
	 */
	static class AdvertiseLoader extends AsyncPresenterLoader {

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (List) data);
		}

		public AdvertiseLoader(Context context, ActivitiesPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<List<Advertise>> loader, List<Advertise> data) {
			((ActivitiesPresenter) getPresenter()).onAdvertisesLoaded(loader, data);
		}

		/**
		 * Reads the rows for key "2" and wraps each one in an ActivityNewCache inside an
		 * Advertise, copying its logo. Returns null, not an empty list, when the cursor has no
		 * rows or anything throws. The finally block closes the cursor on every path, including
		 * the early return.
		 */
		public List<Advertise> performRequest() {
			List<Advertise> advertises = new ArrayList<Advertise>();
			Cursor cursor = null;
			try {
				cursor = ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).queryByKey(String.valueOf(2));
				if (cursor.moveToFirst()) {
					do {
						ActivityNewCache activityInfoCache = new ActivityNewCache();
						activityInfoCache.readFromCursor(cursor);
						Advertise advertise = new Advertise();
						advertise.data = activityInfoCache;
						advertise.logo = activityInfoCache.logo;
						advertises.add(advertise);
					}while(cursor.moveToNext());
				}else{
					return null;
				}
				return advertises;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	private void onAdvertisesLoaded(Loader<List<Advertise>> loader, List<Advertise> list) {
		// The loader is destroyed by its id before the list, which may be null, reaches the view.
		destroyLoader(loader.getId());
		getView().setAdvertise(list);
	}

	@Override
	public void refresh() {
		Intent intent = new Intent();
		intent.setClass(getContext(), ActActivitiesHistory.class);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void updateStatus(String level,boolean hasOld) {
		// Hands level and hasOld to the cluster screen under the extras "level" and "switch".
		Intent intent = new Intent();
		intent.setClass(getContext(), ActActivitiesContentCluster.class);
		intent.putExtra("level", level);
		intent.putExtra("switch", hasOld);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}
	@Override
	public void bindItem(ActivityNewCache information) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ActCampusYoungPre.class);
		intent.putExtra("group_Id", String.valueOf(information.getGroupId()));
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).countAll();
		// This value becomes the response entity that onResponse casts to Map<Integer,Integer>.
		return ChatProcessorRegistry.getProcessor(ActivityInfoDao.class).countByType();
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		// A present entity replaces the counts and rebuilds the cursor, and HTTP code -1 shows a
		// network toast. A null result, or any other code without an entity, changes nothing.
		if(result!=null && result.getEntity()!=null){
			levelCounts = (Map<Integer,Integer>) result.getEntity();
			fillLevelCursor();
		} else if (result != null && result.getHttpCode() == -1) {
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
		}
	}
}
