/*
 * An avatar view that tilts its placeholder and downloaded images by 6 degrees unless
 * setNeedRotate(false) is called, and appends DownloadConstants.ImageSize.SMALL to the http URLs
 * it requests.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.download.DownloadConstants;

public class UserAvatarRotateLoadableImageView extends LoadableImageView{
	boolean needRotate = true;

	public UserAvatarRotateLoadableImageView(Context context) {
		super(context);
	}
	
	public UserAvatarRotateLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setNeedRotate(boolean need){
		needRotate = need;
	}
	
	/**
	 * Copies the whole resource image through the rotation matrix with filtering; the copy takes
	 * the bounding box of the tilted image, so it is slightly larger than the original.
	 */
	private Bitmap loadRotatedBitmap(int resid) {
		Bitmap bit;

		if (needRotate) {
			Bitmap mutableBit = BitmapFactory.decodeResource(getResources(), resid);
			int bitH = mutableBit.getWidth();
			int bitW = mutableBit.getHeight();
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(6);
			bit = Bitmap.createBitmap(mutableBit, 0, 0, bitH, bitW, rotateMatrix, true);
		} else {
			bit = BitmapFactory.decodeResource(getResources(), resid);
		}
		
		return bit;
	}

	private Bitmap rotateBitmap(Bitmap bitmap) {
		Bitmap bitmapNeedRotate = bitmap;

		if (needRotate) {
			int bitH = bitmap.getWidth();
			int bitW = bitmap.getHeight();
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(6);
			bitmapNeedRotate = Bitmap.createBitmap(bitmap, 0, 0, bitH, bitW, rotateMatrix, true);
		}
		
		return bitmapNeedRotate;
	}

	@Override
	protected int getDefaultImage() {
		return R.drawable.ic_face_avatar;
	}
	
	@Override
	protected int getBrokenImage() {
		return R.drawable.ic_face_avatar;
	}
	
	@Override
	public void onLoadFailed(String url) {
		// Both placeholders go through the same rotation as downloaded images, so they match in
		// angle.
		if ((this.url == null && url == null) ||(this.url != null && this.url.equals(url))) {
			Bitmap bit = loadRotatedBitmap(getBrokenImage());
			setImageBitmap(bit);
		}
	}
	
	@Override
	public void onLoadStart(String url) {
		if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
			Bitmap bit = loadRotatedBitmap(getDefaultImage());
			setImageBitmap(bit);
		}
	}
	
	@Override
	protected void setBitmapIfMatches(Bitmap bitmap, boolean cached, String url) {
		// Rotation is applied only to a result for the current URL, just before it is shown.
		if (matchesUrl(url)) {
			Bitmap bmp = rotateBitmap(bitmap);
			setImageBitmap(bmp);
		}
	}

	@Override
	public String getRequestUrl(String url) {
		return url.toLowerCase().startsWith("http:") ? url + DownloadConstants.ImageSize.SMALL : url;
	}
}
