/*
 * Declares a MessageView for a map. It takes a LocationInfo and an int zoom, returns a
 * CommonMapView from onRetry, and returns an int from onScrollEnd.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.campuscloud.appui.view.CommonMapView;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.mvp.view.MessageView;

public interface MapView2 extends MessageView {
    void setMapListener(LocationInfo location);
    CommonMapView onRetry();
    void setZoom(int target);
    int onScrollEnd();
}
