/*
 * Hosts a Baidu map view built in code and offers camera, location and overlay operations to a map
 * presenter. Camera changes and location requests are not applied at once. Each is wrapped in a
 * Runnable, posted to this view's message queue and recorded in pendingTasks, and each task checks
 * baiduMap when it finally runs. Overlay, marker and load calls are forwarded to the presenter set
 * in initView. onShow tears the map down and cancels the posted tasks; after that, null-guarded
 * methods do nothing, while getProjection, getUiSettings and getMapStatus would throw
 * NullPointerException.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.MapPresenter;
import com.teltano.loochadroid.campuscloud.view.BaiduMapView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ObserverSet;
import com.teltano.loochadroid.utils.location.LocationManager2;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommonMapView extends BaseLayout<MapPresenter<BaiduMapView>> implements BaiduMapView {
    /**
     * Taken from mapView in initView and set to null by onShow; the null checks in the setters and
     * tasks cover the time after that.
     */
    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Starts from the stored preference and also becomes true once the GPS dialog is dismissed, so
     * one instance shows the prompt at most once, whatever the checkbox says.
     */
    private boolean gpsDialogHidden = false;
    /**
     * Holds every Runnable posted by setZoom, moveTo, fitBounds and postLocation so that onShow
     * can remove them from the queue; entries are cleared only there, not after a task runs.
     */
    private Set<Runnable> pendingTasks = new ObserverSet<Runnable>();

    public CommonMapView(Context context) {
        super(context);
        initView(context);
    }

    public CommonMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets up the map before the presenter. It reads the stored opt-out flag, then creates the
     * MapView with a fixed start center at zoom 6, with zoom buttons, overlook and rotate gestures
     * turned off. The MapView is added to fill this layout. The presenter set at the end comes
     * from the presenter2 package, not the imported MapPresenter type.
     */
    private void initView(Context context) {
        gpsDialogHidden = AppHelper.getBooleanPref(getContext(), "store_not_show_gps_dialog");
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(new LatLng(32.047730, 118.790797));
        builder.zoom(6.0f);
        BaiduMapOptions options = new BaiduMapOptions();
        options.mapStatus(builder.build());
        options.zoomControlsEnabled(false);
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        mapView = new MapView(context, options);
        baiduMap = mapView.getMap();
        addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPresenter(new com.teltano.loochadroid.campuscloud.presenter2.MapPresenter());
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    public void setOnMapClickListener(BaiduMap.OnMapClickListener listener) {
        if (baiduMap != null) {
            baiduMap.setOnMapClickListener(listener);
        }
    }

    public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener listener) {
        if (baiduMap != null) {
            baiduMap.setOnMapStatusChangeListener(listener);
        }
    }

    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public Projection getProjection() {
        // There is no null check here, in getUiSettings or in getMapStatus, so calling any of them
        // after onShow fails with NullPointerException.
        return baiduMap.getProjection();
    }

    public UiSettings getUiSettings() {
        return baiduMap.getUiSettings();
    }

    /**
     * Zoom values below 3 or above 19 are dropped without error; for example, setZoom(20f) leaves
     * the map as it is. A valid value is applied later by an AnimateStatusTask over 100 ms.
     */
    public void setZoom(float zoom) {
        if (zoom < 3.0f || zoom > 19.0f) {
            return;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoom);
        AnimateStatusTask task = new AnimateStatusTask(update);
        post(task);
        pendingTasks.add(task);
    }

    /**
     * Uses the same 3 to 19 zoom range as setZoom, but the posted MapStatusTask jumps to the new
     * center without animation.
     */
    @Override
    public void moveTo(double latitude, double longitude, float zoom) {
        if (zoom < 3.0f || zoom > 19.0f) {
            return;
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        MapStatusTask task = new MapStatusTask(update);
        post(task);
        pendingTasks.add(task);
    }

    /**
     * A null or empty list is ignored; otherwise the bounds grow to include each point, and the
     * camera animates to fit them once the posted task runs.
     */
    public void fitBounds(List<LatLng> latLngList) {
        if (latLngList == null || latLngList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        AnimateStatusTask task = new AnimateStatusTask(update);
        post(task);
        pendingTasks.add(task);
    }

    /**
     * The maximum comes first, then the minimum, and both are passed straight to the map; nothing
     * changes after onShow.
     */
    public void setZoomLevels(float maxZoom, float minZoom) {
        if (baiduMap != null) {
            baiduMap.setMaxAndMinZoomLevel(maxZoom, minZoom);
        }
    }

    public MapStatus getMapStatus() {
        return baiduMap.getMapStatus();
    }

    /**
     * locate passes mode -1 and locateOnce passes mode 0; both go through the GPS check and reach
     * the presenter's showItem unchanged via LocationTask.
     */
    public void locate(LocationManager2.LocationListener callback) {
        locateWithGpsCheck(-1, callback);
    }

    public void locateOnce(LocationManager2.LocationListener callback) {
        locateWithGpsCheck(0, callback);
    }

    /**
     * Location requests are deferred and tracked the same way as camera updates, so onShow can
     * cancel one that has not run yet.
     */
    private void postLocation(int mode, LocationManager2.LocationListener callback) {
        LocationTask task = new LocationTask(mode, callback);
        post(task);
        pendingTasks.add(task);
    }

    @Override
    public void setMyLocationData(final MyLocationData data) {
        if (baiduMap != null) {
            baiduMap.setMyLocationData(data);
        }
    }

    public void reload() {
        getPresenter().load();
    }

    @Override
    public Overlay addOverlay(OverlayOptions options) throws Exception {
        // Returns null instead of adding when onShow has already released the map.
        return baiduMap == null ? null : baiduMap.addOverlay(options);
    }

    /**
     * The presenter must implement BaiduMap.OnMarkerClickListener or the cast throws
     * ClassCastException; after onShow, neither the listener nor the click handler is set.
     */
    public void setOnOverlayClickListener(MapPresenter.SearchListener listener) {
        if (baiduMap != null) {
            getPresenter().onResult(listener);
            baiduMap.setOnMarkerClickListener((BaiduMap.OnMarkerClickListener) getPresenter());
        }
    }

    public void setOnOverlayShowCallback(MapPresenter.MapStatusListener listener) {
        getPresenter().setStatusListener(listener);
    }

    /**
     * Removes everything drawn on the map, then starts the presenter; beginLeftSwitch clears the
     * map the same way but stops the presenter instead.
     */
    public void clearOverlays() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
        getPresenter().start();
    }

    public void setShowOverlays(boolean show) {
        getPresenter().setVisible(show);
    }

    public void onResult(MapMarkerItem item) {
        getPresenter().selectMarker(item);
    }

    public void setCenter(LatLng latLng) {
        getPresenter().moveTo(latLng);
    }

    @Override
    public void beginLeftSwitch() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
        getPresenter().stop();
    }

    /**
     * Releases the map in a set order: the location layer is turned off, and the MapView is
     * destroyed with any exception only printed. Each pending task is then removed from the queue
     * and baiduMap is dropped. A task that still runs finds baiduMap null and does nothing.
     * mapView keeps pointing at the destroyed view, so getMapView still returns it.
     */
    @Override
    public void onShow() {
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            removeCallbacks(iterator.next());
        }
        pendingTasks.clear();
        baiduMap = null;
    }

    /**
     * Adds the manager's overlays and then zooms to their span right away; this is not posted, so
     * onShow cannot cancel it.
     */
    public void showOverlays(OverlayManager mgr) {
        mgr.addToMap();
        mgr.zoomToSpan();
    }

    // Offers to open the location settings when GPS is off, unless the user opted out of the prompt.
    private void locateWithGpsCheck(final int mode, final LocationManager2.LocationListener callback) {
        // Only the GPS provider is checked, so the prompt appears when GPS is off even if other
        // providers are on.
        LocationManager service = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled && !gpsDialogHidden) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.layout_gps_dialog_body, null);
            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.id_check);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppHelper.setBooleanPref(getContext(), "store_not_show_gps_dialog", isChecked);
                }
            });
            // The listener is attached before this call, so if the box starts unchecked, this
            // stores true right away; the user must untick it to keep the prompt for later
            // instances.
            checkBox.setChecked(true);
            CustomDialog dlg = new CustomDialog.Builder(getContext()).setTitle(R.string.alert_title).setContentView2(v)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // getContext() must be an Activity or the cast throws; request code 0
                            // is sent and the result is not read here.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ((Activity) getContext()).startActivityForResult(intent, 0);
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal follows OK, Cancel or back alike, so the location request is
                    // posted in every case, without waiting for the user to return from the
                    // settings screen.
                    gpsDialogHidden = true;
                    postLocation(mode, callback);
                }
            });
            dlg.show();
        } else {
            postLocation(mode, callback);
        }
    }

    /**
     * Applies its update instantly and skips it when baiduMap is null, which is the case after
     * onShow.
     */
    class MapStatusTask implements Runnable {
        protected MapStatusUpdate update;

        public MapStatusTask(MapStatusUpdate update) {
            this.update = update;
        }

        @Override
        public void run() {
            if (baiduMap != null) {
                baiduMap.setMapStatus(update);
            }
        }
    }

    /**
     * Makes the same null check as its parent, but animates the update over 100 ms.
     */
    class AnimateStatusTask extends MapStatusTask {
        public AnimateStatusTask(MapStatusUpdate update) {
            super(update);
        }

        @Override
        public void run() {
            if (baiduMap != null) {
                baiduMap.animateMapStatus(update, 100);
            }
        }
    }

    /**
     * Hands mode and callback to the presenter, then enables the my-location layer in NORMAL mode
     * without direction and with no custom marker.
     */
    class LocationTask implements Runnable {

        int mode;
        LocationManager2.LocationListener callback;

        public LocationTask(int mode, LocationManager2.LocationListener callback) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (baiduMap != null) {
                getPresenter().showItem(mode, callback);
                baiduMap.setMyLocationEnabled(true);
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
            }
        }
    }
}
