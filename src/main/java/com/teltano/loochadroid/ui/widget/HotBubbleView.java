/*
 * An ImageView with no behaviour of its own; the three constructors pass straight to ImageView, so
 * it can be built in code or inflated from layout XML with or without a default style.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The bubble that marks something new on the start screen.
 */
public class HotBubbleView extends ImageView {

	public HotBubbleView(Context context) {
		super(context);
	}

	public HotBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotBubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
