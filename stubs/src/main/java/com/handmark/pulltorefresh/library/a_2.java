package com.handmark.pulltorefresh.library;

import android.view.MotionEvent;

/**
 * Stand-in for a listener of the app's modified pull-to-refresh library (see
 * stubs/pulltorefresh/fork.patch): told of each touch event that reaches the pull-to-refresh view.
 */
public interface a_2 {
	void a(MotionEvent touchEvent);
}
