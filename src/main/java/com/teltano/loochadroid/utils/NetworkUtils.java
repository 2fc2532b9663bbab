/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and
 * finds a local IPv4 address from the device's own interfaces.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's connectivity, as the system's ConnectivityManager reports it.
 */
public class NetworkUtils {

    /**
     * A null context or a missing system service both give null, which every caller below treats
     * as no network.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Both type checks look only at the active network, so while Wi-Fi is active
        // isMobileDataConnected is false even if mobile data is also on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The first IPv4 address of this device that is not the loopback, or "" when there is none.
     */
    public static String getWanIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, and the first
            // match wins; since they are the device's own interfaces, on a private network this is
            // that network's address. If getNetworkInterfaces returns null, Collections.list
            // throws and the catch leads to "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("NetworkUtils", e.toString());
        }
        return "";
    }
}
