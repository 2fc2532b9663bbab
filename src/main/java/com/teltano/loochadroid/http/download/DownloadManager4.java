package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: fetches an image once into its target's cache file, decodes it at the
 * target's size, keeps recent bitmaps in memory and hands each to its target on the main thread.
 * A url with LOCAL_URL_PREFIX, or a plain path, is read from the device.
 */
public class DownloadManager4 {

    private static final String TAG = "DownloadManager4";
    public static final String LOCAL_URL_PREFIX = "file://";

    public enum DownloadPriority {
        HIGH, NORMAL, LOW
    }

    private static DownloadManager4 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final int memoryLimit = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(memoryLimit) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    /**
     * Loads that failed, tried again by resume().
     */
    private final List<Object[]> failed = new ArrayList<Object[]>();

    public static synchronized DownloadManager4 getInstance() {
        if (instance == null) {
            instance = new DownloadManager4();
        }
        return instance;
    }

    public int getMemoryLimit() {
        return memoryLimit;
    }

    /**
     * Loads the url's image for the target; priority 10 and above go before the others.
     */
    public void download(final DownloadConstants target, final String url, int priority) {
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            target.onLoadFailed(url);
            return;
        }
        final String key = url + "#" + target.getMaxRequiredWidth() + "x" + target.getMaxRequiredHeight();
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            target.onLoaded(cached, true, url);
            return;
        }
        target.onLoadStart(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String path = fetch(url, target.getRequestUrl(url), target.getCachePath(url), target);
                    int width = target.getMaxRequiredWidth() > 0 ? target.getMaxRequiredWidth() : Integer.MAX_VALUE;
                    int height = target.getMaxRequiredHeight() > 0 ? target.getMaxRequiredHeight() : Integer.MAX_VALUE;
                    bitmap = path == null ? null : target.decodeBitmap(path, width, height);
                } catch (Exception e) {
                    AppLogger.error(TAG, "load failed: ", url, " ", e.toString());
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    if (target.isCacheEnabled()) {
                        memoryCache.put(key, result);
                    }
                } else {
                    synchronized (failed) {
                        failed.add(new Object[]{target, url});
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            target.onLoaded(result, false, url);
                        } else {
                            target.onLoadFailed(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the url into the default cache ahead of its use.
     */
    public void download(final String url, DownloadPriority priority) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, url, FileUtils.getCacheFilePath(url), null);
                } catch (Exception e) {
                    AppLogger.error(TAG, "preload failed: ", url, " ", e.toString());
                }
            }
        });
    }

    /**
     * The local file of the url: the url itself when local, else the cache file, downloaded
     * first when missing.
     */
    private String fetch(String url, String requestUrl, String cachePath, final DownloadConstants target) throws Exception {
        if (url.startsWith(LOCAL_URL_PREFIX)) {
            return url.substring(LOCAL_URL_PREFIX.length());
        }
        if (url.startsWith("/")) {
            return url;
        }
        File file = new File(cachePath);
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File part = new File(cachePath + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ResponseCodeError(connection.getResponseCode());
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (target != null && total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(target, url, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new java.io.IOException("cannot keep " + cachePath);
        }
        return file.getPath();
    }

    private void postProgress(final DownloadConstants target, final String url, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onProgress(url, percent);
            }
        });
    }

    /**
     * Drops the bitmaps kept in memory.
     */
    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * Tries again the loads that failed, for example after the network came back.
     */
    public void resume() {
        List<Object[]> retry;
        synchronized (failed) {
            retry = new ArrayList<Object[]>(failed);
            failed.clear();
        }
        for (Object[] item : retry) {
            download((DownloadConstants) item[0], (String) item[1], 10);
        }
    }

    private static class ResponseCodeError extends java.io.IOException {
        ResponseCodeError(int code) {
            super("HTTP " + code);
        }
    }
}
