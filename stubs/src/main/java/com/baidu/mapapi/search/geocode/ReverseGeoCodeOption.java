// Stand-in for the Baidu search SDK (ReverseGeoCodeOption): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
