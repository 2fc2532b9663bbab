/*
 * Shows a WaterFallBoll view as the page body, wiring its presenter under a new BasePresenter. The
 * title comes from the intent's title extra when present.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallBoll;
import com.teltano.presenter.BasePresenter;

public class ActCampusBallArea extends SlidingContentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			String title = getIntent().getStringExtra("title");
			// A null title leaves whatever title the base class set.
			if (title != null) {
				setTitle(title);
			}
		}
		WaterFallBoll campusBall = new WaterFallBoll(this);
		setBody(campusBall);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(campusBall.getPresenter());
	}
}
