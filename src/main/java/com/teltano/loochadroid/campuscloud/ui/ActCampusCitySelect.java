/*
 * Shows a floating, unpadded city picker for the province id passed in the "province" extra. The
 * CityControl is built once and its presenter is registered under a fresh BasePresenter. A
 * touch-down that reaches the activity itself closes it, provided some view currently holds focus
 * with a window token.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CityControl;

public class ActCampusCitySelect extends SlidingContentActivity {
	private CityControl cityControl;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the province id is ready when the control is built.
		if (getIntent() != null && getIntent().hasExtra("province")) {
			provinceId = getIntent().getStringExtra("province");
		}
		super.onCreate(savedInstanceState);
		setFloating(true);
		setContentPadding(0);
		// Guards against building and adding a second control if one already exists.
		if (cityControl == null) {
			cityControl = new CityControl(this);
			cityControl.inflateContent(this);
			cityControl.setProvinceId(provinceId);
			cityControl.onHide();
			setBody(cityControl);
		}
		cityControl.setVisibility(View.VISIBLE);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(cityControl.getPresenter());
	}

	@Override
	protected int[] getEnterAnimations() {
		return new int[] { 0, 0 };
	}

	@Override
	protected int[] getExitAnimations() {
		return new int[] { 0, 0 };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// With no focused view or no window token, the touch is handled normally and the page
			// stays open.
			if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
				return super.onTouchEvent(event);
			}
			finish();
		}
		return super.onTouchEvent(event);
	}
}
