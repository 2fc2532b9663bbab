// Stand-in for the Baidu location SDK (BDLocationListener): a device service, so a plain stand-in that reports the
// location a setting gives.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
