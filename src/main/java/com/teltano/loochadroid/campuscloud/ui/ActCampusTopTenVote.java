/*
 * Shows the voting page for a top ten activity. onCreate copies up to nine intent extras into
 * fields, and initControl feeds them once into a CampusTopTenVoteControl that is laid out with
 * margins derived from the page dimensions. The lifecycle is mapped onto the control: onResume
 * calls its onHide, onPause calls its onPause, and onDestroy calls its onShow. onDestroy also
 * clears the static cache of ActCampusTopTenGiftVote. Activity results go only to the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenVoteControl;
import com.teltano.loochadroid.ui.view.NavigationImageButton;

public class ActCampusTopTenVote extends CampusBaseActivity{
	/**
	 * 活动标题
	 */
	protected String title;
	
	protected String activitiesInfo;
	
	/**
	 * Set from the "state" extra and passed to the control through setActivityState; it stays 0
	 * when the extra is absent.
	 */
	protected int state;
	
	/**
	 * Set from the "group_Id" extra, spelled with that exact casing, and passed to the control
	 * with the activity id.
	 */
	protected String groupId;
	
	/**
	 * 级别
	 */
	protected int level;
	
	/**
	 * 抽奖图
	 */
	protected String lotteryPic;
	
	/**
	 * 活动的当前等级
	 */
	protected int activityRound;
	
	/**
	 * 活动类型
	 */
	protected String type;
	
	/**
	 * Layout template id passed to the control; it is 2 when the intent has no "_template" extra.
	 */
	protected int template;

	private CampusTopTenVoteControl control;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent() != null && getIntent().hasExtra("lottery_pic")) {
			lotteryPic = getIntent().getStringExtra("lottery_pic");
		}
		if (getIntent() != null && getIntent().hasExtra("_activities_info")) {
			activitiesInfo = getIntent().getStringExtra("_activities_info");
		}
		
		if (getIntent() != null && getIntent().hasExtra("group_Id")) {
			groupId = getIntent().getStringExtra("group_Id");
		}
		
		if (getIntent() != null && getIntent().hasExtra("level")) {
			// The read is guarded by hasExtra, so the default of 1 is never used; without the
			// extra, level stays 0.
			level = getIntent().getIntExtra("level", 1);
		}
		
		if (getIntent() != null && getIntent().hasExtra("state")) {
			state = getIntent().getIntExtra("state", 0);
		}
		
		
		if (getIntent() != null && getIntent().hasExtra("activity_round")) {
			// As with level, the default of 1 is never applied, and activityRound stays 0 when the
			// extra is absent.
			activityRound = getIntent().getIntExtra("activity_round", 1);
		}
		
		if(getIntent() != null && getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		
		// Unlike the reads above, this one does not check getIntent() for null.
		template = getIntent().getIntExtra("_template", 2);

		super.onCreate(savedInstanceState);

	}


	@Override
	protected View setupTitleBar() {

		// A null or empty title falls back to the default vote title string.
		if (TextUtils.isEmpty(title)) {
			getTitleBar().setTitleText(R.string.str_young_vote_title);
		} else {
			getTitleBar().setTitleText(title);
		}
		getTitleBar().setNavigationType(NavigationImageButton.NavigationType.BACK);

		return null;
	}

	@Override
	protected void initControl() {
		// The control is built only once; a repeat call reuses it but still adds it again with
		// fresh layout params.
		if (control == null) {
			control = new  CampusTopTenVoteControl(this);
			// type is passed only when it is non-empty, so otherwise the control keeps its own
			// value.
			if (!TextUtils.isEmpty(type)) {
				control.setType(type);
			}
			control.setTemplate(template);
			control.setActivityRound(activityRound);
			control.setActivityInfo(activitiesInfo, groupId, level, lotteryPic);
			control.setActivityState(state);
			control.inflateContent(this);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The side margins are 0.7 of the page horizontal margin and are truncated by the cast.
		// For example, 15 px gives 10.5, which becomes 10.
		params.leftMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		params.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
		// The top margin is half the vertical margin. For example, 25 px gives 12.
		params.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
		setBody(control, params);
		// The body's bottom padding is zeroed and the other sides are kept, so the bottom spacing
		// comes only from params.bottomMargin.
		bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onHide();
		}
	}

	@Override
	protected void onPause() {
		if (control != null) {
			control.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (control != null) {
			control.onShow();
		}
		super.onDestroy();
		// The static gift-vote cache is cleared after super.onDestroy on every destroy of this
		// page.
		ActCampusTopTenGiftVote.clearCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(control != null){
			control.onActivityResult3(requestCode, resultCode, data);
		}
	}
}
