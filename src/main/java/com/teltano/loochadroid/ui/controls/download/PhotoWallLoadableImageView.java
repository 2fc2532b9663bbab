/*
 * Full-width photo wall image that loads a thumbnail and a full picture through the base view's
 * two-URL load.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A photo of the photo wall at full width: the thumbnail shows first, then the full picture.
 */
public class PhotoWallLoadableImageView extends BigLoadableImageView {

	public PhotoWallLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoWallLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoWallLoadableImageView(Context context) {
		super(context);
	}

	public void loadWithThumb(String url, String thumbUrl) {
		// The full URL goes first and the thumbnail second, in the order startLoad takes them.
		startLoad(url, thumbUrl);
	}
}
