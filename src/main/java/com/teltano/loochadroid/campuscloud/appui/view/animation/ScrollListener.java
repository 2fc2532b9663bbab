/*
 * Receives int scroll deltas while scrolling, then a notification when scrolling ends.
 */
package com.teltano.loochadroid.campuscloud.appui.view.animation;

public interface ScrollListener {
	public void onScrolled(int delta);
	public void onScrollEnd();
}
