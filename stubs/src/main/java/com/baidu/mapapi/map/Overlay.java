// Stand-in for the Baidu map SDK (Overlay): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

/** Something added to a map; the map keeps it in its list until it is removed. */
public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
