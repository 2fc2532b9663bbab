// Stand-in for the Baidu map SDK (BaiduMap): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: keeps its status (centre and zoom), its overlays in a list and the user's
 * location, and tells its listeners when the status changes. Nothing is drawn.
 */
public class BaiduMap {
    private final MapView view;
    private MapStatus status;
    private float maxZoom = 19f;
    private float minZoom = 3f;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status != null ? status : new MapStatus.Builder().build();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * This UiSettings has no setters, while the SDK's UiSettings turns the map's gestures on and
     * off.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        float zoom = Math.max(minZoom, Math.min(maxZoom, status.zoom));
        status = new MapStatus.Builder().target(status.target).zoom(zoom).build();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        LatLng target = update.target != null ? update.target : old.target;
        float zoom = update.zoom != null ? update.zoom : old.zoom;
        if (update.bounds != null && getWidth() > 0 && getHeight() > 0) {
            zoom = zoomToFit(update.bounds, zoom);
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(old);
        }
        status = new MapStatus.Builder().target(target).zoom(zoom).build();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** The largest zoom at which both corners of the bounds fit in the view. */
    private float zoomToFit(com.baidu.mapapi.model.LatLngBounds bounds, float zoom) {
        MapStatus saved = status;
        status = new MapStatus.Builder().target(bounds.getCenter()).zoom(0).build();
        android.graphics.Point ne = projection.toScreenLocation(bounds.northeast);
        android.graphics.Point sw = projection.toScreenLocation(bounds.southwest);
        status = saved;
        double spanX = Math.max(1, Math.abs(ne.x - sw.x));
        double spanY = Math.max(1, Math.abs(ne.y - sw.y));
        double scale = Math.min(getWidth() / spanX, getHeight() / spanY);
        return (float) Math.floor(Math.log(scale) / Math.log(2));
    }

    /** Moves at once: the stand-in draws nothing to animate. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /**
     * These three setters only keep their values; nothing in the stub reads them or draws a
     * location layer, which the SDK shows on the map when location is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** A tap at a view point: a marker's icon under it gets the marker click, else the map click. */
    void onTap(int x, int y) {
        if (markerClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay instanceof Marker && hits((Marker) overlay, x, y)) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point(x, y)));
        }
    }

    private boolean hits(Marker marker, int x, int y) {
        android.graphics.Point p = projection.toScreenLocation(marker.position);
        int w = 48, h = 48;
        if (marker.icon != null && marker.icon.bitmap != null) {
            w = marker.icon.bitmap.getWidth();
            h = marker.icon.bitmap.getHeight();
        }
        // The icon stands with its bottom centre on the point.
        return x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y;
    }
}
