/*
 * Defines the calls a tracker implementation must accept: a context, activity start and stop
 * notices, events, and exception reports.
 */
package com.teltano.loochadroid.outerspace;

import android.app.Activity;
import android.content.Context;

/**
 * The interface for Google analytics tracker.
 */
public interface GATrackerInterface {
	void setContext(Context context);
	void activityStart(Activity activity);
	void activityStop(Activity activity);
	/**
	 * The value is a boxed Long, so callers may pass null.
	 */
	void sendEvent(String category, String action, String label, Long value);
	void sendException(String exceptionDescription, boolean fatal);
}
