/*
 * Turns download callbacks into a blocking wait: awaitFile returns once onComplete or onError sets
 * finished, giving the file, or null after an error.
 */
package com.teltano.loochadroid.http.download;

import java.io.File;

public class BlockingFileListener extends DownloadListenerAdapter {
	private boolean finished;
	private File file = null;

	@Override
	public void onComplete(String url, File file) {
		synchronized (this) {
			finished = true;
			this.file = file;
			notify();
		}
	}

	@Override
	public void onError(String url, Exception e) {
		synchronized (this) {
			finished = true;
			notify();
		}
	}

	public File awaitFile() throws Exception {
		synchronized (this) {
			// Looping on the flag handles spurious wakeups and a callback that fired before
			// awaitFile was called.
			while (!finished)
				wait();
			return file;
		}
	}
}
