// Stand-in for the Baidu location SDK (LocationClientOption): a device service, so a plain stand-in that reports the
// location a setting gives.
package com.baidu.location;

/** How a LocationClient locates; the stand-in uses the scan span only. */
public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving
    }

    /**
     * Ignored here; Baidu's client converts its results to the coordinate type that is set.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode mode) {
    }
}
