/*
 * Loads one image URL through DownloadManager4, keeps the last decoded bitmap and passes it on to
 * an optional listener.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.graphics.Bitmap;

import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

public class BitmapDownloadLoader extends BitmapDownloadTask {
	private String url;
	private OnBitmapLoadListener listener;
	private Bitmap bitmap;
	private boolean active = true;
	
	public synchronized boolean isActive() {
		return active;
	}
	public synchronized void setActive(boolean active) {
		this.active = active;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setListener(OnBitmapLoadListener listener) {
		this.listener = listener;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean cached, String url) {
		this.bitmap = bitmap;
		
		// The bitmap is kept even with no listener set, so getBitmap still returns it.
		if (listener != null) {
			listener.onBitmapLoaded(url, bitmap);
		}
	}
	
	/**
	 * The URL is stored before the download is queued, so getUrl already answers for this request;
	 * the active flag is cleared here and nothing in this class sets it back.
	 */
	public void startLoad(String url) {
		setActive(false);
		this.url = url;
		
		DownloadManager4.getInstance().download(this, url, 10);
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestUrl(String url) {
		return url;
	}

	@Override
	public String getCachePath(String url) {
		return FileUtils.getCacheFilePath(url);
	}
	/**
	 * The target size is ignored; the bitmap is decoded with no limit on width or height.
	 */
	@Override
	public Bitmap decodeBitmap(String path, int targetWidth, int targetHeight) {
		return BitmapUtils.decodeBitmapLimited(path, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public interface OnBitmapLoadListener {
		public void onBitmapLoaded(String url, Bitmap bitmap);
	}
}
