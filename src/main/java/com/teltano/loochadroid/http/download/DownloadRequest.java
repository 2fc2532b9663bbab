/*
 * Forwards every hook it overrides to the wrapped target and keeps only the address for itself, so
 * DownloadManager4 can load a second picture for the same target.
 */
package com.teltano.loochadroid.http.download;

import android.graphics.Bitmap;

/**
 * A second request of a target under its own address (a view's thumbnail beside its full
 * picture): everything but the address is the target's, and the results go to the target with
 * this request's address.
 */
public class DownloadRequest implements DownloadConstants {
	/**
	 * setPictureType, isFixedSize and isGalleryView are not forwarded to this target; they keep
	 * the interface defaults.
	 */
	private final DownloadConstants target;
	private String url;

	public DownloadRequest(DownloadConstants target) {
		this.target = target;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		// The address is stored here only; the target's own address stays as it was.
		this.url = url;
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
		// url is this request's address, as DownloadManager4 passes it, not the target's.
		target.onLoaded(bitmap, isDirectLoad, url);
	}

	@Override
	public void onLoadFailed(String url) {
		target.onLoadFailed(url);
	}

	@Override
	public String getCachePath(String url) {
		return target.getCachePath(url);
	}

	@Override
	public void onLoadStart(String url) {
		target.onLoadStart(url);
	}

	@Override
	public void onProgress(String url, int progress) {
		target.onProgress(url, progress);
	}

	@Override
	public String getRequestUrl(String url) {
		return target.getRequestUrl(url);
	}

	@Override
	public int getMaxRequiredWidth() {
		return target.getMaxRequiredWidth();
	}

	@Override
	public int getMaxRequiredHeight() {
		return target.getMaxRequiredHeight();
	}

	@Override
	public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
		return target.decodeBitmap(filePath, maxWidth, maxHeight);
	}

	@Override
	public boolean isCacheEnabled() {
		return target.isCacheEnabled();
	}
}
