/*
 * ViewPager that leaves touch events to the current page while its image is zoomed, so pan and
 * pinch reach the image. Each page is found by a tag equal to its position and must be a
 * GestureImageView.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teltano.loochadroid.gesture.GestureImageView;

/**
 * Title: CustomViewPager
 * 
 */

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Multi-finger moves are never intercepted.
		if ((ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1)
				|| ev.getAction() != MotionEvent.ACTION_MOVE) {
			GestureImageView v = (GestureImageView) findViewWithTag(getCurrentItem());
			if (v != null) {
				if(!v.isZoomed())
				{
					try {
						return super.onInterceptTouchEvent(ev);
					} catch (Exception e) {

					}
					
				}
			}
		}
		return false;
	}
}
