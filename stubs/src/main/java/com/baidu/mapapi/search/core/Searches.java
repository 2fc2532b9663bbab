// Stand-in for the Baidu search SDK (the search clients' answering): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/** Answers a search on the main thread, after the call that asked, as the search server would. */
public final class Searches {
    private static Handler handler;

    public static synchronized void answer(Runnable answer) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(answer);
    }
}
