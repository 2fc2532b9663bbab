/*
 * Gathers device details: a hashed fingerprint, the SIM number, the device and subscriber ids, the
 * CPU family and a readable environment string. Each telephony read is guarded so that a missing
 * service or permission gives null, not a crash.
 */
package com.teltano.loochadroid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import hash.util.HashUtils;

import java.io.IOException;

/**
 * What the app tells the server about this device.
 */
public class DeviceInfo {

    /**
     * A stable id of this device (the hex MD5 of its Android id and model).
     */
    public static String getDeviceFingerprint(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // getBytes uses the platform default charset. If the hash helper throws, the raw
            // Android id is returned, so the result is not always hex.
            return HashUtils.encodeHex((androidId + "_" + Build.MODEL).getBytes(), 16);
        } catch (IOException e) {
            return androidId;
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM's phone number, or null when it is unknown or may not be read.
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            // Null when the device has no telephony service. getLine1Number itself may also return
            // null or an empty string.
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    private static String[] getDeviceIds(Context context) {
        try {
            TelephonyManager tm = getTelephony(context);
            if (tm != null) {
                // Both reads share one try, so a SecurityException on either gives the two-null
                // array below.
                return new String[]{tm.getDeviceId(), tm.getSubscriberId()};
            }
        } catch (SecurityException e) {
            AppLogger.debug("DeviceInfo", "device ids not readable");
        }
        return new String[]{null, null};
    }

    /**
     * Whether both the device id and the SIM's subscriber id can be read.
     */
    public static boolean hasDeviceIds(Context context) {
        String[] ids = getDeviceIds(context);
        return !StringUtils.isBlank(ids[0]) && !StringUtils.isBlank(ids[1]);
    }

    public static String getDeviceAndSubscriberId(Context context) {
        String[] ids = getDeviceIds(context);
        // Concatenation writes a null id as the text "null", so unreadable ids give "null_null".
        return ids[0] + "_" + ids[1];
    }

    public static boolean isArmCpu() {
        // Any ARM ABI matches, such as armeabi-v7a or arm64-v8a; an x86-only device gives false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device, system and app version, for example "Google Pixel; Android 14; 5.2.0".
     */
    public static String getDeviceEnv(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; "
                + AppHelper.getVersionName(context);
    }
}
