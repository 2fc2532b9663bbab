/*
 * Wraps a single Baidu LocationClient and fans its results out to registered LocationListener
 * callbacks. A locate call first tries to answer from the fix saved by LocationInfo. Otherwise it
 * configures and starts the client, which reports back through onReceiveLocation. There, error
 * codes are retried a limited number of times, and one-shot requests stop the client after the
 * first valid fix. Valid fixes are turned into LocationInfo objects, which are saved and
 * broadcast. The listener set and every notification are guarded by one shared lock.
 */
package com.teltano.loochadroid.utils.location;

import android.util.SparseIntArray;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ObserverSet;

import java.util.Set;

// 百度地图定位
public class LocationManager2 implements BDLocationListener {

    /**
     * Only the three codes listed count as success. SparseIntArray.get returns 0 for an absent
     * key, so any other location type reads as 0 and is handled as an error.
     */
    private static final SparseIntArray errorCodes = new SparseIntArray();

    static {
        errorCodes.put(61, 61);
        errorCodes.put(66, 66);
        errorCodes.put(161, 161);
    }

    /**
     * Created eagerly during class initialization, which also builds the LocationClient from the
     * application instance.
     */
    private static LocationManager2 instance;
    static {
        instance = new LocationManager2();
    }

    private boolean highAccuracy = true;
    private boolean oneShot = false;
    /**
     * Two retries after the first error. Errors arriving with the count at 2, then 1, each trigger
     * a new request; the third error stops the client and notifies listeners.
     */
    private int retryCount = 2;
    private LocationClient client;
    private Set<LocationListener> listeners;
    private static final Object lock = new Object();

    public static LocationManager2 getInstance() {
        return instance;
    }

    private LocationManager2() {
        client = new LocationClient(BaseApplication.getInstance());
    }

    /**
     * 获取监听器的列表, 不能保证线程安全, 需要手动加锁. 
     */
    private Set<LocationListener> getListeners() {
        // Lazily created. Callers must already hold the lock, as addListener, removeListener and
        // the notify methods do.
        if(listeners == null) {
            listeners = new ObserverSet<LocationManager2.LocationListener>();
        }
        return listeners;
    }

    public void addListener(LocationListener listener) {
        synchronized (lock) {
            try {
                Set<LocationListener> listeners = getListeners();
                // Null and already-registered listeners are skipped, so each listener is held
                // once.
                if(listener != null && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            } catch(Exception e) {}
        }
    }

    public void removeListener(LocationListener listener) {
        synchronized (lock) {
            try {
                Set<LocationListener> listeners = getListeners();
                if(listener != null && listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            } catch(Exception e) {}
        }
    }

    public void locate() {
        startLocation(true, false);
    }

    public void locateHighAccuracy() {
        startLocation(true, true);
    }

    public void locateFresh() {
        startLocation(false, true);
    }

    private void startLocation(boolean oneShot, boolean highAccuracy) {
        // Each request resets the retry budget and overwrites the mode flags that
        // onReceiveLocation and createOption read.
        retryCount = 2;
        this.oneShot = oneShot;
        this.highAccuracy = highAccuracy;

        LocationInfo info = LocationInfo.loadSaved();
        // 10 * 60 * 1000 = 600000 ms. A one-shot request with a saved fix younger than that
        // notifies listeners synchronously on the caller's thread and never starts the client.
        // locateFresh always skips this path.
        if(this.oneShot && info != null 
                && System.currentTimeMillis() - info.time < 10 * 60 * 1000)
                // 一次性定位且保存的位置未超过10分钟, 直接使用保存的位置
        {
            notifyLocation(info);
        } else {
            // 正常启动定位
            client.registerLocationListener(this);
            // The option is rebuilt every time because it depends on the highAccuracy flag just
            // set above.
            client.setLocOption(createOption());
            client.start();
            client.requestLocation();
        }
    }

    public void stop() {
        try {
            client.unRegisterLocationListener(this);
            client.stop();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null callback re-requests without spending a retry.
        if(location == null) {
            client.requestLocation();
        } else if(errorCodes.get(location.getLocType()) == 0) {
            int err = location.getLocType();
            AppLogger.debug("BaiduLocationProvider", "onReceiveLocation ===> error code:", err);
            // Post-decrement compares the old value, so with retryCount at 2, two retries happen
            // before giving up.
            if(retryCount-- > 0) {
                client.requestLocation();
            } else {
                stop();
                notifyError(err);
            }
        } else {
            // Stops the client before notifying, so a one-shot request yields at most one fix.
            // Continuous requests keep receiving updates every scan span until stop is called.
            if(oneShot) {
                stop();
            }
            // A fix whose latitude and longitude are both at most 2 is treated as unusable. It
            // stops the client and reports the fix's own locType as the error.
            if(2f >= location.getLatitude() && 2f >= location.getLongitude()) {
                stop();
                notifyError(location.getLocType());
            } else {
                // Building the LocationInfo also saves it, so the next cached one-shot lookup can
                // reuse this fix.
                notifyLocation(new LocationInfo(location));
            }
        }
    }

    private void notifyLocation(LocationInfo location) {
        synchronized (LocationManager2.lock) {
            try {
                // The try wraps the whole loop, so an exception from one listener is swallowed and
                // the remaining listeners are not called for this event.
                for(LocationListener listener : getListeners()) {
                    listener.onLocation(location);
                }
            } catch (Exception e) {}
        }
    }

    private void notifyError(int errorCode) {
        synchronized (LocationManager2.lock) {
            try {
                for(LocationListener listener : getListeners()) {
                    listener.onError(errorCode);
                }
            } catch (Exception e) {}
        }
    }

    private LocationClientOption createOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型, 这里采用的是bd09ll(百度经纬度)
        // Requests a new fix every 5000 ms while the client is running.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true); // 需要获得详细地址
        if(highAccuracy) {
            option.setOpenGps(true);// 需要开启GPS
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式

        } else {
            option.setOpenGps(false);
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 省电模式, 不开启GPS
        }

        return option;
    }

    public interface LocationListener {

        void onLocation(LocationInfo location);

        void onError(int errorCode);
    }
}
