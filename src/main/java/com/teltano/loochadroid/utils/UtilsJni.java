/*
 * Picks and caches the device's preferred ABI: the first of SUPPORTED_ABIS, or CPU_ABI when that
 * list is empty. getAbi initializes it on first use.
 */
package com.teltano.loochadroid.utils;

import android.os.Build;

/**
 * The device's native side: which ABI the native libraries are fetched and loaded for.
 */
public class UtilsJni {

    private static String abi;

    public static synchronized void init() {
        if (abi == null) {
            String[] abis = Build.SUPPORTED_ABIS;
            abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        }
    }

    public static String getAbi() {
        init();
        return abi;
    }
}
