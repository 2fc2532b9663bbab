// Stand-in for the Baidu search SDK (PoiResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi = new ArrayList<PoiInfo>();

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
