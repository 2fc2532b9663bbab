/*
 * Supplies item icon drawables from a memory cache or from files under the network resource
 * directory. When an icon is not yet on disk, it starts a background NetIconDownload and hands
 * back a placeholder. The caller's listener is registered on a relay, so only one download job
 * runs at a time and everyone who asked while it ran hears onComplete when it ends. Also rewrites
 * goods tags in text so each carries its item's source path.
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.DisplayMetrics;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import java.lang.ref.WeakReference;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.DownloadListenerAdapter;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.cache.SoftValueCache;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconLoader {

    private static final String TAG = IconLoader.class.getSimpleName();

    /**
     * Keyed by the uri argument; the key argument of the loaders is only used in log lines.
     */
    private static DrawableCache memoryCache = new DrawableCache(1000);

    /**
     * Guarded by the IconLoader class lock in loadIcon; a finished or absent future means a new
     * job may be started.
     */
    private static Future<?> loadingTask = null;
    private static ListenerRelay currentRelay;

    private static class DrawableCache extends SoftValueCache<String, Drawable> {

        public DrawableCache(int capacity) {
            super(capacity);
        }

        @Override
        protected void onEvicted(Drawable value) {
            // try to recycle bitmap to release memory
            if (value instanceof BitmapDrawable) {
                // Recycling frees the pixel memory at once, so a drawable handed out earlier and
                // evicted since can no longer be drawn.
                Bitmap bmp = ((BitmapDrawable) value).getBitmap();
                bmp.recycle();
            }
            super.onEvicted(value);
        }
    }

    /**
     * @param uri local path
     */
    public static Drawable getIcon(String key, String uri) {
        return loadIcon(key, uri, null);
    }

    /**
     * @param uri      local path
     */
    public static Drawable loadIcon(String key, String uri, DownloadListener2 callback) {

        Drawable ret = null;
        // A null uri returns null without a placeholder; an empty uri falls through to the
        // placeholder path and may start a download.
        if (uri == null) {
            return null;
        }
        synchronized (IconLoader.class) {
            try {
                ret = loadCachedDrawable(key, uri);
                if (ret == null) {
                    // If a job is still running, the callback joins its relay instead of starting
                    // another. The relay holds callbacks weakly, so a caller must keep its own
                    // reference to be notified.
                    if (loadingTask == null || loadingTask.isDone()) {
                        currentRelay = new ListenerRelay(callback);
                        loadingTask = LoochaExecutor.getInstance().submit(new NetIconDownload(BaseApplication.getInstance(), currentRelay));
                    } else if (currentRelay != null) {
                        currentRelay.addListener(callback);
                    }
                    // The placeholder comes back at once; the caller learns of the real icon only
                    // through onComplete and must call again to get it.
                    ret = getPlaceholder(key, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Collects weakly held listeners for one download job and calls each live one once on
     * completion, with the null name and file NetIconDownload passes. It then nulls its set, so
     * addListener on a finished relay does nothing.
     */
    private static class ListenerRelay extends DownloadListenerAdapter {

        private Set<WeakReference<DownloadListener2>> listeners = new HashSet<WeakReference<DownloadListener2>>();

        public ListenerRelay(DownloadListener2 callback) {
            listeners.add(new WeakReference<DownloadListener2>(callback));
        }

        private void addListener(DownloadListener2 callback) {
            if (listeners != null) {
                listeners.add(new WeakReference<DownloadListener2>(callback));
            }
        }

        @Override
        public void onComplete(String name, File file) {
            for (WeakReference<DownloadListener2> listener : listeners) {
                if (listener.get() != null) {
                    listener.get().onComplete(name, file);
                }
            }
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * @param uri local path
     */
    static Drawable loadCachedDrawable(String key, String uri) throws Exception {
        Drawable ret = null;

        if ("".equals(uri)) {
            return ret;
        }

        // Disk reads happen while loadIcon holds the class lock.
        ret = memoryCache.get(uri);
        if (ret == null) {
            AppLogger.debug(TAG, "-", key);
            InputStream in = null;

            // The uri is a path relative to NetIconDownload's base directory.
            String bggroup = NetIconDownload.resolvePath(uri);

            File file = new File(bggroup);
            if (file.exists()) {
                in = new FileInputStream(file);
                ret = decodeDrawable(in, key, null);
                in.close();
            }

            // DrawableContainer results are left out of the cache; every other decoded drawable is
            // cached under the uri.
            if (ret != null && !(ret instanceof DrawableContainer)) {
                memoryCache.put(uri, ret);
            }
        }
        return ret;
    }

    private static Resources getResources2() {
        return AppHelper.getAppContext().getResources();
    }

    private static Drawable getPlaceholder(String key, String url) {
        if (key != null) {
            AppLogger.debug(TAG, "+", key);
        }
        return getResources2().getDrawable(R.drawable.ic_props_item);
    }

    private static Drawable decodeDrawable(InputStream is, String uri, BitmapFactory.Options opt) {

        Drawable ret = null;

        if (is != null) {
            Rect outPadding = new Rect();
            Bitmap bm = null;
            BitmapFactory.Options options = (opt != null) ? opt : new BitmapFactory.Options();

            // Files are treated as high-density (240 dpi) art and scaled to the screen: on a 480
            // dpi screen a 48 px bitmap decodes to 96 px.
            options.inTargetDensity = getResources2().getDisplayMetrics().densityDpi;
            options.inDensity = DisplayMetrics.DENSITY_HIGH;

            bm = BitmapFactory.decodeStream(is, outPadding, options);

            // A stream that is not a decodable image yields null, so loadIcon falls back to the
            // placeholder.
            if (bm != null) {
                ret = new BitmapDrawable(getResources2(), bm);
            }
        }

        return ret;
    }

    /**
     * 给商品标签打上地址
     */
    public static String replaceGoodsTags(String text, Set<GoodsItem> set) {

        // Blank text, or a null or empty set, returns the text untouched, without stripping
        // sources.
        if (!StringUtils.isBlank(text) && set != null && !set.isEmpty()) {
            // Sources are stripped first so each tag is rewritten from its bare form: with goods
            // Rose/new.png, "[:Rose:old.png]" becomes "[:Rose]" and then "[:Rose:new.png]". Tags
            // with no matching goods entry stay bare.
            String fix = stripGoodsSrc(text);

            for (GoodsItem goods : set) {
                if (goods != null && !StringUtils.isBlank(goods.name) && !StringUtils.isBlank(goods.src)) {
                    // [:商品名]
                    StringBuilder partialKey = new StringBuilder("[:");
                    partialKey.append(goods.name);
                    // [:商品名:地址]
                    StringBuilder completeKey = new StringBuilder(partialKey.toString());
                    completeKey.append(":").append(goods.src).append("]");
                    // [:商品名]
                    partialKey.append("]");
                    fix = fix.replace(partialKey.toString(), completeKey.toString());
                }
            }

            return fix;
        }
        return text;
    }

    @Deprecated
    public static String passThrough(String text) {
        return text;
    }

    public static String stripGoodsSrc(String text) {
        // The character classes exclude ':', '|', '^' and ']', so a tag or source containing any
        // of them does not match and keeps its form.
        String pattern = "\\[:([^:|^\\]]+):([^\\]|^:]+)\\]"; // [:tag:src]
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        return m.replaceAll("[:$1]");// keep tag only
    }
}
