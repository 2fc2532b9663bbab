/*
 * Shows a CampusTemplateNewList, configured from the intent, inside a sliding content page and
 * falls back to a default title. The list's presenter is joined to a BasePresenter so the page's
 * lifecycle reaches it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateNewList;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

public class ActCampusTemplateNewList extends SlidingContentActivity {

	private CampusTemplateNewList templateList;
	private String activityId;
	private String type;
	private int template;
	private int activityRound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("activity_id")) {
			activityId = getIntent().getStringExtra("activity_id");
		}
		// With no activity_round extra the field stays 0, not 1.
		if (getIntent().hasExtra("activity_round")) {
			activityRound = getIntent().getIntExtra("activity_round", 1);
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		// Template defaults to 2.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A blank title falls back to the new-list string resource.
		if (StringUtils.isBlank(title)) {
			setTitleResId(R.string.top_ten_new_list);
		} else {
			setTitleText(title);
		}
		templateList = new CampusTemplateNewList(this);
		templateList.setActivityId(activityId);
		templateList.setActivityRound(activityRound);
		templateList.setType(type);
		templateList.setTemplate(template);
		templateList.inflateContent(this);
		setBody(templateList);

		// The page presenter wraps the list's presenter, so the list follows the activity's
		// lifecycle.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(templateList.getPresenter());
	}
}
