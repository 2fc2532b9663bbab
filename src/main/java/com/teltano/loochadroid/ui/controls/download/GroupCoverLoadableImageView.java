/*
 * Image view for group cover pictures. It uses the same placeholder while loading and after a
 * failure, and it decodes within a fixed size limit.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.BitmapUtils;

public class GroupCoverLoadableImageView extends LoadableImageView {

	public GroupCoverLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GroupCoverLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupCoverLoadableImageView(Context context) {
		super(context);
	}

	@Override
	protected int getDefaultImage() {
		return R.drawable.image_group_cover_big_0;
	}

	@Override
	protected int getBrokenImage() {
		return R.drawable.image_group_cover_big_0;
	}
	
	@Override
	public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
		// Decodes within the given limits instead of using the base class's unbounded
		// BitmapLoader.decodeFile.
		return BitmapUtils.decodeBitmapLimited(filePath, maxWidth, maxHeight);
	}
	
	@Override
	public void loadImage(String url) {
		// Set on every load, before super.loadImage starts the request, so getMaxRequiredWidth and
		// getMaxRequiredHeight return 418 and 206 from then on.
		setMaxRequiredWidth(418);
		setMaxRequiredHeight(206);
		super.loadImage(url);
	}
}
