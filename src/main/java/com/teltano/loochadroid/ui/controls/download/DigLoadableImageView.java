/*
 * Big-image view whose height follows the image's aspect ratio but stops at a maximum photo
 * height. When the height is capped, only the top part of the bitmap that fits is drawn, so tall
 * images are cut at the bottom instead of squeezed. The decode width is limited to 480 px.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.R;

public class DigLoadableImageView extends BigLoadableImageView {

	public DigLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DigLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DigLoadableImageView(Context context) {
		super(context);
	}

	@Override
	protected void initPaint() {
		super.initPaint();
		setMaxRequiredWidth(480);
		setMaxRequiredHeight(getContext().getResources().getDimensionPixelSize(R.dimen.max_photo_height));
	}

	protected boolean scaledToLimit = false;

	@Override
	protected void adjustHeightToImage() {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		if (this.getMeasuredWidth() == 0) {
			this.measure(0, 0);
			if (this.getMeasuredWidth() == 0) {
				return;
			}
		}

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Computed in int arithmetic before the conversion to float. For example, a 600x1200
		// bitmap in a 300 px wide view gives 600; with a max of 400 the height becomes 400, and
		// top = 400*600/300 = 800, so the bitmap's top 800 rows fill the 300x400 area.
		float heightToAdjust = srcHeight * this.getMeasuredWidth() / srcWidth;
		if (heightToAdjust > getMaxRequiredHeight()) {
			heightToAdjust = getMaxRequiredHeight();
		}
		lp.height = (int) heightToAdjust;
		int top = (int) (heightToAdjust * srcWidth / this.getMeasuredWidth());
		srcRect = new Rect(0, 0, srcWidth, top);
		dstRect = new Rect(0, 0, this.getMeasuredWidth(), (int) heightToAdjust);
		this.setLayoutParams(lp);
	}
}
