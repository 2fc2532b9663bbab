// Stand-in for the Baidu map SDK (SDKInitializer): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi;

import android.content.Context;

/** Keeps the application context; the stand-in needs no other set-up. */
public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }
}
