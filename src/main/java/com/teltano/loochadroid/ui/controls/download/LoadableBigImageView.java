/*
 * Loadable image view for large pictures. It decodes through BitmapUtils.decodeBitmapLimited and
 * sets the size limits to 1280 by 1280 before each load.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teltano.loochadroid.utils.BitmapUtils;

public class LoadableBigImageView extends LoadableImageView {
    private static final String TAG = LoadableBigImageView.class.getSimpleName();

	public LoadableBigImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadableBigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadableBigImageView(Context context) {
		super(context);
	}

	@Override
	public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
		return BitmapUtils.decodeBitmapLimited(filePath, maxWidth, maxHeight);
	}

	protected boolean loadSmallImage;

	@Override
	public void loadImage(String url) {
        // Runs before super.loadImage so the limits are in place when the request starts.
        // Subclasses override applyMaxSize to keep their own limits.
        applyMaxSize();
        super.loadImage(url);
	}

    protected void applyMaxSize() {
        setMaxRequiredWidth(1280);
        setMaxRequiredHeight(1280);
    }

	public void setLoadsmImage(boolean isSmallImage){
		loadSmallImage = isSmallImage;
	}
}
