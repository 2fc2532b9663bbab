package com.teltano.loochadroid.http.download;

/**
 * Hears how a DownloadManager3 download of a file went.
 */
public interface DownloadCallback<T> {

    /**
     * The file is there; the return value tells whether it was used.
     */
    boolean onComplete(String url, T result);

    void onFailed(String url, Exception e);

    default void onStart(String url) {
    }

    default void onProgress(String url, int percent) {
    }

    /**
     * The download was called off before it ended.
     */
    default void onCancelled(String url) {
    }
}
