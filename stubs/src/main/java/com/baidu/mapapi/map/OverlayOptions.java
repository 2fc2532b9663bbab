// Stand-in for the Baidu map SDK (OverlayOptions): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

/** Describes an overlay before it is added to a map. */
public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
