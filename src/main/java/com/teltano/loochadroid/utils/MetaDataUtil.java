/*
 * Reads string values from the manifest meta-data of the current activity or of the application.
 * Each method returns null for an empty key, when the package manager cannot find the component,
 * or when there is no meta-data bundle.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class MetaDataUtil {

    public static String getActivityMetaData(Activity activity, String key) {
        String value = null;
        // A blank key returns null without a lookup.
        if (!StringUtils.isBlank(key)) {
            ActivityInfo info;
            try {
                info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return value;
            }
            if (info != null && info.metaData != null) {
                // Unlike the application variant, a non-string value here comes back as null.
                value = info.metaData.getString(key);
            }
        }
        return value;
    }

    public static String getApplicationMetaData(Context context, String key) {
        String value = null;
        if (!TextUtils.isEmpty(key)) {
            ApplicationInfo info;
            try {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return value;
            }

            if (info != null && info.metaData != null) {
                value = info.metaData.getString(key);
                // Numeric meta-data is stored as an int, so getString returns null and the int is
                // used: a value of 12345 reads back as "12345". A key absent from the bundle also
                // reaches this point and yields "0", because Bundle.getInt defaults to 0.
                if (value == null) {
                    value = String.valueOf(info.metaData.getInt(key));
                }
            }
        }
        return value;
    }
}
