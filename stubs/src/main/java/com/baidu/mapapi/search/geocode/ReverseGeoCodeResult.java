// Stand-in for the Baidu search SDK (ReverseGeoCodeResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The places near a point. */
public class ReverseGeoCodeResult extends SearchResult {
    private final List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
