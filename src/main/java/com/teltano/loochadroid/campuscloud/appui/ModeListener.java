/*
 * Callback that receives the new integer mode on each change.
 */
package com.teltano.loochadroid.campuscloud.appui;

public interface ModeListener {
	void onModeChanged(int mode);
}
