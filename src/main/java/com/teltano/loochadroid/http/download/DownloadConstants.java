/*
 * Contract between a picture target and DownloadManager4: the manager asks the target for the
 * address to fetch, the cache file and the decode, then reports the load back through it. Every
 * hook except the address, the loaded result and the cache path has a default.
 */
package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;

/**
 * A target that DownloadManager4 loads a picture for: it names the picture, where its file is
 * cached and how to decode it, and hears when the load starts, progresses, ends or fails.
 * ImageSize holds the size suffixes that the image server takes after a picture's address (a
 * size query, which a server without sized copies ignores).
 */
public interface DownloadConstants {

	/**
	 * Each constant's toString is its suffix, so a size can be appended to an address by plain
	 * string concatenation.
	 */
	enum ImageSize {
		SMALL("?size=small"), MIDDLE("?size=middle"), TELTANO_160("?size=160");

		private final String suffix;

		ImageSize(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public String toString() {
			return suffix;
		}
	}

	String getUrl();

	default void setUrl(String url) {
	}

	void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url);

	default void onLoadFailed(String url) {
	}

	/**
	 * DownloadManager4 passes the request address here, after getRequestUrl, so each sized copy
	 * gets its own cache file.
	 */
	String getCachePath(String url);

	default void onLoadStart(String url) {
	}

	default void onProgress(String url, int progress) {
	}

	/**
	 * The address to fetch for url (for example with a size suffix).
	 */
	default String getRequestUrl(String url) {
		return url;
	}

	default int getMaxRequiredWidth() {
		return 0;
	}

	default int getMaxRequiredHeight() {
		return 0;
	}

	/**
	 * Decodes the cached file; a size of 0 or less means no limit.
	 */
	default Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
		// The default decodes the whole file at full size; only targets that override this apply
		// the limits.
		return BitmapLoader.decodeFile(new java.io.File(filePath));
	}

	/**
	 * Returning false makes DownloadManager4 skip its memory cache for this target, both when
	 * looking up and when storing.
	 */
	default boolean isCacheEnabled() {
		return true;
	}

	default void setPictureType(int type) {
	}

	default boolean isFixedSize() {
		return false;
	}

	default boolean isGalleryView() {
		return false;
	}
}
