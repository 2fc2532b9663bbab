// Stand-in for the Baidu map SDK (DistanceUtil): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** Distances on the earth's surface, computed for real. */
public class DistanceUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /** The great-circle (haversine) distance between two points, in metres; -1 when one is missing. */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p2.longitude - p1.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
