/*
 * Shows the route between the user's point and an envelope point on a Baidu map, with a radar view
 * drawn over the user's location. RouteMapPresenter, with the map view's presenter added as a
 * sub-presenter, drives the screen through the RouteView calls. showRoute fits both points,
 * showWalkingRoute and showDrivingRoute draw overlays that end in a heart icon, and showLocation
 * moves the radar. A 30 second timeout set in onStart finishes the screen with a toast unless
 * showLoading cancels it first. One Handler runs both this timeout and the delayed radar updates.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.campuscloud.presenter.MapStatusPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.RouteMapPresenter;
import com.teltano.loochadroid.campuscloud.view.RouteView;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.ui.widget.RadarView;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ActHeartbeat extends SlidingContentActivity<MapStatusPresenter<RouteView>> implements RouteView {
    private CommonMapView mapView;
    private RadarView radarView;

    /**
     * A walking overlay whose start marker uses the transparent drawable and whose end marker uses
     * the heart icon; HeartDrivingOverlay does the same for driving routes.
     */
    private static class HeartWalkingOverlay extends WalkingRouteOverlay {
        private BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(
                R.drawable.transparent);
        private BitmapDescriptor terminalIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_heart);

        public HeartWalkingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return terminalIcon;
        }
    }

    private static class HeartDrivingOverlay extends DrivingRouteOverlay {
        private BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(
                R.drawable.transparent);
        private BitmapDescriptor terminalIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_heart);

        public HeartDrivingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return terminalIcon;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_heart_beat);
        setTitleResId(R.string.heart_beat_distance);
        mapView = (CommonMapView) findViewById(R.id.id_map_view);
        radarView = (RadarView) findViewById(R.id.id_gps);
        setPresenter(new RouteMapPresenter());
        // The map view's own presenter becomes a sub-presenter, and the route presenter also
        // receives the map's status changes.
        getPresenter().addSubPresenter(mapView.getPresenter());
        mapView.setOnMapStatusChangeListener(getPresenter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Schedules 30 * 1000 = 30000 ms; if showLoading has not removed it by then,
        // timeoutRunnable shows a toast and finishes the activity.
        scheduleTimeout(30*1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A location request is made on every resume, with the route presenter passed to
        // mapView.locate.
        mapView.locate(getPresenter());
    }

    @Override
    protected void onPause() {
        mapView.reload();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // showLoading removes the pending timeout, so a stopped screen is not finished by it; the
        // next onStart schedules a fresh 30 second timeout.
        showLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops a radar task that is still queued so it cannot run against the views after
        // destroy.
        if(pendingMarker!=null) {
            handler5.removeCallbacks(pendingMarker);
        }
        super.onDestroy();
    }

    private class LocationMarkerTask implements Runnable{

        private LatLng location;

        public LocationMarkerTask(LatLng location) {
            this.location = location;
        }

        @Override
        public void run() {
            // The projection can be null before the map is ready, and then the radar is left
            // untouched. Otherwise the LatLng is turned into screen pixels and the radar is shown
            // and centred there.
            if (mapView!=null && mapView.getProjection()!=null) {
                Point point = mapView.getProjection().toScreenLocation(location);
                radarView.setVisibility(View.VISIBLE);
                radarView.setCenter(point.x, point.y);
            }
        }
    }

    /**
     * Created with the activity, so the timeout and the marker tasks run on the thread that built
     * the activity.
     */
    private Handler handler5 = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_location_timeout, Toast.LENGTH_SHORT);
            finish();
        }
    };
    private LocationMarkerTask pendingMarker;

    public void scheduleTimeout(long delayMillis){
        handler5.postDelayed(timeoutRunnable, delayMillis);
    }

    @Override
    public void showLoading() {
        // Only cancels the timeout; no view is shown or hidden here.
        handler5.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void showRoute(LatLng userLatLng, LatLng envelopeLatLng, boolean reserved) {
        mapView.setVisibility(View.VISIBLE);
        // Both points go into one list so fitBounds keeps them on screen together.
        List<LatLng> latLngList = new ArrayList<LatLng>();
        latLngList.add(userLatLng);
        latLngList.add(envelopeLatLng);
        mapView.fitBounds(latLngList);
    }

    @Override
    public void showWalkingRoute(WalkingRouteLine walkingRouteLine) {
        WalkingRouteOverlay walkingRouteOverlay = new HeartWalkingOverlay(mapView.getBaiduMap());
        walkingRouteOverlay.setData(walkingRouteLine);
        mapView.showOverlays(walkingRouteOverlay);
    }

    @Override
    public void showDrivingRoute(DrivingRouteLine drivingRouteLine) {
        DrivingRouteOverlay drivingRouteOverlay = new HeartDrivingOverlay(mapView.getBaiduMap());
        drivingRouteOverlay.setData(drivingRouteLine);
        mapView.showOverlays(drivingRouteOverlay);
    }

    @Override
    public void showOverlay(MapMarkerItem mapMarkerItem) {
        mapView.onResult(mapMarkerItem);
        mapView.setShowOverlays(false);
    }

    @Override
    public void showLocation(LatLng latLng) {
        // Each new location replaces the task still queued, so several updates within 300 ms move
        // the radar only once, to the last point.
        if(pendingMarker!=null){
            handler5.removeCallbacks(pendingMarker);
        }
        pendingMarker = new LocationMarkerTask(latLng);
        handler5.postDelayed(pendingMarker, 300);
    }

    @Override
    public void hideLoading5() {
        if (radarView != null) {
            radarView.setVisibility(View.INVISIBLE);
        }
    }
}
