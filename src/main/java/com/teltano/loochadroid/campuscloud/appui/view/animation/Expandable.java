/*
 * Contract for something that can be expanded and can report whether it is expanded.
 */
package com.teltano.loochadroid.campuscloud.appui.view.animation;

public interface Expandable {
	public void expand();
	boolean isExpanded();
}
