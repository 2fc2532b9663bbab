/*
 * A LinearLayout base for controls that inflate a subclass-chosen layout into themselves. It
 * starts activities for a result on behalf of either a fragment or the hosting activity.
 * setFragmentRef holds the fragment weakly, so this view does not keep it alive, and getFragment
 * yields null when none was set or it has been collected. startActivityCompat then falls back to
 * the context, which must be an Activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public abstract class RCLinearLayout extends LinearLayout {

	private WeakReference<Fragment> fragmentRef;

	public RCLinearLayout(Context context) {
		super(context);
	}

	public RCLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RCLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Attaches the layout's views as children of this view, so getInflateLayout must return a
	 * valid layout resource.
	 */
	public void inflateContent(Context context) {
		LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
	}

	public abstract int getInflateLayout();

	public void setFragmentRef(Fragment fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	public Fragment getFragment() {
		return fragmentRef != null ? fragmentRef.get() : null;
	}

	/**
	 * The result comes back to the fragment's onActivityResult when routed through it, and
	 * otherwise to the activity's.
	 */
	public void startActivityCompat(Intent intent, int requestCodeType) {
		if (getFragment() != null) {
			getFragment().startActivityForResult(intent, requestCodeType);
		} else {
			((Activity) getContext()).startActivityForResult(intent, requestCodeType);
		}
	}

}
