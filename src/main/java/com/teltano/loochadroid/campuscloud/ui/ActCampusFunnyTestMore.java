/*
 * Shows the screen of further fun tests. A FunnyTestMoreControl, kept in a field, is set as the
 * body, and its presenter is added as a sub-presenter of a fresh BasePresenter on this activity,
 * titled campus_more_test.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.FunnyTestMoreControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusFunnyTestMore extends SlidingContentActivity {

	private FunnyTestMoreControl moreControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.campus_more_test);

		moreControl = new FunnyTestMoreControl(this);
		setBody(moreControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(moreControl.getPresenter());
	}

}
