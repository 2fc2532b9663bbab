// Stand-in for the Baidu location SDK (BDLocation): a device service, so a plain stand-in that reports the
// location a setting gives.
package com.baidu.location;

/** One location result: a fix, or only its type when locating failed. */
public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String province;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, float radius, String province, String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
