/*
 * Gallery image view that hides its content when pictureType is 1. In that case drawContent
 * reports that nothing was drawn, shouldDrawDrawable refuses, and getDrawable returns a new empty
 * BitmapDrawable instead of the real one. For any other type, all three defer to the parent.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoadableGalleryImageView;

public class GalleryImageView extends LoadableGalleryImageView {


	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryImageView(Context context) {
		super(context);
	}

	@Override
	protected boolean drawContent(Canvas canvas) {
		if (pictureType == 1) {
			return false;
		}
		return super.drawContent(canvas);
	}


	@Override
	protected boolean shouldDrawDrawable(Drawable drawable) {
		if (pictureType == 1) {
			return false;
		}
		return super.shouldDrawDrawable(drawable);
	}


	@Override
	public Drawable getDrawable() {
		if (pictureType == 1) {
			// A fresh empty drawable on each call, so callers still get a non-null drawable, just
			// one with no bitmap.
			return new BitmapDrawable();
		} else {
			return super.getDrawable();
		}
	}


	
}
