/*
 * Runs downloads on one minimum-priority background thread that takes the head of a sorted task
 * queue. Callers enqueue a url with a listener or open a stream at an offset; both look up or
 * create the task, reinsert it and wake the thread. The thread runs doWork on the head task, which
 * reads chunks until the task finishes, fails or is no longer the head, and then suspends so the
 * loop can pick the new head. Queue changes synchronize on the thread object, which is also the
 * monitor the worker waits on.
 */
package com.teltano.loochadroid.http.download;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

public class DownloadManager {
	private static final String TAG = DownloadManager.class.getSimpleName();

	private static DownloadManager instance = null;
	/**
	 * Its monitor guards the queue and is the object the worker waits on.
	 */
	private DownloadThread downloader = null;
	private TaskQueue queue = new TaskQueue();
	/**
	 * Listeners here are held weakly and are notified for every task, in addition to each task's
	 * own listeners.
	 */
	private WeakHashMap<DownloadListener2, String> listeners = new WeakHashMap<DownloadListener2, String>();

	/**
	 * Creates the temp directory with a .nomedia marker, so the media scanner skips it, and the
	 * external cache directory before the worker starts.
	 */
	private DownloadManager() {
		ensureDir(LoochaSettings.tmpDir);
		ensureFile(LoochaSettings.tmpDir + ".nomedia");
		ensureDir(LoochaSettings.getExternalCacheDir());
		downloader = new DownloadThread();
		downloader.start();
	}

	/**
	 * A plain file occupying the path is deleted and replaced by a directory.
	 */
	private void ensureDir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		} else if (!f.isDirectory()) {
			f.delete();
			f.mkdirs();
		}
	}

	private void ensureFile(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception e) {
		}
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	/**
	 * Content URIs are read in place; other urls map to a local path. The notify wakes the worker
	 * if it is waiting on an empty queue.
	 */
	public void enqueue(String url, DownloadListener2 listener) {
		String dst = isContentUri(url) ? url : resolveDst(url);
		synchronized (downloader) {
			queue.addTask(url, dst, listener);
			downloader.notify();
		}
	}

	private String resolveDst(String url) {
		// A url that already names an existing local file is used as is. Otherwise it maps to a
		// cache path with every ".high" removed first, so "a.jpg.high" shares the cache entry of
		// "a.jpg".
		String result = fileExists(url) ? url : (url.endsWith(".high")?cachePath(url.replace(".high", "")):cachePath(url));

		return result;
	}

	public String cachePath(String url) {
		return FileUtils.getCacheFilePath(url);
	}

	private boolean fileExists(String url) {
		return new File(url).exists();
	}

	private boolean isContentUri(String url) {
		return url.startsWith("content:");
	}

	private void notifyProgress(String url, int percent) {
		Set<DownloadListener2> tmp;
		synchronized (listeners) {
			tmp = listeners.keySet();
		}

		if (tmp != null) {
			for (DownloadListener2 listener : tmp) {
				listener.onProgress(url, percent);
			}
		}
	}

	/**
	 * Gets or creates the task and opens a stream at pos; this marks the task streaming, which
	 * changes its sort position.
	 */
	public InputStream openStream(String url, long pos) throws Exception {
		String dst = resolveDst(url);
		AppLogger.debug(TAG, "openStream and dst is: ", dst);
		synchronized (downloader) {
			InputStream result = queue.openStream(url, dst, pos);
			downloader.notify();
			return result;
		}
	}

	/**
	 * The task is looked up or created under the monitor, but the remaining-bytes query runs
	 * outside it.
	 */
	public long getLengthFrom(String url, long pos) throws Exception {
		String dst = resolveDst(url);
		DownloadTask task;
		synchronized (downloader) {
			task = queue.getTask(url, dst);
			downloader.notify();
		}
		return task.getLoadedLength(pos);
	}

	/**
	 * Builds a fresh connection only to learn the url's local file; no task is queued.
	 */
	public File getFile(String url) {
		String dst = resolveDst(url);
		HttpManager.DownloadConnection tmp = HttpManager.getInstance().createDownloadConnection(url, dst);
		File result = tmp.getLocalFile();
		return result;
	}

	private class DownloadThread extends Thread {
		public DownloadThread() {
			super("DownloadMgr");
		}

		@Override
		public void run() {
			setPriority(Thread.MIN_PRIORITY);
			for (;;) {
				DownloadTask task;
				synchronized (this) {
					while (queue.size() <= 0)
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					// The task stays in the queue while it works and leaves only when it finishes
					// or fails, so an unfinished task is picked again once it is the head.
					task = (DownloadTask) queue.first();
					assert (task != null);
				}
				task.doWork();
			}
		}
	}

	/**
	 * A raw TreeSet ordered by compareWith. The order depends on the mutable fields streaming and
	 * lastActive, so a task is removed before those fields change and reinserted afterwards;
	 * otherwise the set could no longer find it.
	 */
	private class TaskQueue extends TreeSet {
		@Override
		public boolean add(Object o) {
			return insert((DownloadTask) o);
		}

		public DownloadTask getTask(String url, String dst) {
			return addTask(url, dst, null);
		}

		/**
		 * Adding a listener updates lastActive, so the task is taken out before and reinserted
		 * after.
		 */
		public DownloadTask addTask(String url, String dst, DownloadListener2 listener) {
			DownloadTask task = takeTask(url, dst);
			if (listener != null)
				task.addListener(listener);
			insert(task);
			return task;
		}

		public boolean insert(DownloadTask task) {
			return super.add(task);
		}

		/**
		 * Reinserted in finally, so a failing seek still leaves the task queued.
		 */
		public InputStream openStream(String url, String dst, long pos) throws Exception {
			DownloadTask task = takeTask(url, dst);
			try {
				InputStream result = task.openStreamAt(pos);
				return result;
			} finally {
				insert(task);
			}
		}

		/**
		 * Matches by url alone and removes the match from the set; otherwise it creates a task
		 * that is not yet queued.
		 */
		private DownloadTask takeTask(String url, String dst) {
			DownloadTask task = findByUrl(url);
			if (task != null)
				remove(task);
			else
				task = new DownloadTask(url, dst);
			return task;
		}

		/**
		 * A linear scan, because the set is ordered by priority, not by url.
		 */
		public DownloadTask findByUrl(String url) {
			for (Iterator<DownloadTask> i = iterator(); i.hasNext();) {
				DownloadTask tmp = i.next();
				if (tmp.url.equals(url))
					return tmp;
			}
			return null;
		}

	}

	private void notifyError(String url, Exception e) {
		Set<DownloadListener2> tmp;
		synchronized (listeners) {
			tmp = listeners.keySet();
		}

		if (tmp != null) {
			for (DownloadListener2 listener : tmp) {
				listener.onError(url, e);
			}
		}
	}

	/**
	 * One download. Tasks are ordered with non-streaming ones before streaming ones, then least
	 * recently active first, then by url and path.
	 */
	private class DownloadTask extends LoochaExecutor.RoundRobinTask implements Comparable {
		private boolean streaming = false;
		private boolean contentUri;
		private long lastActive = 0;
		private String url, path;
		private List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
		private HttpManager.DownloadConnection loader;
		private int lastPercent = 0;

		public DownloadTask(String url, String path) {
			contentUri = isContentUri(url);
			this.url = url;
			this.path = path;
			loader = HttpManager.getInstance().createDownloadConnection(url, path);
		}

		public void addListener(DownloadListener2 listener) {
			listeners.add(listener);
			// A higher lastActive moves the task later in the queue order.
			lastActive = System.currentTimeMillis();
		}

		@Override
		public boolean doWork() {
			try {
				if (contentUri) {
					completeLoad();
				} else {
					if (loader == null) {

					}
					AppLogger.debug(TAG, "Start load ", url, " ", (Integer) loader.getProgress(), "%/", loader.getTotalLength()," and openStream is: ",streaming);
					loader.connect();
					long started = System.currentTimeMillis();
					reportProgress();
					// The loop ends once another task is at the head, and the stream is closed so
					// the download can resume later.
					while (isHeadOfQueue(started)) {
						// A false result from readChunk means no more data, so the task completes.
						if (!loader.readChunk()) {
							finishLoad();
							return false;
						} else {
							reportProgress();
							stopStreaming();
						}
					}
					AppLogger.debug(TAG, "Suspend load ", url, " ", (Integer) loader.getProgress(), "%");
					loader.closeStream();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				failLoad(e);
				return false;
			}
		}

		/**
		 * Once a streaming task has no cached data left, it is reinserted as non-streaming, which
		 * sorts it ahead of streaming tasks.
		 */
		private void stopStreaming() {
			if (streaming)
				if (!loader.hasCachedData()) {
					AppLogger.debug(TAG, "Streaming stopped");
					synchronized (downloader) {
						queue.remove(this);
						streaming = false;
						queue.insert(this);
					}
				}
		}

		/**
		 * Content URIs are not downloaded. Each listener must be a StreamDownloadListener and gets
		 * its own stream from the content resolver; the descriptor is closed as soon as the
		 * callback returns.
		 */
		private void completeLoad() {
			releaseLoader();
			AppLogger.debug(TAG, "Complete load ", url);
			try {
				for (DownloadListener2 listener2 : listeners) {
					AssetFileDescriptor fd = AppHelper.getAppContext().getContentResolver().openAssetFileDescriptor(Uri.parse(path), "r");
					try {
						((StreamDownloadListener) listener2).onStream(fd.createInputStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * For the first 10 ms after starting, the task keeps reading without checking the queue,
		 * so it makes some progress before yielding.
		 */
		private boolean isHeadOfQueue(long started) {
			if (System.currentTimeMillis() - started < 10)
				return true;
			synchronized (downloader) {
				return queue.first() == this;
			}
		}

		/**
		 * Listeners are called only when the integer percentage changes.
		 */
		private void reportProgress() {
			int percent = loader.getProgress();
			if (percent != lastPercent) {
				lastPercent = percent;
				for (DownloadListener2 listener2 : listeners)
					listener2.onProgress(url, lastPercent);
				notifyProgress(url, lastPercent);
			}
		}

		/**
		 * Close errors are only logged; listeners still get onComplete with the local path and a
		 * final 100%.
		 */
		private void finishLoad() {
			try {
				AppLogger.debug(TAG, "complete and size is: ", loader.getTotalLength());
				loader.closeStream();
			} catch (Exception e) {
				AppLogger.debug(TAG, "disconnect exception ", e.toString());
			}
			releaseLoader();
			File file = new File(path);
			for (DownloadListener2 listener2 : listeners)
				listener2.onComplete(url, file);
			notifyProgress(url, 100);
		}

		private void failLoad(Exception e) {
			try {
				loader.release();
			} catch (Exception e2) {
				AppLogger.debug(TAG, "abort exception ", e2.toString());
			}
			releaseLoader();

			AppLogger.debug(TAG, "Fail + ", url, " ", e.toString());
			for (DownloadListener2 listener2 : listeners)
				listener2.onError(url, e);
			notifyError(url, e);
		}

		/**
		 * Removes the task from the queue; a later request for the url creates a new task.
		 */
		private void releaseLoader() {
			if (loader != null)
				try {
					loader.closeStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
			synchronized (downloader) {
				queue.remove(this);
			}
			loader = null;
		}

		/**
		 * Built from url and path like equals, though the TreeSet itself relies on compareWith.
		 */
		@Override
		public int hashCode() {
			final int prime = 23;
			int result = HashCodeUtil.combineHash(prime, url);
			result = HashCodeUtil.combineHash(result, path);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DownloadTask other = (DownloadTask) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}

		@Override
		public int compareTo(Object obj) {
			return compareWith((DownloadTask) obj);
		}

		public int compareWith(DownloadTask task) {
			if (streaming && !task.streaming)
				return 1;

			if (!streaming && task.streaming)
				return -1;

			if (lastActive > task.lastActive)
				return 1;

			if (lastActive < task.lastActive)
				return -1;

			int result = url.compareTo(task.url);
			if (result != 0)
				return result;

			result = path.compareTo(task.path);
			if (result != 0)
				return result;

			return 0;
		}

		/**
		 * The streaming flag is set only after the loader has returned a stream at pos, so a
		 * throwing seek leaves it unchanged.
		 */
		public InputStream openStreamAt(long pos) throws Exception {
			InputStream result;

			AppLogger.debug(TAG,"stream and pos is: ",pos);
			
			result = loader.seek(pos);
			
			streaming=true;

			return result;
		}

		public long getLoadedLength(long pos) throws IOException {
			return loader.getRemainingBytes(pos);
		}
	}
}
