/*
 * Hosts a CampusTopTenPopList control configured with activity id, type and template from the
 * intent extras (template defaults to 2). The title comes from the title extra or a default
 * string, and the control's presenter is attached under a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenPopList;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusTopTenPopList extends SlidingContentActivity {
	private String activityId;
	private String type;
	private int  template;
	private CampusTopTenPopList popListControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		// A null or blank title falls back to the string resource.
		if (StringUtils.isBlank(title)) {
			setTitleResId(R.string.top_ten_pop_list);
		}else{
			setTitleText(title);
		}

		popListControl = new CampusTopTenPopList(this);
		popListControl.setActivityId(activityId);
		popListControl.setType(type);
		popListControl.setTemplate(template);
		popListControl.inflateContent(this);
		setBody(popListControl);

		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(popListControl.getPresenter());
	}

}
