/*
 * Makes the menu item square by measuring its width with exactly the size given for its height.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class FunctionPanelButton extends MenuItemView {

	public FunctionPanelButton(Context context) {
		super(context);
	}

	public FunctionPanelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunctionPanelButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A height spec of 120 pixels, in any mode, becomes an exact width of 120 before
		// MenuItemView measures.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
