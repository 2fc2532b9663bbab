/*
 * Gives a presenter access to a Baidu map: the MapView and its Projection, camera moves to a
 * latitude, longitude and zoom, overlays, and the my-location data.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.teltano.mvp.view.Presenter;

public interface BaiduMapView extends Presenter {
    public MapView getMapView();

    public void moveTo(double latitude,double longitude,float zoom);

    /**
     * Declared to throw Exception, so every caller must catch or rethrow it.
     */
    public Overlay addOverlay(OverlayOptions overlayOptions)throws Exception;

    public Projection getProjection();

    public void onShow();

    public void setMyLocationData(MyLocationData myLocationData);

    public void beginLeftSwitch();
}
