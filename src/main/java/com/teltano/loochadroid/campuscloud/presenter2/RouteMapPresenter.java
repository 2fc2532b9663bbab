/*
 * Shows a map route from the device's first location fix to a friend's position given in the
 * intent. onFirstStart checks the friend and coordinates and builds the destination marker, or
 * finishes the activity. The first onLocation call chooses walking for 10 km or less and driving
 * beyond that, then starts a Baidu RoutePlanSearch with this presenter as its listener. The route
 * callbacks draw the first route line, move the marker to that line's end point and center the
 * view there. The search object is released in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.MapStatusPresenter;
import com.teltano.loochadroid.campuscloud.view.RouteView;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.LoaderPresenter;

public class RouteMapPresenter extends LoaderPresenter<RouteView> implements OnGetRoutePlanResultListener, MapStatusPresenter<RouteView> {

    /**
     * Destination marker, built in onFirstStart; a found route can move it to the route's
     * terminal.
     */
    private UserMarkerItem routeItem;
    /**
     * Chooses which search runs and so which route callback is expected.
     */
    private boolean walkingRoute;
    private RoutePlanSearch routeSearch;
    /**
     * Only the first fix starts a search; later fixes only show loading.
     */
    private boolean firstLocation = true;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        FriendCache cache = (FriendCache) getContext().getIntent().getSerializableExtra("cache_user");
        double latitude = getContext().getIntent().getDoubleExtra("latitude", 0d);
        double longitude = getContext().getIntent().getDoubleExtra("longitude", 0d);
        // Missing coordinate extras default to 0,0 and go through MapPresenter.isValidLatLng as
        // well. A missing friend or failed check shows a toast and finishes the activity.
        if (cache == null || !MapPresenter.isValidLatLng(latitude,longitude)) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.location_error, 0, 1);
            getContext().finish();
        } else {
            showMessageRes(R.string.progress_location);
            LatLng latLng = new LatLng(latitude, longitude);
            routeItem = new UserMarkerItem(cache, latLng);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeSearch != null)
            routeSearch.destroy();
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
    }

    /**
     * Hides the fifth loading indicator as soon as the user starts moving the map.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        if (getView() != null) {
            getView().hideLoading5();
        }
    }

    @Override
    public void onLocation(LocationInfo info) {
        if (getView() != null) {
            getView().showLoading();
        }

        if (firstLocation) {
            firstLocation = false;
            LatLng current = info.toLatLng();
            // walk when the target is within 10 km, otherwise drive
            walkingRoute = DistanceUtil.getDistance(routeItem.getPosition(), current) <= 10000;
            // The two endpoints are shown before the route search returns.
            getView().showRoute(current, routeItem.getPosition(), true);
            showMessageRes(R.string.search_route_line);
            routeSearch = RoutePlanSearch.newInstance();
            routeSearch.setOnGetRoutePlanResultListener(RouteMapPresenter.this);
            PlanNode startNode = PlanNode.withLocation(current);
            PlanNode endNode = PlanNode.withLocation(routeItem.getPosition());
            if (walkingRoute) {
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
            } else {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            }
        }
    }

    @Override
    public void onError(int flag) {
        if(getContext() instanceof Activity) {
            ToastHelper.showToast(BaseApplication.getInstance()
                    , R.string.get_location_error, 0);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        dismissProgress();
        // An ambiguous-address result is ignored after the progress is dismissed.
        if (drivingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastHelper.showToast(getContext(), R.string.route_line_not_found, 0);
            }
            // Without a route, the marker and the view stay at the friend's original coordinates.
            LatLng destination = routeItem.getPosition();
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // Only the first route line is drawn, and its terminal becomes the marker's new
                // position.
                DrivingRouteLine drivingRouteLine = drivingRouteResult.getRouteLines().get(0);
                getView().showDrivingRoute(drivingRouteLine);
                destination = drivingRouteLine.getTerminal().getLocation();
                routeItem.setPosition(destination);
            }
            getView().showOverlay(routeItem);
            getView().showLocation(destination);
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        dismissProgress();
        // Same handling as the driving result, applied to a walking route.
        if (walkingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastHelper.showToast(getContext(), R.string.route_line_not_found, 0);
            }
            LatLng destination = routeItem.getPosition();
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteLine walkingRouteLine = walkingRouteResult.getRouteLines().get(0);
                getView().showWalkingRoute(walkingRouteLine);
                destination = walkingRouteLine.getTerminal().getLocation();
                routeItem.setPosition(destination);
            }
            getView().showOverlay(routeItem);
            getView().showLocation(destination);
        }
    }

    /**
     * Map marker for the friend, with the friend's user id as title and remark as subtitle. Its
     * position can be updated after a route is found.
     */
    private static class UserMarkerItem extends MapMarkerItem {

        private FriendCache user;
        private LatLng position;

        public UserMarkerItem(FriendCache user, LatLng position) {
            this.user = user;
            this.position = position;
        }

        @Override
        public String getTitle() {
            return user.getUserId();
        }

        @Override
        public String getSubtitle() {
            return user.remark;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_face_avatar;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        /**
         * Returns the friend cache given at construction.
         */
        @Override
        public Object loadInBackground() {
            return getUser();
        }

        public void setPosition(LatLng position) {
            // A null position is ignored, so the marker keeps its previous location.
            if (position != null) {
                this.position = position;
            }
        }

        public FriendCache getUser() {
            return user;
        }
    }
}
