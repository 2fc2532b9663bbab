/*
 * Hosts the first step of signing up for a top ten activity. It reads the activity id and type
 * from the launching intent and passes them, with the title, to a TopTenSignUpControl that builds
 * and owns the page body. State saving, state restoring and activity results are all handed on to
 * that control. The fields are filled before super.onCreate runs, so they are already set if the
 * base class calls the setup hooks below during its own onCreate.
 */
package com.teltano.loochadroid.campuscloud.ui;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.TopTenSignUpControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenSignUp extends CampusBaseActivity{
	private TopTenSignUpControl control;
	protected String activitiesInfo;
	protected String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null && getIntent().hasExtra("_activities_info")) {
			activitiesInfo = getIntent().getStringExtra("_activities_info");
		}
		if(getIntent()!=null&&getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		super.onCreate(savedInstanceState);
		// When R.bool.is_debug is false, a missing or empty activity id closes the page. In debug
		// builds the page opens without one. finish() does not return early, so the rest of setup
		// has already run.
		if (!getResources().getBoolean(R.bool.is_debug) && StringUtil.isEmpty(activitiesInfo)) {
			finish();
		}		
	}
	
	@Override
	protected View setupTitleBar() {
		getTitleBar().setTitleText(R.string.young_spokesperson_apply);
		// The title bar views are replaced with one blank TextView, and null is returned for the
		// custom title view.
		setTitleBarViews(new View[]{new TextView(this)});
		return null;
	}

	@Override
	protected void initControl() {
		control = new TopTenSignUpControl(this);
		// The title is read straight from the intent here rather than kept in a field, so it is
		// null when the extra is absent.
		String title  = getIntent().getStringExtra("title");
		control.setTitle(title);
		control.setActivity_id(activitiesInfo);
		control.setType(type);
		control.inflateContent(this);
		setBody(control);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// control is only set once initControl has run, so these callbacks check for null before
		// forwarding.
		if(control != null){
			control.onSaveState(outState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceStat) {
		super.onRestoreInstanceState(savedInstanceStat);
		if(control != null){
			control.onRestoreState(savedInstanceStat);
		}
	}
    
	@Override
	protected int getKeyboardLayoutId() {
		return R.id.id_campus_keyboard_layout;
	}
	
	@Override
	protected int getScrollViewId() {
		return R.id.id_campus_sv;
	}
	
	@Override
	protected void scrollDown(ScrollView mScrollView) {
		if(mScrollView != null){
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	@Override
	protected int[] getActivityAnimations() {
		// The enter and exit animations are given as a pair, in that order.
		return new int[] { R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out };
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(control != null){
			// The result goes only to the control's onActivityResult3; super.onActivityResult is
			// not called here.
			control.onActivityResult3(requestCode,resultCode,data);
		}
	}
}
