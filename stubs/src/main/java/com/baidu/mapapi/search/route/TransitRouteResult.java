// Stand-in for the Baidu search SDK (TransitRouteResult): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
