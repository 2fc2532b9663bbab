/*
 * Callback contract for DownloadManager3's file downloads: only completion and failure must be
 * implemented, and the other hooks default to doing nothing.
 */
package com.teltano.loochadroid.http.download;

/**
 * Hears how a DownloadManager3 download goes; the calls come on the main thread.
 */
public interface DownloadCallback<T> {

	/**
	 * The file is downloaded; true when this callback took it.
	 */
	boolean onDownloadComplete(String url, T result);

	/**
	 * DownloadManager3 also calls this at once, on the caller's thread, when it is given an empty
	 * address.
	 */
	void onDownloadFailed(String url, Exception e);

	default void onDownloadStart(String url) {
	}

	default void onProgress(String url, int progress) {
	}

	default void onCancelled(String url) {
	}

	/**
	 * The address this callback waits for.
	 */
	default String getUrl() {
		return null;
	}
}
