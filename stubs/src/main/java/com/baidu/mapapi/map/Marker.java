// Stand-in for the Baidu map SDK (Marker): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker at a point, with its icon. */
public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;

    public LatLng getPosition() {
        return position;
    }
}
