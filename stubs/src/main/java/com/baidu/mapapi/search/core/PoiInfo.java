// Stand-in for the Baidu search SDK (PoiInfo): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place found by a search. */
public class PoiInfo {
    public String name;
    public LatLng location;
}
