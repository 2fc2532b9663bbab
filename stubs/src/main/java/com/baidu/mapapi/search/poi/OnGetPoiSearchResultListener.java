// Stand-in for the Baidu search SDK (OnGetPoiSearchResultListener): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
