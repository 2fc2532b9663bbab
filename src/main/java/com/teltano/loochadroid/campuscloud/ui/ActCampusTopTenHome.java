/*
 * Hosts a CampusTopTenControl for a top-ten activity, configured from intent extras for title,
 * activity id, type and template. The title bar shows the given title or a default string.
 * initControl creates the control once and lays it out with margins derived from the page
 * dimensions. Lifecycle callbacks and activity results are passed on to the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenControl;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenHome extends CampusBaseActivity {
	private String title;
	private String type;
	private String activityId;
	private int template;
	private CampusTopTenControl topTenControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the fields are already set if the base
		// onCreate calls setupTitleBar or initControl.
		if (getIntent()!=null && getIntent().hasExtra("title")){
			title = getIntent().getStringExtra("title");
		}
		if (getIntent()!=null && getIntent().hasExtra("activity_id")){
			activityId = getIntent().getStringExtra("activity_id");
		}
		if (getIntent()!=null && getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		// When the extra is absent the template falls back to 2.
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setupTitleBar() {
		if (TextUtils.isEmpty(title)) {
			getTitleBar().setTitleText(R.string.top_ten_default_title);
		} else {
			getTitleBar().setTitleText(title);
		}
		return null;
	}

	@Override
	protected void initControl() {
		if(topTenControl==null){
			topTenControl = new CampusTopTenControl(this);
			topTenControl.setActivityId(activityId);
			topTenControl.setTitle(title);
			topTenControl.setType(type);
			topTenControl.setTemplate(template);
			topTenControl.inflateContent(this);
		}
		// Horizontal margins are 0.7 of page_horizontal_margin, the top margin is half of
		// page_vertival_margin and the bottom margin is all of it. The int casts truncate: 15px
		// horizontal gives 10 (10.5), and 30px vertical gives top 15 and bottom 30.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = (int) ((float) getResources()
				.getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.rightMargin = (int) ((float) getResources()
				.getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.page_vertival_margin);
		layoutParams
				.topMargin = (int) ((float) getResources().getDimensionPixelSize(
				R.dimen.page_vertival_margin) * 0.5);
		setBody(topTenControl, layoutParams);
		// Only the bottom padding is set to 0; the other three sides keep their current values.
		bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(),
				0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each forwarding callback checks for null because the control exists only after
		// initControl has run.
		if(topTenControl!=null) {
			topTenControl.onHide();
		}
	}

	@Override
	protected void onPause() {
		if(topTenControl!=null) {
			topTenControl.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(topTenControl!=null) {
			topTenControl.onShow();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the control's onActivityResult3; super.onActivityResult is not called
		// here.
		if(topTenControl!=null) {
			topTenControl.onActivityResult3(requestCode, resultCode, data);
		}
	}

}
