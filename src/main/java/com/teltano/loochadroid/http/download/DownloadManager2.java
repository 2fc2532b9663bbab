/*
 * A single-worker download queue with pause and resume. enqueue records a FileDownload and
 * schedules load on one background thread. cancel sets the entry's status to PAUSE, which the copy
 * loop checks. A later enqueue continues from the bytes already on disk through an HTTP Range
 * request. Every state change is pushed to the listeners; load calls them on the worker thread,
 * and the other methods call them on the caller's thread.
 */
package com.teltano.loochadroid.http.download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files (the download tasks of the app) into the download folder, one at a time. Every
 * download of this run is kept with its state, and the listeners hear of its progress and end. A
 * paused or failed download goes on from the bytes already saved.
 */
public class DownloadManager2 {
	private static final String TAG = DownloadManager2.class.getSimpleName();
	public static final String downloadDir = LoochaSettings.rootDir + "/download/";

	public interface DownloadListener {
		void onLoadProgress(FileDownload download);

		void onLoadComplete(FileDownload download);
	}

	private static DownloadManager2 instance;
	/**
	 * Every download of this run, in the order it was first enqueued, guarded by its own monitor.
	 * Finished entries stay in the list so that enqueue can skip them.
	 */
	private final List<FileDownload> downloads = new ArrayList<FileDownload>();
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * One thread, so queued downloads run strictly one after another.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * The file a url is saved to: its last path segment, without the query, in the download folder.
	 */
	public static String getLocalFilePath(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// An address that ends in a slash leaves no name, so the url's hash code becomes the file
		// name.
		if (name.length() == 0) {
			name = String.valueOf(url.hashCode());
		}
		return downloadDir + name;
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public List<FileDownload> getDownloads() {
		synchronized (downloads) {
			return new ArrayList<FileDownload>(downloads);
		}
	}

	/**
	 * Queues the url unless it is already queued, loading or finished.
	 */
	public void enqueue(String url) {
		FileDownload download;
		synchronized (downloads) {
			download = find(url);
			if (download == null) {
				download = new FileDownload(url);
				downloads.add(download);
			} else if (download.status == FileDownload.Status.WAITING || download.status == FileDownload.Status.LOADING
					|| download.status == FileDownload.Status.FINISH) {
				return;
			}
			// The status is set under the lock before scheduling, because load runs only a
			// download that is still WAITING. A paused, failed or reset entry gets here and is
			// queued again.
			download.status = FileDownload.Status.WAITING;
		}
		notifyProgress(download);
		final FileDownload job = download;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				load(job);
			}
		});
	}

	/**
	 * Stops the download of the url; the saved bytes stay for a resume.
	 */
	public void cancel(String url) {
		FileDownload download;
		synchronized (downloads) {
			download = find(url);
			if (download == null || download.status == FileDownload.Status.FINISH) {
				return;
			}
			// PAUSE stops the worker's copy loop after its current chunk and makes a load that has
			// not started return at once. The partial file stays on disk for enqueue to resume.
			download.status = FileDownload.Status.PAUSE;
		}
		notifyProgress(download);
	}

	public void resumeDownload(String url) {
		enqueue(url);
	}

	/**
	 * Stops the download, forgets it and deletes its file.
	 */
	public void removeDownload(String url) {
		// Cancelling first stops a running load before the entry is forgotten and its file is
		// deleted.
		cancel(url);
		synchronized (downloads) {
			FileDownload download = find(url);
			if (download != null) {
				downloads.remove(download);
			}
		}
		new File(getLocalFilePath(url)).delete();
	}

	/**
	 * Opens the finished, whole file saved at localPath: the package installer for an apk, else a
	 * viewer of its type. A download that did not finish starts again from its first byte.
	 */
	public void retryDownload(String localPath) {
		String url = null;
		synchronized (downloads) {
			for (FileDownload download : downloads) {
				if (localPath != null && localPath.equals(download.localPath)) {
					File file = new File(localPath);
					// A file counts as whole only when its length equals the recorded size; only
					// then is it opened, and nothing is downloaded.
					if (download.status == FileDownload.Status.FINISH && file.isFile() && file.length() == download.size) {
						open(file);
						return;
					}
					url = download.url;
					// Otherwise the entry is reset to IDLE, which enqueue accepts. Deleting the
					// file below makes load start without a Range header.
					download.status = FileDownload.Status.IDLE;
					download.current = 0;
				}
			}
		}
		if (url != null) {
			new File(localPath).delete();
			enqueue(url);
		}
	}

	private static void open(File file) {
		String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// This flag is needed because the activity is started from the application context, which
		// has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApplication.getInstance().startActivity(intent);
	}

	private FileDownload find(String url) {
		for (FileDownload download : downloads) {
			if (download.url != null && download.url.equals(url)) {
				return download;
			}
		}
		return null;
	}

	private void load(FileDownload download) {
		// A download that was paused or removed while it waited in the executor is no longer
		// WAITING, so it is skipped.
		if (download.status != FileDownload.Status.WAITING) {
			return;
		}
		download.status = FileDownload.Status.LOADING;
		File file = new File(download.localPath);
		HttpURLConnection connection = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// The saved bytes set the resume point; for example, 3,000,000 saved bytes send Range:
			// bytes=3000000-.
			long done = file.exists() ? file.length() : 0;
			connection = (HttpURLConnection) new URL(HttpManager.toAbsoluteUrl(download.url)).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			if (code == 416 && done > 0) {
				// The saved bytes already reach the end, so the whole file is asked for again.
				connection.disconnect();
				done = 0;
				connection = (HttpURLConnection) new URL(HttpManager.toAbsoluteUrl(download.url)).openConnection();
				code = connection.getResponseCode();
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				// The server sends the whole file, so it is written from the start.
				done = 0;
			}
			// This check comes after the 206 test, so a 200 or a 206 passes, and any code from 300
			// up fails the download through the catch below.
			if (code >= 300) {
				throw new IOException("download answered " + code);
			}
			long length = connection.getContentLength();
			// Example: 3,000,000 saved bytes plus a 206 of 2,000,000 give a size of 5,000,000. An
			// unknown length gives -1.
			download.size = length < 0 ? -1 : done + length;
			download.current = done;
			notifyProgress(download);

			InputStream in = connection.getInputStream();
			// The stream appends only when resuming. After a full 200 answer, done is 0, so the
			// old partial file is overwritten from its start.
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[8192];
				long start = System.currentTimeMillis();
				long startBytes = done;
				int read;
				// The status is checked before each read, so cancel takes effect after at most one
				// more 8 KB chunk.
				while (download.status == FileDownload.Status.LOADING && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					download.current += read;
					long elapsed = System.currentTimeMillis() - start;
					if (elapsed > 0) {
						// The rate is in bytes per second for this session only: 500,000 bytes in
						// 2,000 ms give 250,000.
						download.rate = (download.current - startBytes) * 1000 / elapsed;
					}
					notifyProgress(download);
				}
			} finally {
				out.close();
				in.close();
			}
			// A loop that ended because of PAUSE skips this block, so only a download read to its
			// end becomes FINISH, with size set to the bytes actually held.
			if (download.status == FileDownload.Status.LOADING) {
				download.size = download.current;
				download.status = FileDownload.Status.FINISH;
				for (DownloadListener listener : listeners) {
					listener.onLoadComplete(download);
				}
			}
		} catch (IOException e) {
			AppLogger.error(TAG, e);
			download.status = FileDownload.Status.FAILED;
			// Zero usable space in the folder marks the failure as a full disk; any other error
			// keeps the failReason the entry already had.
			if (file.getParentFile() != null && file.getParentFile().getUsableSpace() == 0) {
				download.failReason = FileDownload.FAIL_NO_SPACE_LEFT;
			}
			notifyProgress(download);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyProgress(FileDownload download) {
		for (DownloadListener listener : listeners) {
			listener.onLoadProgress(download);
		}
	}
}
