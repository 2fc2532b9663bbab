/*
 * Shows a grid control for one activity, passing it the activity id, group id, title, vote and
 * show flags read from the intent. The page title is always the fixed grab-beauty string.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.BeautyGridControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusBeautyParticipants extends SlidingContentActivity {
	private BeautyGridControl beautyControl;
	private String activityId;
	private String groupId;
	private String title;
	private boolean canVote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// String extras are copied only when present, so absent ones stay null; the two flags
		// default to false.
		if (intent.hasExtra("_activities_info")) {
			activityId = intent.getStringExtra("_activities_info");
		}
		if (intent.hasExtra("group_Id")) {
			groupId = intent.getStringExtra("group_Id");
		}
		if (intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		boolean flagShow = intent.getBooleanExtra("flag_show", false);
		canVote = intent.getBooleanExtra("can_vote", false);
		super.onCreate(savedInstanceState);
		beautyControl = new BeautyGridControl(this);
		beautyControl.setActivityId(activityId);
		beautyControl.setGroupId(groupId);
		beautyControl.setCanVote(canVote);
		beautyControl.setCanShow(flagShow);
		beautyControl.setTitle(title);
		beautyControl.inflateContent(this);
		setBody(beautyControl);
		// The fixed title is set after the body; the title extra reaches only the control.
		setTitleResId(R.string.young_grab_beauty);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(beautyControl.getPresenter());
	}
}
