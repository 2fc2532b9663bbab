/*
 * Turns a file on disk into a Bitmap for the download targets, giving null instead of throwing.
 */
package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes picture files; null when the file is missing or is no picture.
 */
public class BitmapLoader {

	public static Bitmap decodeFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			// When a decode runs out of memory, DownloadManager4's picture cache is emptied so
			// later decodes have room, and this decode yields null.
			DownloadManager4.getInstance().clearMemoryCache();
			return null;
		}
	}
}
