// Stand-in for the Baidu search SDK (PoiDetailResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
