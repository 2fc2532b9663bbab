/*
 * Declares a MessageView for routes on a Baidu map, using LatLng points. It shows a location, a
 * MapMarkerItem overlay, and a route between two points with a driving flag. It can also show
 * concrete DrivingRouteLine and WalkingRouteLine objects and toggle loading through showLoading
 * and hideLoading5.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.mvp.view.MessageView;

public interface RouteView extends MessageView {
	public void showLocation(LatLng latLng);
	public void showOverlay(MapMarkerItem item);
	public void showRoute(LatLng src, LatLng dst, boolean isDriving);
	public void showDrivingRoute(DrivingRouteLine driving);
	public void showWalkingRoute(WalkingRouteLine walking);
	public void showLoading();
	public void hideLoading5();
}
