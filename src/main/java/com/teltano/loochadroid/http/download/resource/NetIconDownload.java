/*
 * Brings a local icon directory in line with a server-side file list, on a background thread. run
 * fetches the list file, deletes local files it does not name, downloads and unzips each named
 * file, and tells the callback once. loadFileList fills pendingFiles, which cleanDirectory and
 * downloadAll then read, so those steps must follow a successful list load.
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.Context;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.ScheduledTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashSet;
import java.util.Set;

public class NetIconDownload implements Runnable, ScheduledTask.Callback {

	private final String fileListName = ".files";
	private final String tag = NetIconDownload.class.getSimpleName();

	/**
	 * Held weakly, so the job does not keep a caller alive; notifyCallback drops it after use, so
	 * onComplete fires at most once.
	 */
	private WeakReference<DownloadListener2> callbackRef;
	private Set<String> pendingFiles = new HashSet<>();
	/**
	 * Static but assigned by each constructor; resolvePath, which IconLoader also calls, points
	 * inside the netres directory only once an instance exists.
	 */
	private static String baseDir;
	private String userDir;

	public NetIconDownload(Context context, DownloadListener2 callback) {
		this.baseDir = context.getDir("netres", 0).getAbsolutePath() + "/";
		this.callbackRef = new WeakReference<DownloadListener2>(callback);
		AppLogger.debug("NetIconDownload", baseDir);
	}

	public NetIconDownload(Context context) {
		this(context, null);
	}

	@Override
	public void run() {
		boolean keepRunning;
		do {
			keepRunning = false;
			try {
				if (loadFileList()) {
					cleanCache();
					downloadAll();
					notifyCallback();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					AppLogger.debug("NetIconDownload", new Object[]{"ConnectException"});
				} else if (e instanceof IOException && e.toString().contains("404")) {
					AppLogger.debug("NetIconDownload", new Object[]{"404"});
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
						ignored.printStackTrace();
					}
					keepRunning = true;
				}
			}
		} while (keepRunning);
	}

	public static String resolvePath(String subPath) {
		return baseDir + subPath;
	}

	private void cleanCache() {
		cleanDirectory("", new File(baseDir));
	}

	private void cleanDirectory(String root, File dir) {
		for (File child : dir.listFiles()) {
			String subPath;
			if (root == null || root.trim().equals("")) {
				subPath = child.getName();
			} else {
				subPath = root + "/" + child.getName();
			}

			if (child.isDirectory()) {
				cleanDirectory(subPath, child);
			} else if (pendingFiles.contains(subPath)
					|| subPath.equals(fileListName)) {
				// listed files and the list itself are kept
			} else {
				AppLogger.debug(tag, "delete ", subPath);
				child.delete();
			}
		}
	}

	private void downloadAll() {
		// Entries that resolve outside baseDir are skipped; this also covers the empty line left
		// by a trailing newline, since "" resolves to baseDir itself.
		for (String subPath : pendingFiles) {
			if (!isWithinBaseDir(subPath)) {
				AppLogger.debug(tag, "skip ", subPath);
				continue;
			}
			boolean downloaded = false;
			String localPath = null;
			// Each file is retried every 20 ms until it succeeds, and a partial file is deleted
			// after each failure. Connection failures and 404s give up on that file only and move
			// on to the next.
			while (!downloaded) {
				try {
					localPath = resolvePath(subPath);
					AppLogger.debug(tag, "download: ", subPath, " => ", localPath);
					HttpManager.getInstance().download(getUserPath(subPath), localPath, false);

					if (FileUtils.getExtension(subPath).equalsIgnoreCase("zip")) {
						FileUtils.unzip(localPath);
					}

					downloaded = true;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						new File(localPath).delete();
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
					if (e instanceof ConnectException
							|| (e instanceof IOException && e.toString().contains("404"))) {
						AppLogger.debug(tag, "give up: ", subPath);
						break;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException ignored) {
						ignored.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths so ".." and links are resolved. "../x" becomes a sibling of baseDir
	 * and fails the prefix test, as does baseDir itself, because the prefix carries a trailing
	 * separator.
	 */
	private boolean isWithinBaseDir(String subPath) {
		try {
			String base = new File(baseDir).getCanonicalPath() + File.separator;
			return new File(resolvePath(subPath)).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes the local list before the fetch when the directory holds one entry, or two entries
	 * with an empty or unlistable subdirectory, that is, when little besides the list is present.
	 */
	private void removeStaleFileList(String listPath) {
		File rootDir = new File(baseDir);
		if (rootDir.isDirectory()) {
			File[] rootChildren = rootDir.listFiles();
			if (rootChildren != null) {
				if (rootChildren.length == 1) {
					new File(listPath).delete();
				} else if (rootChildren.length == 2) {
					File emptyDir = null;
					for (File child : rootChildren) {
						if (child.isDirectory()) {
							File[] dirChildren = child.listFiles();
							if (dirChildren == null || (dirChildren != null && dirChildren.length == 0)) {
								emptyDir = child;
							}
						}
					}
					if (emptyDir != null) {
						new File(listPath).delete();
					}
				}
			}
		}
	}

	private boolean loadFileList() throws Exception {
		boolean success = false;
		String listPath = resolvePath(fileListName);

		removeStaleFileList(listPath);

		File file = new File(listPath);

		// Lines go into a set that survives retries within one run, so repeated attempts merge
		// names rather than duplicate them.
		if (HttpManager.getInstance().download(getUserPath(fileListName), listPath, false)) {
			byte[] buf = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(buf);
			String content = new String(buf);
			String[] list = content.split("\n");
			for (String item : list) {
				pendingFiles.add(item);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Fixed priority of -1; setPriority ignores new values.
	 */
	@Override
	public int getPriority() {
		return -1;
	}

	@Override
	public void setPriority(int value) {
	}

	private String getUserDir() {
		if (userDir == null) {
			userDir = AppConfig.getNetResPath();
		}
		return userDir;
	}

	private String getUserPath(String fileName) {
		return getUserDir() + fileName;
	}

	private void notifyCallback() {
		try {
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onComplete(null, null);
			}
			callbackRef = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
