/*
 * A picture loader with a memory cache keyed by request address. download returns a cached Bitmap
 * synchronously; otherwise it queues a Request on a three-thread pool whose queue orders by
 * priority, then by arrival. A Request gets a file through fetch (a local path, the cache file or
 * HTTP), has the target decode it, caches the result and posts the outcome to the main thread.
 * Requests that meet an unknown host or a refused connection wait in waiting until resume
 * resubmits them.
 */
package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.teltano.loochadroid.http.HttpManager;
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
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads pictures for download targets: from the memory cache at once, else on a worker from the
 * cached file or, failing that, from the server into the cache file, then decoded. Callbacks run
 * on the main thread. Requests of higher priority run first; a request that fails while offline
 * waits for resume().
 */
public class DownloadManager4 {
	private static final String TAG = DownloadManager4.class.getSimpleName();

	/**
	 * An address that holds this prefix names a local file.
	 */
	public static final String LOCAL_URL_PREFIX = "file://";

	public enum DownloadPriority {
		LOW(0), NORMAL(5), HIGH(10);

		private final int value;

		DownloadPriority(int value) {
			this.value = value;
		}
	}

	private static DownloadManager4 instance;

	/**
	 * An eighth of the heap, in bytes: a 256 MB heap allows 32 MB of pictures.
	 */
	private final int memoryLimit = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(memoryLimit) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// The cost of a picture is its byte size: a 1000×1000 picture with 4,000-byte rows
			// costs 4,000,000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Core and maximum sizes are both 3, so at most three requests run at once and the rest wait
	 * in the priority queue, which needs Comparable tasks.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicLong sequence = new AtomicLong();
	/**
	 * Requests that failed on an unknown host or a refused connection, held until resume; guarded
	 * by its own monitor.
	 */
	private final List<Request> waiting = new ArrayList<Request>();

	public static synchronized DownloadManager4 getInstance() {
		if (instance == null) {
			instance = new DownloadManager4();
		}
		return instance;
	}

	/**
	 * Loads the picture at url for the target; a blank url fails at once (reported as "", since
	 * targets such as WaterFallCell's loaders compare the failed url with theirs).
	 */
	public void download(final DownloadConstants target, final String url, int priority) {
		if (target == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			target.onLoadFailed("");
			return;
		}
		String requestUrl = target.getRequestUrl(url);
		// The cache key is the request address, so each size suffix of a picture is cached
		// separately. isDirectLoad true marks a synchronous hit.
		Bitmap cached = target.isCacheEnabled() ? memoryCache.get(requestUrl) : null;
		if (cached != null) {
			target.onLoaded(cached, true, url);
			return;
		}
		// onLoadStart is called only when a worker will load the picture, never on a memory hit.
		target.onLoadStart(url);
		executor.execute(new Request(target, url, requestUrl, priority));
	}

	/**
	 * Fetches the file at url into the cache without decoding it.
	 */
	public void download(String url, DownloadPriority priority) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A null target makes the Request stop after fetch: the file lands in FileUtils's cache
		// path, and nothing is decoded or reported.
		executor.execute(new Request(null, url, url, priority.value));
	}

	/**
	 * Runs again the requests that failed while offline.
	 */
	public void resume() {
		List<Request> retry;
		synchronized (waiting) {
			// The list is copied and cleared under the lock, so a request that fails offline again
			// is added afresh.
			retry = new ArrayList<Request>(waiting);
			waiting.clear();
		}
		for (Request request : retry) {
			// again builds a new Request with a new order number, so a retried request sorts after
			// older ones of the same priority.
			executor.execute(request.again());
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public int getMemoryLimit() {
		return memoryLimit;
	}

	private File fetch(String requestUrl, String cachePath) throws Exception {
		if (requestUrl.startsWith(LOCAL_URL_PREFIX)) {
			return new File(requestUrl.substring(LOCAL_URL_PREFIX.length()));
		}
		File local = new File(requestUrl);
		if (local.isAbsolute() && local.exists()) {
			return local;
		}
		File file = new File(cachePath);
		if (file.exists() && file.length() > 0) {
			return file;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File part;
		HttpURLConnection connection = (HttpURLConnection) new URL(HttpManager.toAbsoluteUrl(requestUrl)).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + requestUrl);
			}
			// A part file of its own: two loads of one picture at once each store it whole.
			part = File.createTempFile(file.getName(), ".part", parent);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new java.io.IOException("cannot store " + cachePath);
		}
		return file;
	}

	private class Request implements Runnable, Comparable<Request> {
		private final DownloadConstants target;
		private final String url;
		private final String requestUrl;
		private final int priority;
		/**
		 * Taken at construction, so it records the submission order used to break ties in
		 * compareTo.
		 */
		private final long order = sequence.incrementAndGet();

		Request(DownloadConstants target, String url, String requestUrl, int priority) {
			this.target = target;
			this.url = url;
			this.requestUrl = requestUrl;
			this.priority = priority;
		}

		Request again() {
			return new Request(target, url, requestUrl, priority);
		}

		@Override
		public int compareTo(Request other) {
			if (priority != other.priority) {
				// Higher priority sorts first, so HIGH (10) runs before NORMAL (5); equal
				// priorities run oldest first.
				return priority > other.priority ? -1 : 1;
			}
			return order < other.order ? -1 : (order == other.order ? 0 : 1);
		}

		@Override
		public void run() {
			String cachePath = target != null ? target.getCachePath(requestUrl) : FileUtils.getCacheFilePath(requestUrl);
			Bitmap bitmap = null;
			try {
				File file = fetch(requestUrl, cachePath);
				if (target == null) {
					return;
				}
				bitmap = target.decodeBitmap(file.getAbsolutePath(), target.getMaxRequiredWidth(), target.getMaxRequiredHeight());
			} catch (java.net.UnknownHostException | java.net.ConnectException e) {
				// An offline failure queues this request for resume but still falls through, so
				// the target hears onLoadFailed now and may hear onLoaded later.
				synchronized (waiting) {
					waiting.add(this);
				}
				AppLogger.debug(TAG, "offline, waits: ", requestUrl);
			} catch (Exception e) {
				AppLogger.debug(TAG, "load failed: ", requestUrl, " ", e.toString());
			}
			// A prefetch with no target stops here once its file is cached or its failure is
			// logged.
			if (target == null) {
				return;
			}
			final Bitmap result = bitmap;
			// The picture is stored before the main-thread callback, so any later download of the
			// same address finds it.
			if (result != null && target.isCacheEnabled()) {
				memoryCache.put(requestUrl, result);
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
	}
}
