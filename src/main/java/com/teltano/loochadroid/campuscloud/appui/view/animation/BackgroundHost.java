/*
 * Contract that receives an int visibility value to apply to a background.
 */
package com.teltano.loochadroid.campuscloud.appui.view.animation;

public interface BackgroundHost {
	public void setBackground(int visibility);
}
