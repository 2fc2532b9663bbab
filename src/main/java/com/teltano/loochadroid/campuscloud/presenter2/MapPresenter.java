/*
 * Drives a map view that follows the device location and shows item markers as avatar bubbles,
 * with nearby items merged into one bubble. showItem subscribes to LocationManager2; each fix is
 * posted to a Handler and applied only while the presenter is resumed. That updates the location
 * layer and, depending on centerMode, recenters the map. selectMarker keeps one ClusterMarker per
 * item key in an LRU cache. setVisible projects every cached item with the view's Projection and
 * runs ClusterLoader, which merges items within avatarSize of one another. onClustersLoaded
 * removes the old overlays and refreshes every cluster. Each cluster composes a bitmap,
 * downloading its avatar if needed, and then adds a marker that is recorded for click lookup.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.MapPresenter.SearchListener;
import com.teltano.loochadroid.campuscloud.presenter.MapPresenter.MapStatusListener;
import com.teltano.loochadroid.campuscloud.view.BaiduMapView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.LoaderPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPresenter extends LoaderPresenter<BaiduMapView> implements BaiduMap.OnMarkerClickListener, com.teltano.loochadroid.campuscloud.presenter.MapPresenter<BaiduMapView>, LocationManager2.LocationListener {
    private static final String TAG = MapPresenter.class.getSimpleName();
    /**
     * True only between onResume and onPause; onLocation drops fixes while it is false.
     */
    private boolean resumed;
    /**
     * Read once at first start; setVisible also uses it as the merge distance.
     */
    private int avatarSize;
    /**
     * Maps each overlay this presenter added to its item, so onMarkerClick can find the item. stop
     * removes the overlays, clears the map and sets it to null.
     */
    private Map<Marker, MapMarkerItem> markerItems;
    private BitmapDescriptor cachedIcon;
    private BitmapDescriptor locationIcon;
    public LocationManager2.LocationListener locationListener;//定位结果返回
    public SearchListener markerCallback;
    public MapStatusListener loadCallback;
    private boolean mapVisible = true;
    private int centerMode = 0;
    /**
     * Created lazily by selectMarker. Any entry that is evicted, replaced or removed is released.
     */
    private LruCache<String, ClusterMarker> clusterCache;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.campus_avatar_size);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mapVisible)
            getView().getMapView().onResume();
    }

    @Override
    public void onResume() {
        resumed = true;//标志地图是否显示过
        getView().getMapView().onResume();
        super.onResume();

    }

    @Override
    public void onPause() {
        resumed = false;//标志地图是否显示过
        super.onPause();
        getView().getMapView().onPause();
    }

    @Override
    public void onDestroy() {
        // The callbacks are cleared first so no outside listener is notified during teardown.
        markerCallback = null;
        loadCallback = null;
        locationListener = null;//定位结果返回

        // Stops location updates and unsubscribes this presenter.
        load();

        getView().onShow();

        if (cachedIcon != null)
            cachedIcon.recycle();

        if (locationIcon != null)
            locationIcon.recycle();

        // Evicts all clusters, which releases their icons, and removes every recorded overlay.
        start();

        super.onDestroy();
    }

    @Override
    public void start() {
        if (clusterCache != null)
            clusterCache.evictAll();
        stop();
    }

    @Override
    public void stop() {
        if (markerItems != null) {
            // An exception from one removal is swallowed, so the remaining markers are still
            // removed.
            for (Marker m : markerItems.keySet()) {
                if (m != null)
                    try {
                        m.remove();
                    } catch (Exception ex) {
                    }

            }
            markerItems.clear();
            markerItems = null;
        }
    }

    @Override
    public void showItem(int mode, LocationManager2.LocationListener listener) {
        locationListener = listener;
        centerMode = mode;
        // This presenter receives the fixes itself and forwards them to locationListener from
        // updateLocation.
        LocationManager2.getInstance().addListener(this);

        if (mode == 0)
            LocationManager2.getInstance().locate();
        else
            LocationManager2.getInstance().locate();

    }

    @Override
    public void onLocation(final LocationInfo info) {
        // The update runs on the looper of the thread that called onLocation, after the current
        // callback returns. resumed is checked at run time, not at post time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (resumed)
                    updateLocation(info);
            }
        });
    }

    @Override
    public void onError(int errorCode) {
        // Location is stopped and this presenter unsubscribed before the listener hears of the
        // error.
        load();

        if (locationListener != null)
            locationListener.onError(errorCode);
    }

    @Override
    public void load() {
        LocationManager2.getInstance().stop();
        LocationManager2.getInstance().removeListener(this);
    }

    private void updateLocation(LocationInfo info) {
        // A fix that fails the check skips the map update, but the listener below is still told
        // about it.
        if (isValidLatLng(info.latitude, info.longitude)) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(info.radius)
                    .latitude(info.latitude)
                    .longitude(info.longitude).build();
            getView().setMyLocationData(locData);

            // mode 0 centers the map only on the first fix, -1 never, any other mode on every fix
            if (centerMode != -1) {
                if (centerMode == 0)
                    centerMode = -1;
                // The map recenters at zoom 13.5.
                getView().moveTo(info.latitude, info.longitude, 13.5f);
            }
        }

        if (locationListener != null)
            locationListener.onLocation(info);
    }

    @Override
    public void onResult(SearchListener callback) {
        markerCallback = callback;
    }

    @Override
    public void setStatusListener(MapStatusListener listener) {
        loadCallback = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // An overlay not recorded in markerItems, such as the one added by moveTo, passes null to
        // the callback.
        if (markerItems != null && markerCallback != null)
            markerCallback.onResult(markerItems.get(marker));
        return false;
    }

    @Override
    public void setVisible(boolean shouldChanged) {

        // Nothing can be grouped until selectMarker has created the cache.
        if (clusterCache == null)
            return;

        // snapshot returns a copy, so the background loader works on a fixed set even if the cache
        // changes later.
        Collection<ClusterMarker> items = clusterCache.snapshot().values();
        if (items == null)
            return;

        int distance = avatarSize;
        Projection projection = getView().getProjection();
        // Projecting and clearing earlier merges happen here, before the loader starts, so every
        // regrouping begins from ungrouped items in the current map projection.
        for (ClusterMarker item : items) {
            item.item.project(projection);
            item.item.clearMerged();
        }

        ClusterLoader loader = new ClusterLoader(getContext(), this, items, distance, shouldChanged);
        restartLoader(R.id.id_date, null, loader);
    }

    void onClustersLoaded(Loader<List<ClusterMarker>> loader, List<ClusterMarker> markers, boolean shouldChanged) {

        // Destroying the loader prevents the same cluster list from being delivered again.
        destroyLoader(loader.getId());

        if (shouldChanged)
            getView().beginLeftSwitch();

        if (loadCallback != null)
            loadCallback.onStatusChanged();

        // The old overlays are removed first. Each refresh then adds a fresh marker, so markers
        // are not duplicated.
        stop();
        for (ClusterMarker m : markers) {
            m.refresh();
        }

    }

    @Override
    public void selectMarker(final MapMarkerItem item) {
        // Items without an image URL are ignored and never reach the cache.
        if (item == null || TextUtils.isEmpty(item.getImageUrl()))
            return;

        LatLng position = item.getPosition();
        if (position == null || !isValidLatLng(position.latitude, position.longitude))
            return;

        if (clusterCache == null)
            clusterCache = new LruCache<String, ClusterMarker>(110) {
                @Override
                protected void entryRemoved(boolean evicted, String key, ClusterMarker oldValue, ClusterMarker newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    if (oldValue != null)
                        oldValue.release();
                }
            };

        // An item key seen before updates its existing cluster instead of building a new bitmap
        // setup.
        ClusterMarker m = clusterCache.get(item.getKey());
        if (m == null) {
            try {
                m = new ClusterMarker(MapPresenter.this, item);
                clusterCache.put(item.getKey(), m);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

        } else {
            m.updateItem(item);
        }

    }

    @Override
    public void moveTo(LatLng latLng) {

        // Built once and recycled in onDestroy.
        if (locationIcon == null)
            locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pos);

        try {
            // This overlay is not recorded in markerItems, so stop does not remove it, and
            // clicking it reports null.
            getView().beginLeftSwitch();
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(locationIcon).zIndex(0);
            getView().addOverlay(markerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMarkerOverlay(MapMarkerItem item, BitmapDescriptor icon) {
        // Items that are not visible get no overlay.
        if (!item.isVisible()) {
            return;
        }
        if (markerItems == null)
            markerItems = new HashMap<Marker, MapMarkerItem>();
        try {
            MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition()).icon(icon).zIndex(0);
            Marker overlay = (Marker) getView().addOverlay(markerOptions);
            // Only a non-null Marker is recorded. Any exception from adding the overlay is printed
            // and the item is skipped.
            if (overlay != null)
                markerItems.put(overlay, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the grouping off the calling thread. fitBounds is only carried through, and comes
     * back to onClustersLoaded as shouldChanged.
     */
    private static class ClusterLoader extends AsyncPresenterLoader {

        private Collection<ClusterMarker> items;
        private int clusterDistance;

        private boolean fitBounds;

        public ClusterLoader(Context context, MapPresenter presenter, Collection<ClusterMarker> items, int clusterDistance, boolean fitBounds) {
            super(context, presenter);
            this.items = items;
            this.clusterDistance = clusterDistance;
            this.fitBounds = fitBounds;
        }

        public List<ClusterMarker> computeClusters() {
            List<ClusterMarker> results = new ArrayList<>();
            if (items == null || items.isEmpty())
                return results;

            // Every non-null item is added to the result, whether or not it was merged. For
            // example, with A and B close together and C far away, B merges into A and the result
            // is [A, B, C]. Each item's isVisible then decides in refresh whether it is drawn.
            for (ClusterMarker item : items) {
                if (item != null)
                    results.add(mergeInto(results, item));
            }

            return results;
        }

        private ClusterMarker mergeInto(List<ClusterMarker> sources, ClusterMarker target) {
            for (ClusterMarker source : sources) {
                // Only visible items can absorb others. The loop stops at the first one within
                // clusterDistance, so a target merges into at most one source.
                if (source != null && source.item != null && source.item.isVisible()) {
                    /**
                     * 合并位置相近的位置标示
                     */
                    double distance = source.item.distanceTo(target.item);
                    if (distance < clusterDistance) {
                        source.item.merge(target.item);
                        break;
                    }
                }
            }
            return target;
        }

        public void deliverClusters(Loader<List<ClusterMarker>> loader, List<ClusterMarker> clusters) {
            if (getPresenter() != null)
                ((MapPresenter) getPresenter()).onClustersLoaded(loader, clusters, fitBounds);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            deliverClusters(loader, (List<ClusterMarker>) o);
        }

        @Override
        public Object loadInBackground() {
            return computeClusters();
        }
    }

    /**
     * One avatar bubble for one item key. It composes a bitmap of the popup background, a
     * square-cropped avatar and a count badge, and gets the avatar through DownloadManager4
     * callbacks. The presenter is held weakly, so a cached cluster does not keep it reachable.
     */
    private static class ClusterMarker implements DownloadConstants {

        /**
         * Set by showMarker and cleared by releaseIcon. An icon built while ready is true is shown
         * at once.
         */
        private boolean ready = false;
        private WeakReference<MapPresenter> owner;
        private MapMarkerItem item;
        private NinePatchDrawable background;
        private BitmapDescriptor icon;
        private Rect padding = new Rect();
        private Paint paint;
        private int bitmapWidth;
        private int bitmapHeight;
        private Rect srcRect;
        private Rect avatarRect;
        private int maxWidth;
        private int maxHeight;
        private int avatarSize;
        private int gap;
        private int badgeMargin;

        public ClusterMarker(MapPresenter presenter, MapMarkerItem mark) throws IllegalArgumentException {

            if (mark == null || TextUtils.isEmpty(mark.getKey())) {
                throw new IllegalAccessError("object mark can not be null!");
            }

            this.owner = new WeakReference<MapPresenter>(presenter);

            Resources resources = presenter.getContext().getResources();

            maxWidth = resources.getDimensionPixelSize(R.dimen.image_max_width);
            maxHeight = resources.getDimensionPixelSize(R.dimen.image_max_height);
            avatarSize = resources.getDimensionPixelSize(R.dimen.campus_avatar_size);
            gap = resources.getDimensionPixelSize(R.dimen.padding_extra);
            badgeMargin = resources.getDimensionPixelSize(R.dimen.padding_large);

            background = (NinePatchDrawable) resources.getDrawable(R.drawable.bg_popup_loc);
            background.getPadding(padding);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(StringUtils.dipToPixels(presenter.getContext(), 8));

            // Example: avatarSize 40, nine-patch padding 10 on each side, and gap 4 give a 68 by
            // 64 bitmap, with the avatar at (14,14)-(54,54). The gap is added on the left, right
            // and top only.
            bitmapWidth = avatarSize + padding.left + padding.right + gap * 2;
            bitmapHeight = avatarSize + padding.top + padding.bottom + gap;
            avatarRect = new Rect(padding.left + gap, padding.top + gap, avatarSize + padding.left + gap, avatarSize + padding.top + gap);

            updateItem(mark);
        }

        private Bitmap compose(Bitmap avatar) {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // The background is inset by gap at the top and sides. This leaves the top-right
            // corner free for the badge, which spans (bitmapWidth - badgeMargin, 0) to
            // (bitmapWidth, badgeMargin).
            background.setBounds(gap, gap, bitmapWidth - gap, bitmapHeight);
            background.draw(canvas);

            if (avatar != null)
                canvas.drawBitmap(avatar, srcRect, avatarRect, paint);

            // A badge is drawn only for clusters of more than one item, and only while the
            // presenter is still reachable.
            if (item.getCount() > 1 && getContext() != null) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_circle_corner_right);
                drawable.setBounds(bitmapWidth - badgeMargin, 0, bitmapWidth, badgeMargin);
                drawable.draw(canvas);

                String text = String.valueOf(item.getCount());

                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);

                float height = bounds.height();
                float width = bounds.width();

                // This centres the text in the badge square. bounds.top is negative, so
                // subtracting it moves the baseline down. For example, badgeMargin 16 and text
                // bounds with height 8 and top -8 give y = 4 + 8 = 12. badgeMargin / 2 uses
                // integer division.
                canvas.drawText(text, bitmapWidth - badgeMargin / 2 - width / 2 - 2, (badgeMargin - height) / 2 - bounds.top, paint);
            }

            return bitmap;
        }

        private void releaseIcon() {
            // Clearing ready means a late avatar only builds an icon; the marker waits until
            // refresh calls showMarker again.
            ready = false;
            if (icon != null) {
                icon.recycle();
                icon = null;
            }
        }

        public void release() {
            // After release, item is null, so refresh and applyBitmap do nothing for this cluster.
            if (item != null) {
                item.recycle();
                item = null;
            }
            background.setCallback(null);
            releaseIcon();
        }

        public boolean updateItem(MapMarkerItem mark) {
            // When the incoming item is the same, the current item is kept and false is returned.
            if (mark.isSame(item))
                return false;

            item = mark;
            return true;
        }

        public void refresh() {
            // The old icon is released first, so an invisible item ends up with no icon.
            releaseIcon();
            if (item == null || !item.isVisible())
                return;

            if (TextUtils.isEmpty(item.getImageUrl()))
                applyBitmap(null);
            else
                loadAvatar();

            // The no-URL path has already built its icon, so the marker appears here. After a
            // download, the marker appears when the avatar arrives, because ready is now true.
            showMarker();
        }

        public void showMarker() {
            ready = true;
            if (icon != null && owner != null && owner.get() != null)
                owner.get().addMarkerOverlay(item, icon);
        }

        protected void loadAvatar() {
            DownloadManager4.getInstance().download(this, item.getImageUrl(), 10);
        }

        @Override
        public String getUrl() {
            return item.getImageUrl();
        }

        public Context getContext() {
            return owner != null && owner.get() != null ? owner.get().getContext() : null;
        }

        @Override
        public void onLoaded(Bitmap avatar, boolean fromCache, String path) {
            applyBitmap(avatar);
        }

        private void applyBitmap(Bitmap avatar) {
            if (item == null)
                return;

            // With no bitmap, the item's default avatar resource is used when it has one. If that
            // also yields nothing, no icon is built and no marker is shown.
            if (avatar == null && item.getDefaultAvatar() != 0 && getContext() != null)
                avatar = BitmapFactory.decodeResource(getContext().getResources(), item.getDefaultAvatar());

            if (avatar == null || avatar.isRecycled())
                return;

            int avatarWidth = avatar.getWidth();
            int avatarHeight = avatar.getHeight();

            // Crops the largest centred square. Example: a 200 by 120 avatar gives halfExtra 60
            // and srcRect (40,0)-(160,120).
            int halfExtra = Math.min(avatarWidth / 2, avatarHeight / 2);
            srcRect = new Rect(avatarWidth / 2 - halfExtra, avatarHeight / 2 - halfExtra, avatarWidth / 2 + halfExtra, avatarHeight / 2 + halfExtra);

            icon = BitmapDescriptorFactory.fromBitmap(compose(avatar));
            if (ready)
                showMarker();
        }

        @Override
        public int getMaxRequiredWidth() {
            return maxWidth;
        }

        @Override
        public int getMaxRequiredHeight() {
            return maxHeight;
        }

        @Override
        public void onLoadFailed(String s) {
            // A failed download falls back to the default avatar.
            if (item != null)
                applyBitmap(null);
        }

        @Override
        public void onLoadStart(String s) {

        }

        @Override
        public void onProgress(String s, int i) {

        }

        @Override
        public void setPictureType(int i) {
        }

        @Override
        public boolean isCacheEnabled() {
            return false;
        }

        @Override
        public String getRequestUrl(String url) {
            return url;
        }

        @Override
        public String getCachePath(String url) {
            return FileUtils.getCacheFilePath(url);
        }

        @Override
        public Bitmap decodeBitmap(String path, int width, int height) {
            return BitmapUtils.decodeBitmapLimited(path, width, height);
        }
    }

    /**
     * Bounds are strict, so latitude ±90 and longitude ±180 are rejected. Points where both values
     * are below 2.0 are also rejected. For example, (0.5, 1.0) fails, while (1.0, 120.0) passes.
     */
    public static boolean isValidLatLng(double latitude, double longtitude) {
        return longtitude > -180.0 && longtitude < 180.0 && latitude > -90.0 && latitude < 90.0 && (latitude >= 2.0 || longtitude >= 2.0);
    }
}
