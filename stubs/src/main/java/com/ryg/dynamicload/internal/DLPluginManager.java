// Stand-in for the dynamic-load plug-in framework (DLPluginManager): loading and running another
// apk's code is a host program, so a plain stand-in that reads the apk and refuses to run it.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ryg.utils.DLUtils;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    private static DLPluginManager instance;
    private final Context context;
    private final Map<String, PackageInfo> loaded = new HashMap<String, PackageInfo>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    /** Reads the plug-in apk's package; an apk that cannot be read is an error. */
    public void loadApk(String apkPath, boolean hasSoLib) {
        PackageInfo info = DLUtils.getPackageInfo(context, apkPath);
        if (info == null) {
            // The library's loadApk returns null here rather than throwing.
            throw new IllegalArgumentException("not a readable apk: " + apkPath);
        }
        loaded.put(info.packageName, info);
    }

    /** Running a plug-in's code needs the plug-in host, which this stand-in is not. */
    public int startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        // The library returns a result code for an unloaded plug-in instead of throwing.
        if (!loaded.containsKey(intent.getPluginPackage())) {
            throw new IllegalStateException("plug-in not loaded: " + intent.getPluginPackage());
        }
        throw new UnsupportedOperationException("plug-in activities cannot be run here");
    }
}
