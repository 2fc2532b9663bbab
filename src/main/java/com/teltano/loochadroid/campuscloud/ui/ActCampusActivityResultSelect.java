/*
 * Shows the member-selection screen for an activity's results. The ActivityNewCache extra is read
 * before super.onCreate, and its row and group ids are handed as strings to a ResultSelectControl,
 * which is initialised and set as the body; onDestroy unregisters the control's observer.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.ResultSelectControl;

public class ActCampusActivityResultSelect extends SlidingContentActivity {
	private ResultSelectControl resultControl;
	private ActivityNewCache activitiesInfo ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activitiesInfo = (ActivityNewCache) getIntent().getSerializableExtra("_activities_info");
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.campus_activities_select_result_member);
		resultControl = new ResultSelectControl(this);
		resultControl.setIds(String.valueOf(activitiesInfo.getRowId()), String.valueOf(activitiesInfo.getGroupId()));
		resultControl.init(this);
		setBody(resultControl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate built the control.
		if (resultControl != null) {
			resultControl.unregisterObserver();
		}
	}

}
