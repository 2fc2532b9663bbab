/*
 * A TextView whose text comes from an integer count: setTotalCount writes the number as plain
 * decimal digits, so 12 shows as "12" and a negative count keeps its minus sign.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows how many friends a list holds.
 */
public class OnlineTextView extends TextView {

	private int mode;
	private boolean includeAdmin;

	public OnlineTextView(Context context) {
		super(context);
	}

	public OnlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Whether the count given next includes the administrator account. */
	public void setIncludeAdmin(boolean includeAdmin) {
		this.includeAdmin = includeAdmin;
	}

	/**
	 * Each call replaces the whole text of the view.
	 */
	public void setTotalCount(int count) {
		setText(String.valueOf(count));
	}
}
