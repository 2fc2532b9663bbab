// Stand-in for the Baidu search SDK (RouteLine): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.core;

/** A route from its starting node to its terminal node. */
public class RouteLine {
    private RouteNode starting;
    private RouteNode terminal;

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}
