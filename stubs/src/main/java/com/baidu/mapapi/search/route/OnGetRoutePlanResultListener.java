// Stand-in for the Baidu search SDK (OnGetRoutePlanResultListener): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
