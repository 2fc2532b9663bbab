/*
 * Gives every DownloadListener2 event an empty body, so a subclass overrides only the events it
 * handles and the rest are ignored.
 */
package com.teltano.loochadroid.http.download;

import java.io.File;

/**
 * A DownloadListener2 whose callbacks do nothing, for listeners that need only some of them.
 */
public class DownloadListenerAdapter implements DownloadListener2 {
	@Override
	public void onProgress(String url, int percent) {
	}

	@Override
	public void onComplete(String url, File file) {
	}

	@Override
	public void onError(String url, Exception e) {
	}
}
