/*
 * Hosts the fun test home screen. A FunnyTestControl becomes the body, and its presenter is
 * registered as a sub-presenter of a fresh BasePresenter set on this activity, titled
 * campus_funny_test.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.FunnyTestControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusFunnyTestMain extends SlidingContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.campus_funny_test);

		FunnyTestControl mFunnyTestControl = new FunnyTestControl(this);
		setBody(mFunnyTestControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(mFunnyTestControl.getPresenter());

	}
}
