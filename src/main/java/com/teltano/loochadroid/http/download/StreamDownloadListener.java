/*
 * Adds a callback that receives the opened stream for content URI sources.
 */
package com.teltano.loochadroid.http.download;

import java.io.InputStream;

public interface StreamDownloadListener extends DownloadListener2 {
	public void onStream(InputStream stream);
}
