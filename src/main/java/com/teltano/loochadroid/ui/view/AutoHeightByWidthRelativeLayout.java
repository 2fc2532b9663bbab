/*
 * A RelativeLayout whose height is always 0.67 times the width it is offered, whatever height its
 * parent asks for.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//高度为宽度的0.67倍，高度度量由宽的数值控制，宽由上层视图控制
public class AutoHeightByWidthRelativeLayout extends RelativeLayout {

	public AutoHeightByWidthRelativeLayout(Context context) {
		super(context);
	}

	public AutoHeightByWidthRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHeightByWidthRelativeLayout(Context context, AttributeSet attrs,
                                           int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width spec passes through unchanged and only the height is forced, e.g. width 300
		// gives an exact height of 201.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec ((int) (width * 0.67), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
