/*
 * Drives a map of nearby users: it locates the device, requests users around a point through
 * NearbyUserLoader, reads earlier results from a local table through CacheUserLoader, and turns
 * each user into a marker on the object returned by the view's onRetry(). On first start it
 * restores the saved location and derives the gender filter. When onRetry() is non-null it also
 * calls stop() to register the map listeners and request a fix. After that, a location fix, a
 * finished map move or a gender change each lead to loadNearby(), whose loader result returns
 * through onNetworkLoaded() to addUsersToMap(). The isFirst flag is cleared by the first non-empty
 * network result and gates the cached preview, the one-time zoom fit and the hand-off of that
 * result to DataFetchProcessor. Tapping a marker opens a cluster list or a single profile.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupPickup;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyClassmateCluster;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.constellation.NearbyUserMarker;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.campuscloud.presenter.ControlPresenter;
import com.teltano.loochadroid.campuscloud.view.MapView2;
import com.teltano.loochadroid.cachebean.BlobCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class MapNearbyPresenter extends LoaderPresenter<MapView2> implements BaiduMap.OnMapStatusChangeListener, LbsDialog.LbsCallback, com.teltano.loochadroid.campuscloud.presenter.MapPresenter.SearchListener,
        com.teltano.loochadroid.campuscloud.presenter.MapPresenter.MapStatusListener, ControlPresenter<MapView2>, LocationManager2.LocationListener {
    private static final String tag = MapNearbyPresenter.class.getSimpleName();

    private Handler handler = new Handler();
    /**
     * Centre of the last nearby request; onLatLngZoomChanged measures map moves from it to decide
     * whether to reload, and previous() reloads around it.
     */
    private LatLng lastLatLng;
    /**
     * Last known location, sent to ActGroupPickup by play(); stays null until a non-null fix or
     * saved location arrives.
     */
    private LocationInfo location;
    /**
     * Gender filter sent with each request as key_sex; set from the cached profile on first start
     * and changed by seek().
     */
    private int gender = 0;
    /**
     * Maximum users to request after the first call and to draw per result; getLimitForZoom only
     * ever returns 60, so this stays 60.
     */
    private int limit = 60;
    /**
     * Map status captured when a gesture starts, compared with the finished status to detect a
     * zoom change that needs no reload.
     */
    private MapStatus mapStatus;
    /**
     * True until the first non-empty network result; while set, cached users may be drawn, the map
     * is fitted to the markers, and pause() or a dialog result of 0 triggers a reload.
     */
    private boolean isFirst = true;
    /**
     * One loader id for every nearby request, so restartLoader replaces a pending request instead
     * of running a second one.
     */
    private int requestId = hashCode() + 4;
    /**
     * Only the first request sends key_update "1" and a limit of 100; requestNearbyUsers clears it
     * afterwards.
     */
    private boolean updateFlag = true;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Seeds lastLatLng and location from the saved fix and passes it to the view's
        // setMapListener, so previous() can load around it before a fresh fix arrives.
        storeLocation(LocationInfo.loadSaved());
        showLocation(LocationInfo.loadSaved());
        ProfileCache cached = CampusPreferences.getCachedInfo();
        // Swaps the cached profile gender: 1 gives 2, 2 gives 1, any other value gives 2; with no
        // cached profile the filter is 0.
        if (null == cached) {
            gender = 0;
        } else {
            switch (cached.gender) {
                case 1:
                    gender = 2;
                    break;
                case 2:
                    gender = 1;
                    break;
                default:
                    gender = 2;
                    break;
            }
        }
        getView().setZoom(gender);
        // stop() calls methods on the onRetry() object, so the listener setup and first location
        // request run only when it exists.
        if (null != getView().onRetry()) {
            stop();
        }
    }

    @Override
    public void pause() {
        // Reloads only while no non-empty network result has arrived yet.
        refreshIfFirst();
    }

    private void refreshIfFirst() {
        if (isFirst) {
            previous();
        }
    }

    public void requestLocation() {
        // Shows the locating title and asks the onRetry() object to locate with this presenter as
        // listener, so the fix comes back through onLocation or onError.
        getView().setTitle3(getContext().getString(R.string.progress_location));
        getView().onRetry().locate(this);
    }

    @Override
    public void next() {
        getView().onRetry().reload();
    }

    @Override
    public void onLocation(LocationInfo locationInfo) {
        getView().hideLoading();
        getView().onRetry().reload();
        storeLocation(locationInfo);
        AppLogger.debug("MainPageLittleFriendPresenter", new Object[]{"----NOT NewGroupNearbyControl onReceiveLocation . location:", locationInfo, "  , isFirst : ", isFirst});
        // The fix goes to setMapListener only while isFirst holds and onScrollEnd() is not 3.
        if (getView().onScrollEnd() != 3 && isFirst) {
            getView().setMapListener(locationInfo);
        }
        // When onScrollEnd() returns 3, users are fetched directly around the fix instead of
        // waiting for a map move.
        if (getView().onScrollEnd() == 3 && locationInfo != null) {
            loadNearby(locationInfo.latitude, locationInfo.longitude);
        }
    }

    @Override
    public void onError(int errCode) {
        // errCode is not used; every error shows the same alert, and confirming it also sets the
        // can-not-locate text as the view's message.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(R.string.alert_title).setMessage(R.string.can_not_get_location).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getView().showMessage(getContext().getString(R.string.can_not_get_location));
            }
        });
        builder.create().show();
    }

    private void storeLocation(LocationInfo locationInfo) {
        // Null fixes are ignored, so a missing saved location keeps the earlier values.
        if (locationInfo != null) {
            location = locationInfo;
            this.lastLatLng = locationInfo.toLatLng();
        }
    }

    private void showLocation(LocationInfo locationInfo) {
        if (locationInfo != null) {
            getView().setMapListener(locationInfo);
        }
    }

    /**
     * Returns true only when it started a request. The first move with no earlier centre always
     * loads; later moves load only when the limit changes or the centre moved beyond the current
     * zoom band's distance. Example: with a stored centre, zoom 14 and a 2000 m move exceed the
     * 1600 m threshold, so lastLatLng becomes the new target and users are reloaded; a 1000 m move
     * returns false.
     */
    public boolean onLatLngZoomChanged(LatLng latLng, float zoom) {
        if (latLng != null) {
            int limit = getLimitForZoom(zoom);
            if (this.lastLatLng == null) {
                this.lastLatLng = latLng;
                this.limit = limit;
                loadNearby(latLng.latitude, latLng.longitude);
                return true;
            } else {
                if (this.limit == limit && !isBeyondZoomRange(latLng, zoom)) {
                    return false;
                } else {
                    this.lastLatLng = latLng;
                    this.limit = limit;
                    loadNearby(latLng.latitude, latLng.longitude);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isBeyondZoomRange(LatLng latLng, float zoom) {
        boolean isBeyond;
        // Requires lastLatLng to be non-null; onLatLngZoomChanged calls this only after that
        // check.
        double distance = DistanceUtil.getDistance(latLng, lastLatLng);
        // Thresholds in metres roughly double as the zoom drops: 800 from zoom 15, 1600 from 13.5,
        // 3200 from 12, 6400 from 11.5, 12800 from 9 and 30000 below 9.
        if (zoom >= 15.0f) {
            isBeyond = distance > 800;
        } else if (zoom >= 13.5f) {
            isBeyond = distance > 1600;
        } else if (zoom >= 12) {
            isBeyond = distance > 3200;
        } else if (zoom >= 11.5f) {
            isBeyond = distance > 6400;
        } else if (zoom >= 9) {
            isBeyond = distance > 12800;
        } else {
            isBeyond = distance > 30000;
        }
        return isBeyond;
    }

    /**
     * Returns 60 for every zoom, so the limit comparison in onLatLngZoomChanged never differs and
     * reloads depend on distance alone.
     */
    private int getLimitForZoom(float zoom) {
        return 60;
    }

    @Override
    public void previous() {
        // Does nothing when onRetry() is null. Otherwise clears the markers, reloads around the
        // last centre or, with none, requests a fix, and starts the cache read as well.
        if (getView().onRetry() != null) {
            getView().onRetry().clearOverlays();
            if (this.lastLatLng != null) {
                loadNearby(lastLatLng.latitude, lastLatLng.longitude);
            } else {
                requestLocation();
            }
            initLoader(R.id.id_cache_data, null, new CacheUserLoader(getContext(), this));
        }
    }

    @Override
    public void seek(int gender) {
        // Reloads only when the gender filter actually changes; the same value does nothing.
        if (this.gender == gender) {
        } else {
            this.gender = gender;
            previous();
        }
    }

    @Override
    public void play() {
        // Opens ActGroupPickup with the current gender and location; with no location yet it only
        // shows a toast.
        Intent intent = null;
        if (location != null) {
            intent = new Intent(getContext(), ActGroupPickup.class);
            intent.putExtra("gender", gender);
            intent.putExtra("location", location);
        } else {
            ToastHelper.showToast(getContext(), R.string.location_gps_around, Toast.LENGTH_SHORT, 1);
        }
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onResult(int requestId, int resultCode, Object payload) {
        // LbsDialog result: -2 and -1 toast and broadcast the tab switch; 0 stores hideGps as
        // false in preferences and in CampusPreferences, then reloads if isFirst still holds;
        // other codes are only logged.
        switch (resultCode) {
            case -2:
                ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT, 1);
                sendRefreshBroadcast();
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                sendRefreshBroadcast();
                break;
            case 0:
                AppHelper.setBooleanPref(getContext(), CampusPreferences.hideGpsKey, false);
                CampusPreferences.hideGpsLocation = false;
                refreshIfFirst();
                break;
            default:
                AppLogger.debug(tag, new Object[]{"missing paramter: hideFlag"});
                break;
        }
    }

    @Override
    public void onCancel2(int requestId) {
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast() {
        // Broadcasts checkFootItemAction with tab_index 1 and sub_tab_index 0; both dialog
        // failures and a cancel send it.
        Intent checkGroupItem = new Intent();
        checkGroupItem.setAction(BroadcastActions.checkFootItemAction);
        checkGroupItem.putExtra("tab_index", 1);
        checkGroupItem.putExtra("sub_tab_index", 0);
        getContext().sendBroadcast(checkGroupItem);
    }

    private void showResults() {
        // Hides loading and makes the onRetry() object and its overlays visible; used after
        // markers are added and after a zoom change that starts no reload.
        getView().hideLoading();
        getView().onRetry().setVisibility(View.VISIBLE);
        getView().onRetry().setShowOverlays(true);
    }

    private void loadNearby(double lat, double lon) {
        getView().setTitle3(getContext().getString(R.string.data_loading));
        // Destroys any earlier nearby loader under requestId first, so only one nearby request is
        // pending at a time.
        destroyLoader(requestId);
        requestNearbyUsers(lat, lon);
    }

    private void requestNearbyUsers(double lat, double lon) {
        Bundle args = new Bundle();
        args.putInt("key_sex", gender);
        args.putDouble("key_lat", lat);
        args.putDouble("key_lon", lon);
        // First call: limit 100 and key_update "1"; every later call: this.limit (60) and "0".
        args.putInt("key_limit", updateFlag?100:limit);
        String update = String.valueOf(updateFlag?1:0);
        args.putString("key_update", update);
        // NearbyUserLoader reads these args in fetchNearbyUsers and passes its result to
        // onNetworkLoaded.
        restartLoader(requestId, args, new NearbyUserLoader(getContext(), this));
        // Cleared after the first request whether or not it succeeds.
        updateFlag = false;
    }

    private void onNetworkLoaded(Loader<HttpResult<List<UserNearBy>>> loader, HttpResult<List<UserNearBy>> payload) {
        // Destroys the finished loader so the next request under the same id starts fresh.
        destroyLoader(loader.getId());
        // A null or empty result shows the view's empty message and leaves isFirst set, so the
        // next pause or dialog result of 0 tries again.
        if (payload.getEntity() == null || payload.getEntity().isEmpty()) {
            getView().showMessage(null);
        } else {
            addUsersToMap(payload.getEntity(), isFirst);
            if (isFirst) {
                isFirst = false;
                // Hands the first result to DataFetchProcessor with nextToken set to the login
                // user id and prevToken to the UserNearBy class name, the same two values
                // queryCachedUsers filters _user_id and _type on.
                PagedList pagedList = new PagedList<>();
                pagedList.nextToken = LoochaSettings.getLoginUserId();
                pagedList.prevToken = UserNearBy.class.getName();
                pagedList.items = payload.getEntity();
                ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(pagedList, null, null, null, null, 0, null);
            }
        }
    }

    private void onCacheLoaded(Loader<List<UserNearBy>> loader, List<UserNearBy> payload) {
        destroyLoader(loader.getId());
        // Cached users are drawn only while no network result has arrived, so a late cache read
        // adds no older markers after fresh ones.
        if (isFirst && payload != null && !payload.isEmpty()) {
            addUsersToMap(payload, true);
        }
    }

    /**
     * Adds the users to the map; when calculateZoom is set, the positions of
     * the first third of the limit are passed on to fit the map.
     */
    private void addUsersToMap(List<UserNearBy> users, boolean calculateZoom) {
        List<LatLng> markerList = new ArrayList<>();
        // With the limit of 60 this is 20 positions for fitting.
        int maxListSize = limit * 1 / 3;
        // Example: 45 users and limit 60 give 45 markers, and up to 20 valid positions among the
        // first users feed fitBounds; the 100 users of the first request are cut to 60.
        int itemCount = Math.min(limit, users.size());
        for (int i = 0; i < itemCount; i++) {
            UserNearBy user = users.get(i);
            NearbyUserMarker markerItem = new NearbyUserMarker(user);
            if (calculateZoom && markerList.size() < maxListSize) {
                LatLng latLng = markerItem.getLatLng();
                if (latLng != null && MapPresenter.isValidLatLng(latLng.latitude, latLng.longitude))
                    markerList.add(latLng);
            }
            getView().onRetry().onResult(markerItem);
        }
        // fitBounds may receive an empty list when no counted user has a valid position.
        if (calculateZoom)
            getView().onRetry().fitBounds(markerList);
        showResults();
    }

    @Override
    public void onResult(MapMarkerItem marker) {
        // Markers that are not NearbyUserMarker are ignored. A marker counting more than one user
        // opens ActNearbyClassmateCluster with its cluster users under "cache_user", which
        // ClusterUsersPresenter reads; a single user opens ActSimpleProfile with a FriendCache of
        // id, name and avatar. Both go through CampusActivityManager.startIfAllowed.
        if (marker instanceof NearbyUserMarker) {
            NearbyUserMarker markerItem = (NearbyUserMarker) marker;
            if (markerItem.getCount() > 1) {
                Intent step = new Intent(getContext(), ActNearbyClassmateCluster.class);
                step.putExtra("cache_user", markerItem.getClusterUsers());
                CampusActivityManager.startIfAllowed(getContext(), step);
            } else {
                Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                intent.putExtra("cache_user", new FriendCache(String.valueOf(markerItem.getUser().getId()),
                        markerItem.getUser().getName(), markerItem.getUser().getAvatar()));
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        }
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // When the finished move starts no reload and its zoom differs from the status saved at
        // gesture start, the existing markers are shown again; a null start status skips this.
        if (mapStatus != null && !onLatLngZoomChanged(mapStatus.target, mapStatus.zoom) &&
                this.mapStatus != null && this.mapStatus.zoom != mapStatus.zoom) {
            showResults();
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    @Override
    public void stop() {
        // Runs its setup only before the first network result: sets zoom levels 15 and 11.5,
        // registers this presenter for overlay clicks, overlay shows and map status changes, then
        // requests a fix.
        if (isFirst) {
            getView().onRetry().setZoomLevels(15.0f, 11.5f);
            getView().onRetry().setOnOverlayClickListener(this);
            getView().onRetry().setOnOverlayShowCallback(this);
            getView().onRetry().setOnMapStatusChangeListener(this);
            requestLocation();
        }
    }

    /**
     * Background read of cached users for the first draw; onLoadFinished passes the list through
     * its own onCacheLoaded to the presenter.
     */
    static class CacheUserLoader extends AsyncPresenterLoader {
        public CacheUserLoader(Context context, MapNearbyPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryCachedUsers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCacheLoaded(loader, (List) data);
        }

        /**
         * Reads every row of _universe_data whose _type is the UserNearBy class name and _user_id
         * the login user, decoding each blob; rows that decode to null are skipped, and a null
         * cursor gives an empty list.
         */
        public List<UserNearBy> queryCachedUsers() {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
            Cursor cursor = db.query("_universe_data", null, "_type=? and _user_id=?",
                    new String[]{UserNearBy.class.getName(), LoochaSettings.getLoginUserId()}, null, null, null);
            List<UserNearBy> result = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        BlobCache<UserNearBy> cache = new BlobCache<>();
                        cache.loadBlob(cursor, UserNearBy.class);
                        if (cache.data != null) {
                            result.add(cache.data);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return result;
        }

        public void onCacheLoaded(Loader<List<UserNearBy>> loader, List<UserNearBy> payload) {
            ((MapNearbyPresenter) getPresenter()).onCacheLoaded(loader, payload);
        }
    }

    /**
     * Network loader for one nearby request; handleResult runs the base handling first and
     * forwards to onNetworkLoaded only while a presenter is attached.
     */
    public static class NearbyUserLoader extends NetworkDataLoader {
        public NearbyUserLoader(Context context, MapNearbyPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult payload) {
            super.handleResult(loader, payload);
            if (getPresenter() != null) {
                ((MapNearbyPresenter) getPresenter()).onNetworkLoaded(loader, payload);
            }
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchNearbyUsers();
        }

        public List<UserNearBy> fetchNearbyUsers() throws ConnectException, ResponseCodeException, ServerResponseException {
            int gender = getArgs().getInt("key_sex");
            double lat = getArgs().getDouble("key_lat");
            double lon = getArgs().getDouble("key_lon");
            int limit = getArgs().getInt("key_limit");
            String update = getArgs().getString("key_update");
            // Requests page 1 with the args from requestNearbyUsers; the DAO takes longitude
            // before latitude.
            List<UserNearBy> result = ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersPaged(gender, lon, lat, limit, 1, update);
            // Distances are measured from the saved device location, not from the requested
            // centre, so users around a moved map still show their distance to the device.
            LocationInfo saved = LocationInfo.loadSaved();
            if (result != null && !result.isEmpty() && saved != null) {
                LatLng latLng = saved.toLatLng();
                for (UserNearBy u : result) {
                    // y is parsed as latitude and x as longitude.
                    double ulat = ValueParser.parseDouble(u.y);
                    double ulon = ValueParser.parseDouble(u.x);
                    // Truncated to whole metres; a distance of 0 leaves the user's distance field
                    // unchanged.
                    int distance = (int) DistanceUtil.getDistance(new LatLng(ulat, ulon), latLng);
                    if (distance > 0)
                        u.distance = String.valueOf(distance);
                }
            }
            return result;
        }
    }
}
