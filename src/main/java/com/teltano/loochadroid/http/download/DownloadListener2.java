/*
 * Callbacks for download progress in percent, completion with the local file, and failure.
 */
package com.teltano.loochadroid.http.download;

import java.io.File;

public interface DownloadListener2 {
	public void onProgress(String url, int percent);
	public void onComplete(String url, File file);
	public void onError(String url, Exception e);
}
