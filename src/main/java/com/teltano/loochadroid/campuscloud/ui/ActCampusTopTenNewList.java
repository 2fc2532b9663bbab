/*
 * Hosts a CampusTopTenNewList control configured with activity id, round, type and template from
 * the intent extras, titled from the title extra or a default string. The control's presenter is
 * attached under a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenNewList;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusTopTenNewList extends SlidingContentActivity {
	private String activityId;
	private int activityRound;
	private String type;
	private int  template;
	private CampusTopTenNewList newListControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent().hasExtra("activity_round")) {
			// If the extra is absent, activityRound stays 0. The default of 1 is only used inside
			// the hasExtra check.
			activityRound = getIntent().getIntExtra("activity_round", 1);
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		// A null or blank title falls back to the string resource.
		if (StringUtils.isBlank(title)) {
			setTitleResId(R.string.top_ten_new_list);
		}else{
			setTitleText(title);
		}

		newListControl = new CampusTopTenNewList(this);
		newListControl.setActivityId(activityId);
		newListControl.setActivityRound(activityRound);
		newListControl.setType(type);
		newListControl.setTemplate(template);
		newListControl.inflateContent(this);
		setBody(newListControl);

		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(newListControl.getPresenter());
	}

}
