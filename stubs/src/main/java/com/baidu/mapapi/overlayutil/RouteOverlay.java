// Stand-in for the Baidu map overlay helpers (the route overlays' common part): keeps a route's markers and adds them to the map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/** A marker at the start and one at the end of a route, with the icons a subclass gives. */
abstract class RouteOverlay<L extends RouteLine> extends OverlayManager {
    private L route;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(L route) {
        this.route = route;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Gives only start and end markers, where the SDK's route overlay also draws the route's line.
     */
    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        if (route != null) {
            add(list, route.getStarting(), getStartMarker());
            add(list, route.getTerminal(), getTerminalMarker());
        }
        return list;
    }

    private static void add(List<OverlayOptions> list, RouteNode node, BitmapDescriptor icon) {
        if (node != null && node.getLocation() != null && icon != null) {
            list.add(new MarkerOptions().position(node.getLocation()).icon(icon).zIndex(10));
        }
    }
}
