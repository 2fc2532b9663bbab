/*
 * Keeps an image view's width tied to its height: onMeasure reads the height offered by the parent
 * and forces an exact width of 1.044444 times that height, passing the height spec through
 * unchanged.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoWidthByHeightImageView extends ImageView{
	public AutoWidthByHeightImageView(Context context) {
		super(context);
	}

	public AutoWidthByHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoWidthByHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The cast truncates, so a 90 px height gives 93.99996 and a width of 93 px.
		int width = (int)(height * 1.044444f);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),heightMeasureSpec);
	}
}
