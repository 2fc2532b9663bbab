/*
 * Single-method contract that receives a View to attach.
 */
package com.teltano.loochadroid.campuscloud.appui.view.animation;

import android.view.View;

public interface ViewAttacher {
	public void attach(View v);
}
