/*
 * Faculty picker screen. It takes an optional title and a school id from the intent and hosts, as
 * the page body, a FacultyControl initialised with that id. The control's presenter is registered
 * as a sub-presenter of a fresh BasePresenter set on the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.FacultyControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

/**
 * 
 * 功能描述：院系选择画面
 * 
 */
public class ActCampusFacultySelect extends SlidingContentActivity {

	/** 标题 */
	private String title;
	/** 院校ID */
	private String schoolId;
	/** 内容母板 */
	private FacultyControl facultyControl;
	
	@Override
	protected void onCreate(Bundle icicle) {
		Intent intent = this.getIntent();
		if (intent != null && intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		super.onCreate(icicle);
		// The title comes from the extra when it is non-blank, otherwise from the default string
		// resource.
		if (StringUtils.isBlank(title)) {
			setTitleResId(R.string.campus_search_faculty);
		} else {
			setTitleText(title);
		}
		if (intent != null) {
			schoolId = intent.getStringExtra("school");
		}
		// The control is created and given the school id only once; a missing school extra is
		// passed through as null.
		if (facultyControl == null) {
			facultyControl = new FacultyControl(this);
			facultyControl.init(this, schoolId);
			this.setBody(facultyControl);
		}
		facultyControl.setVisibility(View.VISIBLE);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(facultyControl.getPresenter());
	}
}
