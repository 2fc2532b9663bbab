// Stand-in for the Baidu location SDK (LocationClient): a device service, so a plain stand-in that reports the
// location a setting gives.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the location kept in the shared preferences file "location_client": "latitude" and
 * "longitude" (decimal degrees, as strings), and optionally "radius", "province", "city" and
 * "address". Without them each report is a failure. Reports arrive on the main thread: one for each
 * requestLocation(), and one every scan span (at least 1000 ms) between start() and stop().
 */
public class LocationClient {
    public static final String PREFS = "location_client";
    /** The type of a fix from the network; a failed report has TYPE_FAILED. */
    private static final int TYPE_NETWORK_FIX = 161;
    private static final int TYPE_FAILED = 62;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (started && option.scanSpan >= 1000) {
                report.run();
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    /**
     * With a scan span under 1000 ms, start() reports nothing here until requestLocation() is
     * called; Baidu's client locates once on start when the span is 0.
     */
    public void start() {
        if (!started) {
            started = true;
            if (option.scanSpan >= 1000) {
                handler.postDelayed(periodic, option.scanSpan);
            }
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
        handler.removeCallbacks(report);
    }

    /**
     * Returns only 0 or 1, with 1 meaning "not started" as in Baidu's client; Baidu's client also
     * returns other codes, such as 2 when no listener is registered and 6 when requests come too
     * quickly.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(report);
        return 0;
    }

    BDLocation readLocation() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            double latitude = Double.parseDouble(prefs.getString("latitude", ""));
            double longitude = Double.parseDouble(prefs.getString("longitude", ""));
            float radius = Float.parseFloat(prefs.getString("radius", "0"));
            boolean address = option.needAddress;
            return new BDLocation(TYPE_NETWORK_FIX, latitude, longitude, radius,
                    address ? prefs.getString("province", null) : null,
                    address ? prefs.getString("city", null) : null,
                    address ? prefs.getString("address", null) : null);
        } catch (NumberFormatException e) {
            return new BDLocation(TYPE_FAILED, 0, 0, 0, null, null, null);
        }
    }
}
