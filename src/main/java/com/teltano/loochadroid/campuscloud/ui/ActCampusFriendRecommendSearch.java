/*
 * Advanced friend search screen. A SearchUserControl, with its title, advanced-search entry and
 * prompt hidden, sits in a white ScrollView with no scroll bar or fading edge as the page body. An
 * optional friend_request_mode extra is passed to the control, and activity results are forwarded
 * to it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.SearchUserControl;

/**
 * 
 * 功能描述：好友推荐-高级搜索
 * 
 */
public class ActCampusFriendRecommendSearch extends SlidingContentActivity {

	private SearchUserControl searchControl;
	private int requestMode = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		// Read before super.onCreate; the mode stays 0 when the extra is missing.
		if(getIntent()!=null&&getIntent().hasExtra("friend_request_mode")){
			requestMode = getIntent().getIntExtra("friend_request_mode",requestMode);
		}
		super.onCreate(icicle);
		setTitleResId(R.string.add_friend_by_school);
		ScrollView searchBody = new ScrollView(this);
		searchBody.setFadingEdgeLength(0);
		searchBody.setVerticalScrollBarEnabled(false);
		searchBody.setBackgroundColor(0xFFFFFFFF);

		searchControl = new SearchUserControl(this);
		searchControl.inflateContent(this);
		searchControl.setRequestMode(requestMode);
		searchControl.hideTitle();
		searchControl.hideAdvanceSearch();
		searchControl.setPrompt((String) null, View.GONE);
		searchBody.addView(searchControl);

		setBody(searchBody);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Forwards every request code to the control; the control is null only before onCreate has
		// built it.
		if (searchControl != null) {
			searchControl.handleActivityResult(requestCode,resultCode,data);
		}
	}
}
