/*
 * Loads cover photos with one placeholder used for both loading and failure. Every load caps the
 * decode size at 454x319 px. Files under the photo cache directory go through the limited decoder
 * and other paths through the scaled decoder. Only the first load start in each view reaches the
 * parent's handling.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;

public class CoverLoadableImageView extends LoadableImageView implements DownloadConstants {
	public CoverLoadableImageView(Context context) {
		super(context);
	}

	public CoverLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getDefaultImage() {
		return R.drawable.image_cover_big_5;
	}

	@Override
	protected int getBrokenImage() {
		return R.drawable.image_cover_big_5;
	}

	@Override
	public Bitmap decodeBitmap(String localPath, int maxWith, int maxHeight) {
		AppLogger.debug(getClass().getSimpleName(), "localPath is ", localPath, " maxWith is ", maxWith, " maxHeight is ", maxHeight);
		// localPath must be non-null here, otherwise startsWith throws.
		if (localPath.startsWith(LoochaSettings.photoCacheDir)) {
			return BitmapUtils.decodeBitmapLimited(localPath, maxWith, maxHeight);
		} else {
			return BitmapUtils.decodeScaledBitmap(localPath, maxWith, maxHeight);
		}
	}

	@Override
	public void loadImage(String localPath) {
		// Reset on every load, so these limits override any set earlier.
		setMaxRequiredWidth(454);
		setMaxRequiredHeight(319);
		super.loadImage(localPath);
	}

	/**
	 * Per instance, so each view passes only its first load start to the parent.
	 */
	private boolean firstLoad = true;

	@Override
	public void onLoadStart(String url) {
		if (firstLoad) {
			firstLoad = false;
			super.onLoadStart(url);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
		super.onLoaded(bitmap, isDirectLoad, url);
	}

}
