package com.teltano.loochadroid.http.download;

/**
 * A file wanted by some job, known by its url: DownloadManager3 fetches it into the cache and
 * hands over the file, or the error that stopped it.
 */
public abstract class FileDownloadTask2<T> implements DownloadCallback<T> {

    public abstract String getUrl();
}
