/*
 * Shows an activity page's logo with no placeholder and no broken-image graphic, so the view stays
 * empty until the logo loads.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Logo of an activity's page; shows nothing until the logo has loaded.
 */
public class PageLogoImageView extends LoadableImageView {

	public PageLogoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageLogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageLogoImageView(Context context) {
		super(context);
	}

	@Override
	protected int getDefaultImage() {
		// The same -1 is returned here and for the broken image, so loading and failing look the
		// same.
		return -1;
	}

	@Override
	protected int getBrokenImage() {
		return -1;
	}
}
