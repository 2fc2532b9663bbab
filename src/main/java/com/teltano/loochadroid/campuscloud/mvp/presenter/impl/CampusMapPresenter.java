/*
 * Drives the nearby map in a fixed order. onFirstStart initialises the map and asks for one
 * location fix; onLocation stores the fix and calls refresh, and refresh clears the items and
 * markers before loadData starts the loader of the current tab. Each network result comes back
 * through its loader's onResultHandled to onUsersLoaded, onGroupsLoaded or onMoodSent, which
 * destroy the finished loader before updating the view. The state these steps share is the tab,
 * the gender filter, the last location, the items of the last load and the moods sent.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupPickup;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyClassmateCluster;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.constellation.NearbyUserMarker;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.NearbyDao;
import com.teltano.loochadroid.campuscloud.dao.StringTokenDao;
import com.teltano.loochadroid.campuscloud.mvp.view.MapViewContract;
import com.teltano.loochadroid.campuscloud.presenter.MapPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the nearby map page. Once the map is located it loads the nearby classmates (tab
 * 0, drawn as markers) or the nearby groups (tab 1) around that place; a tap on a classmate
 * marker opens the user pop. It also sends the user's mood.
 */
public class CampusMapPresenter extends LoaderPresenter<MapViewContract> implements MapPresenter.SearchListener, LocationManager2.LocationListener {

    /**
     * Maximum number of classmates drawn per load.
     */
    private static final int LIMIT = 60;

    /**
     * 0 loads classmates and 1 loads groups; loadData treats every value other than 0 as groups.
     */
    private int tab = 0;
    /**
     * Gender codes: 0 all, 1 man, 2 woman.
     */
    private int gender = 0;
    /**
     * Null until the first fix; while it is null no list loads and pickup only shows a toast.
     */
    private LocationInfo location;
    /**
     * The classmates or groups of the last load, for the tab loaded.
     */
    private List<Object> items = new ArrayList<Object>();
    /**
     * Moods sent from this page, newest first.
     */
    private List<String> moods = new ArrayList<String>();

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // The map is initialised before getMapView is used, and the overlay click listener is set
        // before any marker is drawn.
        getView().onMapInit();
        CommonMapView mapView = getView().getMapView();
        mapView.setOnOverlayClickListener(this);
        // Only one fix is requested, so later moves do not reload; centerLocation asks again when
        // there is still no location.
        mapView.locateOnce(this);
    }

    @Override
    public void onLocation(LocationInfo info) {
        if (info == null) {
            // A null fix is ignored, leaving the old location and list in place.
            return;
        }
        location = info;
        getView().updateLocation(info);
        refresh();
    }

    @Override
    public void onError(int errorCode) {
        // Without a fix, the page shows the location hint in place of a list.
        getView().showEmptyState(getContext().getString(R.string.location_gps_around));
    }

    public void setTab(int tab) {
        // Selecting the tab already shown does nothing.
        if (this.tab != tab) {
            this.tab = tab;
            refresh();
        }
    }

    public void setGender(int gender) {
        // Groups are not filtered by gender, so only the classmates tab reloads.
        if (this.gender != gender) {
            this.gender = gender;
            if (tab == 0) {
                refresh();
            }
        }
    }

    public void refresh() {
        // Clearing comes first because onUsersLoaded only adds, so markers and items from an
        // earlier load would otherwise pile up.
        clearData();
        loadData();
    }

    public void clearData() {
        items.clear();
        CommonMapView mapView = getView().getMapView();
        // When there is no map view, only the items are cleared.
        if (mapView != null) {
            mapView.clearOverlays();
        }
    }

    /**
     * Loads the list of the current tab around the last location; without one it waits for
     * onLocation.
     */
    public void loadData() {
        if (location == null) {
            return;
        }
        // The loading state stays until a result calls hideLoading or showEmptyState.
        getView().showLoading(null);
        Bundle args = new Bundle();
        // The gender goes out for either tab, though only the users loader reads key_sex.
        args.putInt("key_sex", gender);
        args.putDouble("key_lat", location.latitude);
        args.putDouble("key_lon", location.longitude);
        args.putInt("key_limit", LIMIT);
        if (tab == 0) {
            // Each tab has its own loader id, and the other tab's loader is destroyed first, so
            // only the chosen tab's loader remains.
            destroyLoader(R.id.id_group_detail);
            restartLoader(R.id.id_map_view, args, new NearbyUsersLoader(getContext(), this));
        } else {
            destroyLoader(R.id.id_map_view);
            restartLoader(R.id.id_group_detail, args, new NearbyGroupsLoader(getContext(), this));
        }
    }

    private void onUsersLoaded(Loader<HttpResult<List<UserNearBy>>> loader, HttpResult<List<UserNearBy>> result) {
        // The finished loader is destroyed before anything else, on success and on failure alike.
        destroyLoader(loader.getId());
        List<UserNearBy> users = result.getEntity();
        // A status code other than "0", a missing entity or an empty list all show the empty state
        // and draw nothing.
        if (!"0".equals(result.getStatusCode()) || users == null || users.isEmpty()) {
            getView().showEmptyState(null);
            return;
        }
        getView().hideLoading();
        CommonMapView mapView = getView().getMapView();
        List<LatLng> positions = new ArrayList<LatLng>();
        // At most LIMIT markers are drawn even if the server sends more: with 75 users, only the
        // first 60 become markers and items.
        for (int i = 0; i < users.size() && i < LIMIT; i++) {
            NearbyUserMarker marker = new NearbyUserMarker(users.get(i));
            items.add(users.get(i));
            LatLng latLng = marker.getLatLng();
            // Every marker is drawn, but only markers with valid coordinates count when the bounds
            // are fitted.
            if (latLng != null && com.teltano.loochadroid.campuscloud.presenter2.MapPresenter.isValidLatLng(latLng.latitude, latLng.longitude)) {
                positions.add(latLng);
            }
            mapView.onResult(marker);
        }
        // fitBounds gets only the valid positions, which may be an empty list when none was valid.
        mapView.fitBounds(positions);
    }

    private void onGroupsLoaded(Loader<HttpResult<List<Group>>> loader, HttpResult<List<Group>> result) {
        destroyLoader(loader.getId());
        List<Group> groups = result.getEntity();
        if (!"0".equals(result.getStatusCode()) || groups == null || groups.isEmpty()) {
            getView().showEmptyState(null);
            return;
        }
        getView().hideLoading();
        // Groups go to the list view rather than onto the map.
        items.addAll(groups);
        getView().setGroupsToList(groups);
    }

    /**
     * The classmates or groups of the last load.
     */
    public List<Object> getOverlayItems() {
        // A copy is returned, so callers cannot change the presenter's items.
        return new ArrayList<Object>(items);
    }

    /**
     * A cluster of classmates opens the cluster list; a single classmate opens the user pop at
     * its marker.
     */
    @Override
    public void onResult(MapMarkerItem marker) {
        // Only classmate markers open anything.
        if (!(marker instanceof NearbyUserMarker)) {
            return;
        }
        NearbyUserMarker userMarker = (NearbyUserMarker) marker;
        // A count above 1 means the marker stands for several classmates, whose users go to the
        // cluster screen as the cache_user extra.
        if (userMarker.getCount() > 1) {
            Intent intent = new Intent(getContext(), ActNearbyClassmateCluster.class);
            intent.putExtra("cache_user", userMarker.getClusterUsers());
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else {
            // The marker's map position is turned into screen pixels so the pop is drawn at the
            // marker.
            Point point = getView().getMapView().getProjection().toScreenLocation(userMarker.getLatLng());
            getView().showUserPop(userMarker.getUser(), point.x, point.y);
        }
    }

    public void centerLocation() {
        if (location != null) {
            getView().getMapView().setCenter(location.toLatLng());
        } else {
            // Without a location a new fix is requested, and its onLocation also reloads the list.
            getView().getMapView().locateOnce(this);
        }
    }

    /**
     * No other view of the page takes clicks.
     */
    public void onViewClick(View v) {
    }

    /**
     * The list moving over the map may cover the place the pop points at, so the pop closes.
     */
    public void onSlidePositionChanged(int contentHeight, int offset) {
        getView().hideUserPop();
    }

    public void onListExpanded() {
        getView().hideUserPop();
        // An expanded list closes both the full pop and the small bubble.
        getView().hideSimplePop();
    }

    /**
     * A collapsed list uncovers the map; nothing needs redrawing.
     */
    public void onListCollapsed() {
    }

    /**
     * Opens the group pickup around the last location, as the nearby map screen does.
     */
    public void pickup() {
        if (location == null) {
            ToastHelper.showToast(getContext(), R.string.location_gps_around, Toast.LENGTH_SHORT, 1);
            return;
        }
        Intent intent = new Intent(getContext(), ActGroupPickup.class);
        intent.putExtra("gender", gender);
        intent.putExtra("location", location);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    public List<String> getMoodValues() {
        // Returns the live list, which onMoodSent reorders.
        return moods;
    }

    /**
     * Sends the mood as the user's signature.
     */
    public void sendMood(String mood) {
        Bundle args = new Bundle();
        args.putString("mood", mood);
        // Every mood send uses the same loader id.
        restartLoader(R.id.id_popup_bg, args, new MoodLoader(getContext(), this));
    }

    public void clearMood() {
        // An empty mood clears the signature; on success it is not added to moods.
        sendMood("");
    }

    private void onMoodSent(Loader<HttpResult<String>> loader, HttpResult<String> result) {
        destroyLoader(loader.getId());
        // The mood is read back from the loader's args, so the result is matched to the mood that
        // this loader sent.
        String mood = ((MoodLoader) loader).getArgs().getString("mood");
        // Success needs both the status code and the returned entity to be "0".
        if ("0".equals(result.getStatusCode()) && "0".equals(result.getEntity())) {
            if (!TextUtils.isEmpty(mood)) {
                // Removing before adding keeps each mood once and moves a resent one to the front:
                // sending "b" when the list is ["a","b"] gives ["b","a"].
                moods.remove(mood);
                moods.add(0, mood);
            }
            getView().dismissMoodsDialog();
            ToastHelper.showToast(getContext(), R.string.send_mood_success, Toast.LENGTH_SHORT, 1);
        } else {
            // Any other result, including a failed status, shows the network error toast and keeps
            // the dialog open.
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    private static class NearbyUsersLoader extends NetworkDataLoader<List<UserNearBy>, CampusMapPresenter> {
        public NearbyUsersLoader(Context context, CampusMapPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<UserNearBy> loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            // The server takes longitude before latitude; page 1, not an update.
            return ProcessorRegistry.getProcessor(NearbyDao.class).fetchNearbyUsersPaged(args.getInt("key_sex"),
                    args.getDouble("key_lon"), args.getDouble("key_lat"), args.getInt("key_limit"), 1, "0");
        }

        @Override
        public void onResultHandled(Loader<HttpResult<List<UserNearBy>>> loader, HttpResult<List<UserNearBy>> result) {
            // If the presenter is gone when the result arrives, the result is dropped.
            if (getPresenter() != null) {
                getPresenter().onUsersLoaded(loader, result);
            }
        }
    }

    private static class NearbyGroupsLoader extends NetworkDataLoader<List<Group>, CampusMapPresenter> {
        public NearbyGroupsLoader(Context context, CampusMapPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<Group> loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            Groups groups;
            try {
                // Unlike the users call, the groups call takes latitude before longitude, all as
                // strings, with "0" for its first two arguments and null for the fifth.
                groups = GroupCacheProcessor.getInstance().fetchNearbyGroups("0", "0", String.valueOf(args.getDouble("key_lat")),
                        String.valueOf(args.getDouble("key_lon")), null, String.valueOf(args.getInt("key_limit")));
            } catch (ConnectException | ResponseCodeException | ServerResponseException e) {
                // The loader's declared exceptions pass through unchanged.
                throw e;
            } catch (Exception e) {
                // Any other exception is rethrown as ServerResponseException with the same
                // message, so loadData throws only its declared exceptions.
                throw new ServerResponseException(e.getMessage());
            }
            // A null Groups gives a null list, which onGroupsLoaded shows as empty.
            return groups == null ? null : groups.getList();
        }

        @Override
        public void onResultHandled(Loader<HttpResult<List<Group>>> loader, HttpResult<List<Group>> result) {
            if (getPresenter() != null) {
                getPresenter().onGroupsLoaded(loader, result);
            }
        }
    }

    private static class MoodLoader extends NetworkDataLoader<String, CampusMapPresenter> {
        public MoodLoader(Context context, CampusMapPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public String loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            // The mood is sent through fetchTokenByKey, and its string result is what onMoodSent
            // checks for "0".
            return ChatProcessorRegistry.getProcessor(StringTokenDao.class).fetchTokenByKey(getArgs().getString("mood"));
        }

        @Override
        public void onResultHandled(Loader<HttpResult<String>> loader, HttpResult<String> result) {
            if (getPresenter() != null) {
                getPresenter().onMoodSent(loader, result);
            }
        }
    }
}
