/*
 * Shows a campus app list control whose type comes from the intent. A type of 1 picks a different
 * page title, and any other value, including a missing extra (0), picks the school app title.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CampusAppInfoControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusAppInfos extends SlidingContentActivity {
	private CampusAppInfoControl appInfoControl;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			if (getIntent().hasExtra("type")) {
				// The type is read before super.onCreate; a missing extra keeps the field at 0.
				type = getIntent().getIntExtra("type", 0);
			}
		}
		super.onCreate(savedInstanceState);
		if (type == 1) {
			setTitleResId(R.string.my_university_study_cloud);
		} else {
			setTitleResId(R.string.school_app);
		}
		appInfoControl = new CampusAppInfoControl(this);
		appInfoControl.setType(type);
		appInfoControl.inflateContent(this);
		setBody(appInfoControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(appInfoControl.getPresenter());
	}

}
