/*
 * Shows the vote page. onCreate copies the launch extras into fields before super.onCreate, then
 * uses them to configure one CampusTemplateVoteControl. That control becomes the page body with
 * inset margins, and its presenter is attached under a new BasePresenter. The title comes from the
 * "title" extra, or from a string resource when that extra is empty or absent. On destroy the page
 * calls the static ActCampusTemplateGiftVote.showLoading.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateVoteControl;
import com.teltano.presenter.BasePresenter;

/**
 * @ClassName: ActCampusTemplateVote
 * @Description: 投票页
 */
public class ActCampusTemplateVote extends SlidingContentActivity {
	protected String title;
	protected String lotteryPic;
	protected String activitiesInfo;
	protected String groupId;
	protected int level;
	protected int state;
	protected int activityRound;
	protected String type;
	protected String activityTitle;
	protected boolean showFlowerAndKiss;
	private CampusTemplateVoteControl voteControl;
	protected int template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each extra is read only when its key is present, so an absent key leaves the field at
		// its Java default (null, 0 or false) rather than the getter's fallback. For example, a
		// missing "level" leaves level at 0, not 1.
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent() != null && getIntent().hasExtra("lottery_pic")) {
			lotteryPic = getIntent().getStringExtra("lottery_pic");
		}
		if(getIntent() != null && getIntent().hasExtra("_activities_info")){
			activitiesInfo = getIntent().getStringExtra("_activities_info");
		}
		if(getIntent() != null && getIntent().hasExtra("group_Id")){
			groupId = getIntent().getStringExtra("group_Id");
		}
		if(getIntent() != null && getIntent().hasExtra("level")){
			level = getIntent().getIntExtra("level", 1);
		}
		if(getIntent() != null && getIntent().hasExtra("state")){
			state = getIntent().getIntExtra("state", 0);
		}
		if(getIntent() != null && getIntent().hasExtra("activity_round")){
			activityRound = getIntent().getIntExtra("activity_round", 1);
		}
		if(getIntent() != null && getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		if(getIntent() != null && getIntent().hasExtra("activity_title")){
			activityTitle = getIntent().getStringExtra("activity_title");
		}
		if(getIntent() != null){
			showFlowerAndKiss = getIntent().getBooleanExtra("show_flower_and_kiss", false);
		}
		// This read is unconditional, so a missing "_template" gives 2.
		template = getIntent().getIntExtra("_template", 2);
		// Every field is in place before the base class runs its creation step.
		super.onCreate(savedInstanceState);
		if(TextUtils.isEmpty(title)) {
			setTitleResId(R.string.str_young_vote_title);
		} else {
			setTitleText(title);
		}
		// The control is built once, and its setters run before inflateContent so the content is
		// inflated with this configuration. Type is set only when non-empty, so otherwise the
		// control keeps its own value.
		if(voteControl == null) {
			voteControl = new CampusTemplateVoteControl(this);
			voteControl.setShowFlowerAndKiss(showFlowerAndKiss);
			if(!TextUtils.isEmpty(type)){
				voteControl.setType(type);
			}
			voteControl.setActivityTitle(activityTitle);
			voteControl.setTemplate(template);
			voteControl.setActivityRound(activityRound);
			voteControl.setActivityInfo(activitiesInfo, groupId, level, lotteryPic);
			voteControl.setActivityState(state);
			voteControl.inflateContent(this);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The side margins are 70% of page_horizontal_margin and the top margin is half of
		// page_vertival_margin, both truncated to int. For example, a 20px horizontal dimension
		// gives 14px sides, and a 30px vertical one gives a 15px top and a 30px bottom.
		params.leftMargin = (int) ((float)getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		params.rightMargin = (int) ((float)getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
		params.topMargin = (int) ((float)getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
		voteControl.setLayoutParams(params);
		setBody(voteControl);
		setPresenter(new BasePresenter());
		// Registering the control's presenter as a sub-presenter lets it be reached through the
		// page's BasePresenter.
		getPresenter().addSubPresenter(voteControl.getPresenter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActCampusTemplateGiftVote.showLoading();
	}
}
