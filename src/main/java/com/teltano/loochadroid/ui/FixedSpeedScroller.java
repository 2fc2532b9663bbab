/*
 * Scroller whose page-turn animation always lasts the same fixed time.
 */
package com.teltano.loochadroid.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller that takes the same time for every page turn, however far the page has to go; set
 * into a ViewPager in place of its own scroller.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Duration in milliseconds.
	 */
	private static final int DURATION = 400;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the caller asks for is ignored.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Without this override, the four-argument call would use Scroller's default duration.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
