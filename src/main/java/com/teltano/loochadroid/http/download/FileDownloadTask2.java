package com.teltano.loochadroid.http.download;

/**
 * A download callback kept as an object of its own (a holder, a player, a share step).
 */
public abstract class FileDownloadTask2<T> implements DownloadCallback<T> {
}
