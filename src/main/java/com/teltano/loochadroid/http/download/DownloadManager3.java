/*
 * Shares one HTTP download per address among all the callbacks that ask for it. download answers
 * at once from a local or cached file. Otherwise it registers the callback in waiting and, for the
 * first callback only, schedules fetch on a two-thread pool. fetch streams into a .part file,
 * renames it into the cache, and posts progress and the outcome to the main thread, going by the
 * callback list as it stands at that moment.
 */
package com.teltano.loochadroid.http.download;

import android.os.Handler;
import android.os.Looper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into the cache, one worker per file and one download per address however many
 * callbacks wait for it; a local path or a file already cached is handed over at once. The
 * callbacks hear start, progress and the end on the main thread; a removed callback hears
 * nothing more.
 */
public class DownloadManager3 {
	private static final String TAG = DownloadManager3.class.getSimpleName();
	private static DownloadManager3 instance;

	/**
	 * Maps each address to the callbacks still waiting for it. An entry lives from the first
	 * request until its outcome is delivered, which keeps the .part name unique.
	 */
	private final Map<String, List<DownloadCallback<File>>> waiting = new HashMap<String, List<DownloadCallback<File>>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadManager3 getInstance() {
		if (instance == null) {
			instance = new DownloadManager3();
		}
		return instance;
	}

	public void download(final String url, DownloadCallback<File> callback) {
		if (TextUtils.isEmpty(url)) {
			callback.onDownloadFailed(url, new IllegalArgumentException("no address"));
			return;
		}
		// An absolute path to an existing file counts as already downloaded. These early answers
		// run on the caller's thread.
		File local = new File(url);
		if (local.isAbsolute() && local.exists()) {
			callback.onDownloadComplete(url, local);
			return;
		}
		File cached = new File(FileUtils.getCacheFilePath(url));
		if (cached.exists() && cached.length() > 0) {
			callback.onDownloadComplete(url, cached);
			return;
		}
		boolean first;
		synchronized (waiting) {
			List<DownloadCallback<File>> callbacks = waiting.get(url);
			first = callbacks == null;
			if (first) {
				callbacks = new ArrayList<DownloadCallback<File>>();
				waiting.put(url, callbacks);
			}
			callbacks.add(callback);
		}
		// Every callback, whether it starts the fetch or joins one, hears onDownloadStart at once
		// on the caller's thread.
		callback.onDownloadStart(url);
		if (first) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					fetch(url);
				}
			});
		}
	}

	public void remove(DownloadCallback<File> callback) {
		synchronized (waiting) {
			for (List<DownloadCallback<File>> callbacks : waiting.values()) {
				// The address entry stays, possibly empty, until its fetch ends, so a later
				// request joins that fetch instead of starting a second one.
				callbacks.remove(callback);
			}
		}
	}

	private List<DownloadCallback<File>> callbacksOf(String url, boolean done) {
		synchronized (waiting) {
			// When done is true, the entry is removed, so the next download of that address starts
			// fresh. A copy is returned so that callbacks run outside the lock and may call remove
			// or download.
			List<DownloadCallback<File>> callbacks = done ? waiting.remove(url) : waiting.get(url);
			return callbacks == null ? new ArrayList<DownloadCallback<File>>() : new ArrayList<DownloadCallback<File>>(callbacks);
		}
	}

	private void fetch(final String url) {
		File file = new File(FileUtils.getCacheFilePath(url));
		// A fixed .part name works because only one fetch per address runs at a time.
		File part = new File(file.getPath() + ".part");
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(HttpManager.toAbsoluteUrl(url)).openConnection();
			try {
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(60000);
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + code + " for " + url);
				}
				long total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							// Progress is posted only when the whole percent changes: a
							// 2,000,000-byte file posts at most 101 times. An unknown length of -1
							// posts none.
							final int percent = (int) (done * 100 / total);
							if (percent != lastPercent) {
								lastPercent = percent;
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										for (DownloadCallback<File> callback : callbacksOf(url, false)) {
											callback.onProgress(url, percent);
										}
									}
								});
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
			// The cache file that download checks is created only by this rename, after the copy
			// has finished.
			if (!part.renameTo(file)) {
				throw new java.io.IOException("cannot store " + file);
			}
			final File result = file;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadCallback<File> callback : callbacksOf(url, true)) {
						if (!callback.onDownloadComplete(url, result)) {
							AppLogger.debug(TAG, "not taken: ", url);
						}
					}
				}
			});
		} catch (final Exception e) {
			// Any failure, including a non-200 answer or a failed rename, drops the partial file
			// and fails every waiting callback.
			part.delete();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadCallback<File> callback : callbacksOf(url, true)) {
						callback.onDownloadFailed(url, e);
					}
				}
			});
		}
	}
}
