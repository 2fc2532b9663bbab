/*
 * Base for dialogs tied to one activity: it keeps a weak reference so that dismissAndFinish can
 * close the dialog and then finish the activity, but only while the activity still exists.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 与特定Activity相关联的Dialog基类
 * 同步dismiss和finish
 */
public abstract class ActivityDialog<T extends Activity> extends AbstractDialog {

	public ActivityDialog(T attachedActivity) {
		super(attachedActivity);
		activityRef = new WeakReference<T>(attachedActivity);
	}

	private WeakReference<T> activityRef;
	
	/**
	 * 同步dismiss和finish
	 */
	public void dismissAndFinish() {
		super.dismiss();
		if (activityRef != null && activityRef.get() != null) {
			activityRef.get().finish();
		}
	}

}
