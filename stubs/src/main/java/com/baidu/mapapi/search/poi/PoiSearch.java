// Stand-in for the Baidu search SDK (PoiSearch): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Searches;

/** Searches places near a point; with no server, the answer holds no place. */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        // Always answers an empty result left at RESULT_NOT_FOUND, where the SDK asks Baidu's
        // server.
        Searches.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
