// Stand-in for the Baidu map SDK (MapPoi): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

/** A place label on the map; the stand-in draws none, so none is ever clicked. */
public final class MapPoi {
}
