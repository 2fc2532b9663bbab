// Stand-in for the Baidu map SDK (BaiduMapOptions): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

/** Options a MapView starts with; only the first status is used by the stand-in. */
public final class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }

    /**
     * Ignored here; in Baidu's SDK it shows or hides the zoom buttons.
     */
    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }
}
