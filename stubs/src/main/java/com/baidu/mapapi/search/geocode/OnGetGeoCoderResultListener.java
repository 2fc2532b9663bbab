// Stand-in for the Baidu search SDK (OnGetGeoCoderResultListener): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
