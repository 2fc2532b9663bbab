// Stand-in for the Baidu map SDK (Projection): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Turns points into screen pixels of the map view and back, by the Web Mercator projection at the
 * map's centre and zoom (256 pixels for the whole world at zoom 0).
 */
public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(double latitude, double size) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double x = worldX(latLng.longitude, size) - worldX(status.target.longitude, size) + map.getWidth() / 2.0;
        double y = worldY(latLng.latitude, size) - worldY(status.target.latitude, size) + map.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double x = point.x - map.getWidth() / 2.0 + worldX(status.target.longitude, size);
        double y = point.y - map.getHeight() / 2.0 + worldY(status.target.latitude, size);
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
