/*
 * Fills a group list screen from three sources: groups the user belongs to from the local store,
 * recommended groups from the server, and paged nearby groups fetched with the last location fix.
 * onFirstStart queries the local groups, then setupLocation checks GPS, may show a prompt that
 * leads to the system location settings, starts the server query and asks LocationManager2 for a
 * fix. Each fix is stored in paging and triggers refreshData. loadData uses that fix, and
 * onResponse merges each page into groups, whose after cursor drives the next page. gpsEnabled and
 * locationReady are kept in step with the view through setRefreshState.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.VisibilityPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupListView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterGroups;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.loochadroid.utils.location.LocationManager2.LocationListener;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupListPresenter extends PagedListPresenter<GroupListView> implements VisibilityPresenter<GroupListView>, LocationListener {
	/**
	 * Holds the pages accumulated so far; its after value is the cursor sent with the next
	 * non-refresh request.
	 */
	private Groups groups;
	boolean gpsEnabled = false;
	boolean locationReady = false;
	/**
	 * Set from the stored preference at start and by the prompt's dismiss listener; while it is
	 * true the GPS prompt is not shown again.
	 */
	private boolean gpsDialogDismissed;
	@Override
	public void onFirstStart() {
		super.onFirstStart();
		registerObserver(ContentUris2.groupsUri);
		loadMyGroups();
		gpsDialogDismissed = AppHelper.getBooleanPref(getContext(),"store_not_show_gps_dialog");
		setupLocation();
	}

    /**
     * Any change under the groups URI reruns the local query.
     */
    @Override
    protected void onUriChange(Uri uri) {
        if(uri == ContentUris2.groupsUri) {
            loadMyGroups();
        }
    }

    /**
     * restartLoader replaces any running query with the same id rather than reusing it, so each
     * change gets a fresh read.
     */
    private void loadMyGroups() {
        restartLoader(R.id.id_query_my_groups, null, new CachedGroupLoader(getContext(), this));
    }

    /**
     * Receives the local groups from CachedGroupLoader. The list is null when the store has no
     * match or the query failed.
     */
    private void onGroupsLoaded(Loader<List<Group>> loader, List<Group> result) {
        destroyLoader(loader.getId());
        getView().appendGroups(result);
    }

	/**
	 * Removes the observer and the location listener registered in onFirstStart and
	 * startLocationUpdates before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		unregisterObservers();
		LocationManager2.getInstance().removeListener(this);
		super.onDestroy();
	}

	private void setupLocation() {
		startLocationUpdates();
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		getView().setRefreshState(gpsEnabled, locationReady);
		// The prompt appears only when GPS is off and the user has neither dismissed it earlier
		// nor opted out.
		if (!gpsEnabled && !gpsDialogDismissed) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.layout_gps_dialog_body_new, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_check);
			// The listener is attached before setChecked, so if the box starts unchecked the
			// opt-out preference is written true at once; unticking the box stores false.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppHelper.setBooleanPref(getContext(), "store_not_show_gps_dialog", isChecked);
				}
			});
			checkBox.setChecked(true);
			CustomDialog dialog = new CustomDialog.Builder(getContext())
					.setTitle(R.string.alert_title)
					.setContentView2(view)
					.setPositiveButton(R.string.start_gps, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button opens the system location settings through
							// hide(), whose result returns to onActivityResult with code 73.
							hide();
						}
					}).setNegativeButton(R.string.ok, null)
					.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal, by either button or by back, stops the prompt for the rest of
					// this presenter's life, whatever the stored preference says.
					gpsDialogDismissed = true;
				}
			});
			dialog.show();
		}
		// The server query runs whether or not the prompt is shown; its result goes to
		// onCacheGroupsLoaded.
		restartLoader(R.id.id_cache_data,null,new ServerGroupLoader(getContext(),this));
		startLocationUpdates();
	}

	/**
	 * Shows the ServerGroupLoader's entity as the recommended groups.
	 */
	private void onCacheGroupsLoaded(Loader<HttpResult<List<Group>>> loader, HttpResult<List<Group>> result) {
		destroyLoader(loader.getId());
		GroupListView view = getView();
		view.showRecommendGroups(result.getEntity());
	}

	private void startLocationUpdates() {
		LocationManager2.getInstance().addListener(this);
		LocationManager2.getInstance().locate();
	}

	private LocationInfo paging;

	/**
	 * Returns null until the first location fix has set paging. Refresh mode "0" always starts
	 * from after "0". Any other mode continues from the cursor of the last merged page, falling
	 * back to "0" when there is none. Pages hold 10 groups, and the first offset is always 0.
	 */
	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		if(paging == null) {
			return null;
		}
		String after = "0";
		if(!TextUtils.equals(getRefreshMode(),"0")){
			if(groups!=null && !TextUtils.isEmpty(groups.getAfter())){
				after = groups.getAfter();
			}
		}
		String pagesize = String.valueOf(10);
		String latitude = String.valueOf(paging.latitude);
		String longitude = String.valueOf(paging.longitude);
		String firstResults = String.valueOf(0);
		Groups newGroups = null;
		try {
			newGroups = GroupCacheProcessor.getInstance().fetchNearbyGroups(after, firstResults, latitude, longitude, null, pagesize);
		} catch(Exception e) {
			if (e instanceof ConnectException) {
				throw (ConnectException)e;
			}
			if (e instanceof ResponseCodeException) {
				throw (ResponseCodeException)e;
			}
			if (e instanceof ServerResponseException) {
				throw (ServerResponseException)e;
			}
		}
		return newGroups;
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		// Only results with status "0" are merged; others leave the list as it is.
		if(result != null && TextUtils.equals(result.getStatusCode(), "0")){
			mergeGroups((Groups)result.getEntity());
			if(result.getEntity() != null && TextUtils.equals(((Groups)result.getEntity()).getAll(),"true")){

			}
		}
	}

	/**
	 * With refresh mode "0" the list is cleared before appending; otherwise the page is appended.
	 * For example, a refresh returning 10 groups followed by a next-page load of 10 shows 20. A
	 * null page still redraws the current list but keeps the old cursor.
	 */
	private void mergeGroups(Groups newGroups) {
		if(this.groups == null){
			this.groups = new Groups();
			this.groups.groups = new ArrayList<Group>();
		}
		if(TextUtils.equals(getRefreshMode(),"0")){
			this.groups.groups.clear();
		}
		if(newGroups != null && newGroups.groups != null){
			this.groups.groups.addAll(newGroups.groups);
			this.groups.setAfter(newGroups.getAfter());
		}
		getView().showGroups(this.groups.groups);
	}

	/**
	 * paging is set before refreshData because loadData returns null while it is unset.
	 */
	@Override
	public void onLocation(LocationInfo locationInfo) {
		locationReady = true;
		getView().setRefreshState(gpsEnabled, locationReady);
		paging = locationInfo;
		refreshData();
	}

	/**
	 * A location failure stops LocationManager2 and unregisters this listener. No further fix
	 * arrives until startLocationUpdates runs again, as it does after returning from the settings
	 * page.
	 */
	@Override
	public void onError(int loadType) {
		LocationManager2.getInstance().stop();
		LocationManager2.getInstance().removeListener(this);
		locationReady = false;
		getView().setRefreshState(gpsEnabled, locationReady);
	}

	/**
	 * Reads the user's groups from the local store off the main thread and hands them to
	 * onGroupsLoaded.
	 */
	static class CachedGroupLoader extends AsyncPresenterLoader<List<Group>, GroupListPresenter> {

		public CachedGroupLoader(Context context, GroupListPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public List<Group> loadInBackground() {
			return queryCachedGroups();
		}

		@Override
		public void onLoadFinished(Loader<List<Group>> loader, List<Group> object) {
			onCachedGroupsLoaded(loader, object);
		}

		/**
		 * Groups owned by the logged-in user are inserted at the front and others appended: rows A
		 * (other), B (own), C (other) give [B, A, C]. A null or empty cursor, or any exception,
		 * yields null instead of an empty list. The cursor is closed in every case.
		 */
		public List<Group> queryCachedGroups() {
			String verify = String.valueOf(Group.LEAGUE_VERIFY_GROUP);
			List<Group> groups = new ArrayList<Group>();
			Cursor cursor = null;
			try {
				cursor = GroupProcessor.getInstance().queryGroupsByFilter(getContext(), "1", true,verify,null);//查询存储的群组
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							Group group = AdapterGroups.groupFromCursor(cursor);
							if(!TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())){
								groups.add(group);
							}else{
								groups.add(0, group);
							}							
						} while (cursor.moveToNext());
					} else {
						groups = null;
					}
				} else {
					groups = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				groups = null;
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return groups;
		}

        public void onCachedGroupsLoaded(Loader<List<Group>> loader, List<Group> result) {
            getPresenter().onGroupsLoaded(loader, result);
        }
	}

	/**
	 * Fetches the recommended groups from the server and delivers the list, wrapped in an
	 * HttpResult, to onCacheGroupsLoaded.
	 */
	static class ServerGroupLoader extends NetworkDataLoader {

		public ServerGroupLoader(Context context, GroupListPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public List<Group> loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return queryServerGroups();
		}

		public List<Group> queryServerGroups() throws ConnectException, ResponseCodeException, ServerResponseException {
			// get group list
			List<Group> groups = GroupCacheProcessor.getInstance().fetchGroups(
					 "0"
					 ,""
					 ,"0"
					 ,""
					 ,String.valueOf(true)
					 ,String.valueOf(Group.LEAGUE_VERIFY_GROUP));
			return groups;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult)data);
		}

		/**
		 * Forwards the result only while the presenter is still attached.
		 */
		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				((GroupListPresenter) getPresenter()).onCacheGroupsLoaded(loader, result);
			}
		}
	}

	/**
	 * Opens the group search page, or shows a toast when the network is unavailable.
	 */
	@Override
	public void show() {
		if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
			ToastHelper.showToast(this.getContext(), this.getContext().getResources().getString(R.string.network_error_try_later), 0);
			return;
		}
		Intent intent = new Intent(getContext(), ActNewGroupSearch.class);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}
	
	/**
	 * 位置更新设置
	 */
	@Override
	public void hide() {
		Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 73 ties this launch to the check in onActivityResult.
		CampusActivityManager.startForResultIfAllowed(getContext(), settings, 73);
	}
	
	//获取系统位置信息后更新，也更改了加载状态；直接加载，不经过用户下拉刷新
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 73) {
			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			boolean current = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Skipped only when GPS was on and is now reported off. Otherwise gpsEnabled takes the
			// new value, and location requests start again while no fix has arrived.
			if(current || !gpsEnabled) {
				gpsEnabled = current;
				getView().setRefreshState(gpsEnabled, locationReady);
				if(!locationReady) startLocationUpdates();
			}
		}
		// The superclass sees every result, including code 73.
		super.onActivityResult(requestCode,resultCode,data);
	}
}
