/*
 * Image view whose height follows its width by a width:height ratio, 4:3 unless layout attributes
 * set it. It hands the broken and default image resources read from attributes to its loading base
 * class through getBrokenImage and getDefaultImage.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;

public class SimpleLoadableImageView extends LoadableBigImageView {
	/**
	 * Width part first, height part second; readAttrs writes into this array in place.
	 */
	private int scale[] = { 4, 3 };
	/**
	 * Stays -1 when built without attributes, since only readAttrs sets these two.
	 */
	private int brokenImageRes = -1;
	private int defaultImageRes = -1;

	public SimpleLoadableImageView(Context context) {
		super(context);
	}

	public SimpleLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}

	public SimpleLoadableImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
	}

	public void setScale(int[] scale) {
		// Keeps the caller's array itself, so later changes to it affect measuring.
		this.scale = scale;
	}

	/**
	 * Loads the image at path and shows the one at defaultPath until it has come.
	 */
	public void loadImageWithDefault(String path, String defaultPath) {
		startLoad(path, defaultPath);
	}

	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleLoadableImageView);
		if (array != null) {
			// Styleable indexes 2 and 3 give the broken and default images with bg_black as
			// fallback; indexes 0 and 1 give the ratio.
			brokenImageRes = array
					.getResourceId(
							2,
							com.teltano.loochadroid.R.drawable.bg_black);
			defaultImageRes = array
					.getResourceId(
							3,
							com.teltano.loochadroid.R.drawable.bg_black);
			int widthScale = array.getInteger(0, 4);
			int heightScale = array.getInteger(1, 3);
			scale[0] = widthScale;
			scale[1] = heightScale;
			array.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width != 0)
			setMeasuredDimension(width, (width * scale[1]) / scale[0]);
	}

	@Override
	protected int getBrokenImage() {
		return brokenImageRes;
	}

	@Override
	protected int getDefaultImage() {
		return defaultImageRes;
	}
}
