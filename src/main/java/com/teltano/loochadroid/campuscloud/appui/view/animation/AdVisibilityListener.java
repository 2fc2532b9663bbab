/*
 * Declares the callbacks through which items hand their taps and actions to a listener; only
 * onItemSelected has a default, so listeners need implement just the first two.
 */
package com.teltano.loochadroid.campuscloud.appui.view.animation;

import android.view.View;

/**
 * Receives the taps that a list item or a touch layout passes on: the tapped view, or an action
 * of an item with the data it carries.
 */
public interface AdVisibilityListener {
	public void onItemClick(View view);
	public void onItemAction(int action, Object data);
	/** The waterfall pages take the selected item here; other listeners ignore it. */
	default void onItemSelected(int position, Object item) {
	}
}
