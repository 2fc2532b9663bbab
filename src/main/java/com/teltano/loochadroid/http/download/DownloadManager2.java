package com.teltano.loochadroid.http.download;

import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files that the user asks for into the storage's download folder, keeping a list of
 * them with their status, size, progress and rate. A stopped download keeps its part and goes on
 * from there when resumed or retried. Listeners hear the progress of the downloads they show.
 */
public class DownloadManager2 {
	private static final String TAG = DownloadManager2.class.getSimpleName();
	private static final long NOTIFY_INTERVAL = 500;
	private static DownloadManager2 instance;

	/**
	 * Hears how a download goes, for the addresses it tells as its own.
	 */
	public interface DownloadListener {
		boolean isTaskUrl(String url);

		void onLoadProgress(FileDownload download);

		void onLoadComplete(FileDownload download);
	}

	private final Map<String, FileDownload> downloads = new LinkedHashMap<String, FileDownload>();
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * Where the file of url is stored: the download folder and the last part of the address
	 * (up to any query).
	 */
	public static String getLocalPath(String url) {
		String name = url == null ? "" : url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = String.valueOf(url == null ? 0 : url.hashCode());
		}
		return new File(new File(FileUtils.getStorageRoot(), "download"), name).getAbsolutePath();
	}

	public void addListener(DownloadListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public List<FileDownload> getDownloads() {
		synchronized (downloads) {
			return new ArrayList<FileDownload>(downloads.values());
		}
	}

	/**
	 * Starts downloading url, unless it is being downloaded or already finished.
	 */
	public void enqueue(String url) {
		FileDownload download;
		synchronized (downloads) {
			download = downloads.get(url);
			if (download == null) {
				download = new FileDownload(url);
				downloads.put(url, download);
			} else if (download.status == FileDownload.Status.WAITING || download.status == FileDownload.Status.LOADING
					|| download.status == FileDownload.Status.FINISH) {
				return;
			}
		}
		start(download);
	}

	/**
	 * Stops the download of url; its part stays for a later resume.
	 */
	public void cancel(String url) {
		FileDownload download = find(url);
		if (download != null && (download.status == FileDownload.Status.WAITING || download.status == FileDownload.Status.LOADING)) {
			download.status = FileDownload.Status.PAUSE;
			notifyProgress(download);
		}
	}

	public void resumeDownload(String url) {
		FileDownload download = find(url);
		if (download == null) {
			enqueue(url);
		} else if (download.status == FileDownload.Status.PAUSE || download.status == FileDownload.Status.FAILED
				|| download.status == FileDownload.Status.IDLE) {
			start(download);
		}
	}

	/**
	 * Starts again the failed download stored at localPath.
	 */
	public void retryDownload(String localPath) {
		FileDownload found = null;
		synchronized (downloads) {
			for (FileDownload download : downloads.values()) {
				if (download.localPath != null && download.localPath.equals(localPath)) {
					found = download;
				}
			}
		}
		if (found != null) {
			start(found);
		}
	}

	/**
	 * Stops the download of url, forgets it and deletes its file.
	 */
	public void removeDownload(String url) {
		FileDownload download;
		synchronized (downloads) {
			download = downloads.remove(url);
		}
		if (download != null) {
			download.status = FileDownload.Status.IDLE;
			new File(download.localPath).delete();
		}
	}

	private FileDownload find(String url) {
		synchronized (downloads) {
			return downloads.get(url);
		}
	}

	private void start(final FileDownload download) {
		download.status = FileDownload.Status.WAITING;
		download.failReason = FileDownload.NONE;
		notifyProgress(download);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				load(download);
			}
		});
	}

	private void load(FileDownload download) {
		if (download.status != FileDownload.Status.WAITING) {
			return;
		}
		download.status = FileDownload.Status.LOADING;
		File file = new File(download.localPath);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long from = file.exists() ? file.length() : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(HttpManager.toAbsoluteUrl(download.url)).openConnection();
			try {
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(60000);
				if (from > 0) {
					connection.setRequestProperty("Range", "bytes=" + from + "-");
				}
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					from = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for " + download.url);
				}
				long length = connection.getContentLength();
				download.size = length >= 0 ? from + length : -1;
				download.current = from;
				InputStream in = connection.getInputStream();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				try {
					out.setLength(from);
					out.seek(from);
					byte[] buffer = new byte[8192];
					long lastNotify = System.currentTimeMillis();
					long lastBytes = from;
					int n;
					while (download.status == FileDownload.Status.LOADING && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						download.current += n;
						long now = System.currentTimeMillis();
						if (now - lastNotify >= NOTIFY_INTERVAL) {
							download.rate = (download.current - lastBytes) * 1000 / (now - lastNotify);
							lastNotify = now;
							lastBytes = download.current;
							notifyProgress(download);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			if (download.status == FileDownload.Status.LOADING) {
				download.size = download.current;
				download.rate = 0;
				download.status = FileDownload.Status.FINISH;
				notifyComplete(download);
			}
		} catch (Exception e) {
			AppLogger.debug(TAG, "download failed: ", download.url, " ", e.toString());
			if (download.status == FileDownload.Status.LOADING) {
				download.rate = 0;
				download.status = FileDownload.Status.FAILED;
				if (!FileUtils.isStorageAvailable(true)) {
					download.failReason = FileDownload.FAIL_NO_SPACE_LEFT;
				}
				notifyProgress(download);
			}
		}
	}

	private List<DownloadListener> listenersOf(String url) {
		List<DownloadListener> result = new ArrayList<DownloadListener>();
		synchronized (listeners) {
			for (DownloadListener listener : listeners) {
				if (listener.isTaskUrl(url)) {
					result.add(listener);
				}
			}
		}
		return result;
	}

	private void notifyProgress(FileDownload download) {
		for (DownloadListener listener : listenersOf(download.url)) {
			listener.onLoadProgress(download);
		}
	}

	private void notifyComplete(FileDownload download) {
		for (DownloadListener listener : listenersOf(download.url)) {
			listener.onLoadComplete(download);
		}
	}
}
