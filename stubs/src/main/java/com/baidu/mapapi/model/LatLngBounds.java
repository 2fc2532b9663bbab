// Stand-in for the Baidu map SDK (LatLngBounds): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.model;

/** The smallest box holding the points that were included. */
public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2,
                (northeast.longitude + southwest.longitude) / 2);
    }

    public static class Builder {
        private double north = -90, south = 90, east = -180, west = 180;
        private boolean empty = true;

        public Builder include(LatLng point) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
            empty = false;
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no point included");
            }
            return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
