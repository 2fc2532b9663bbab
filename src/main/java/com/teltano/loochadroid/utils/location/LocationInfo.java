/*
 * Holds one position fix and its address fields, built either from raw coordinates or from a Baidu
 * BDLocation. The BDLocation constructor stamps the current time and immediately persists the fix
 * to local preferences through save. loadSaved reads those preferences back, and LocationManager2
 * uses it to reuse a recent fix. toLatLng converts the fix into a map LatLng.
 */
package com.teltano.loochadroid.utils.location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;

/** 位置信息, 封装百度地图的位置信息对象{@link com.baidu.location.BDLocation}. */
public class LocationInfo implements Serializable {
	public double latitude;
	public double longitude;
	/** 定位结果的错误码, 值为{@link com.baidu.location.BDLocation}的成员常量. */
	public int locType;
	/** 定位精度. */
	public float radius;
	public String province;
	public String city;
	public String addrStr;
	/** 定位时间. */
	public long time;

	public LocationInfo() {
	}

	public LocationInfo(double lat, double lon) {
		this.latitude = lat;
		this.longitude = lon;
	}

	/**
	 * A null location leaves every field at its default and stores nothing; otherwise the time
	 * field holds when this object was built, not a time taken from the SDK.
	 */
	public LocationInfo(BDLocation location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			locType = location.getLocType();
			radius = location.getRadius();
			province = location.getProvince();
			city = location.getCity();
			addrStr = location.getAddrStr();
			time = System.currentTimeMillis();

			// Each non-null construction overwrites the single saved fix, so the most recently
			// built instance is the one loadSaved returns.
			save(this);
		}
	}

	public LatLng toLatLng() {
		return new LatLng(latitude, longitude);
	}

    private static final String PREF_LATITUDE = "location_latitude";
    private static final String PREF_LONGITUDE = "location_longitude";
    private static final String PREF_TYPE = "location_type";
    private static final String PREF_RADIUS = "location_radius";
    private static final String PREF_PROVINCE = "location_province";
    private static final String PREF_CITY = "location_city";
    private static final String PREF_ADDR_STR = "location_addrstr";
    private static final String PREF_TIME = "location_time";

    public static void save(LocationInfo info) {
        BaseApplication application = BaseApplication.getInstance();
        // Coordinates are stored as strings, and loadSaved parses them back to doubles.
        AppHelper.setLocalStringPref(application, PREF_LATITUDE, String.valueOf(info.latitude));
        AppHelper.setLocalStringPref(application, PREF_LONGITUDE, String.valueOf(info.longitude));
        AppHelper.setLocalIntPref(application, PREF_TYPE, info.locType);
        AppHelper.setLocalFloatPref(application, PREF_RADIUS, info.radius);
        AppHelper.setLocalStringPref(application, PREF_PROVINCE, info.province);
        AppHelper.setLocalStringPref(application, PREF_CITY, info.city);
        AppHelper.setLocalStringPref(application, PREF_ADDR_STR, info.addrStr);
        AppHelper.setLocalLongPref(application, PREF_TIME, info.time);
    }

    public static LocationInfo loadSaved() {
        BaseApplication application = BaseApplication.getInstance();
        // A missing or unparsable value falls back to -1, which the check below treats as no saved
        // location.
        double lat = ValueParser.parseDouble(AppHelper.getLocalStringPref(application, PREF_LATITUDE), -1D);
        double lon = ValueParser.parseDouble(AppHelper.getLocalStringPref(application, PREF_LONGITUDE), -1D);
        LocationInfo info = null;

        // Both coordinates must be strictly positive, so a fix with a zero or negative latitude or
        // longitude is never restored and null is returned. For example, a saved lat of 30.5 and
        // lon of -97.7 gives null.
        if(lat > 0 && lon > 0) {
            info = new LocationInfo();
            info.latitude = lat;
            info.longitude = lon;
            info.locType = AppHelper.getLocalIntPref(application, PREF_TYPE);
            info.radius = AppHelper.getFloatPref(application, PREF_RADIUS, 0F);
            info.province = AppHelper.getLocalStringPref(application, PREF_PROVINCE);
            info.city = AppHelper.getLocalStringPref(application, PREF_CITY);
            info.addrStr = AppHelper.getLocalStringPref(application, PREF_ADDR_STR);
            // An absent saved time reads as 0, which makes the fix look very old to age checks
            // such as the ten-minute window in LocationManager2.
            info.time = AppHelper.getLocalLongPref(application, PREF_TIME, 0L);
        }

        return info;
    }
}
