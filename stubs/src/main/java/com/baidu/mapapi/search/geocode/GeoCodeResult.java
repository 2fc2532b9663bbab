// Stand-in for the Baidu search SDK (GeoCodeResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
