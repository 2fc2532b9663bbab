/*
 * Hosts the second step of the top ten sign-up. It reads the activity id, type and title from the
 * intent and an optional list of cached files, and hands the first cached file to a
 * TopTenSignUpSecondControl as its photo. The control builds the body and receives onResume, save
 * and restore, activity results and onDestroy. After destroy the reference is dropped, so any
 * later callback skips it. As in the first step, the extras are read before super.onCreate.
 */
package com.teltano.loochadroid.campuscloud.ui;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.TopTenSignUpSecondControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.annotation.ActivityConfig;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenSignUpNext extends CampusBaseActivity {
	private TopTenSignUpSecondControl control;
	protected String activitiesInfo;
	protected String type;
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null && getIntent().hasExtra("_activities_info")) {
			activitiesInfo = getIntent().getStringExtra("_activities_info");
		}
		
		if(getIntent()!=null && getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		
		// initControl reads this extra again into a local that shadows this field.
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}

		super.onCreate(savedInstanceState);
		// Outside debug builds, an empty activity id closes the page once setup has run.
		if (!getResources().getBoolean(R.bool.is_debug) && StringUtil.isEmpty(activitiesInfo)) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(control != null){
			control.onResume();
		}
	}

	@Override
	protected View setupTitleBar() {
		getTitleBar().setTitleText(R.string.young_spokesperson_apply);
		setTitleBarViews(new View[]{new TextView(this)});
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initControl() {
		// The extra must be an ArrayList of SyncFileCache, or the cast throws ClassCastException.
		// When the extra is absent the list is null, and the control gets no photo.
		ArrayList<SyncFileCache> cacheFileList = (ArrayList<SyncFileCache>) getIntent().getSerializableExtra("cacheFileList");
		control = new TopTenSignUpSecondControl(this);
		if(cacheFileList != null && !cacheFileList.isEmpty()){
			// Only the first cached file is used; any others in the list are ignored.
			control.setCachePhoto(cacheFileList.get(0));
		}
		String title  = getIntent().getStringExtra("title");
		control.setTitle(title);
		control.setActivity_id(activitiesInfo);
		control.setType(type);

		// inflateContent is called after every setter, so the control is built with the photo,
		// title, id and type already in place.
		control.inflateContent(this);
		setBody(control);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
	protected void onDestroy() {
		if (control != null) {
			// The control is destroyed before super.onDestroy, and the field is cleared so that
			// onResume and onActivityResult null checks skip it afterwards.
			control.onDestroy();
			control = null;
		}
		super.onDestroy();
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
		return new int[] { R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out };
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(control != null){
			// Unlike the first step, this page forwards the result to the control and then also
			// calls super.onActivityResult.
			control.onActivityResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
