// Stand-in for the Baidu search SDK (RouteNode): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** One end of a route. */
public class RouteNode {
    private final LatLng location;

    public RouteNode(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
