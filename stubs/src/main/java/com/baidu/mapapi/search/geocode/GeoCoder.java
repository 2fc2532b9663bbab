// Stand-in for the Baidu search SDK (GeoCoder): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Searches;

/** Turns a point into the places near it; with no server, the answer holds no place. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        // Always answers an empty result left at RESULT_NOT_FOUND, where the SDK asks Baidu's
        // server.
        Searches.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
