// Stand-in for the Baidu map SDK (UiSettings): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

/** The map's gesture settings; the stand-in has no gestures to set. */
public final class UiSettings {
}
