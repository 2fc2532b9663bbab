/*
 * Shows a query page whose state and title come from the "intent_state" and "title" extras. The
 * state is given to a CusAttQueryControl, which becomes the page body.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusCusAttQuery extends SlidingContentActivity {
	private CusAttQueryControl control;
	private int state;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		if (null != intent) {
			if (intent.hasExtra("intent_state")) {
				// state stays 0 when the extra is absent.
				state = intent.getIntExtra("intent_state", 1);
			}
			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
		}
		super.onCreate(savedInstanceState);
		// A blank or missing title becomes the empty string.
		if (StringUtils.isBlank(title)) {
			title = "";
		}
		this.setTitle(title);
		control = new CusAttQueryControl(this);
		control.setState(state);
		control.inflateContent(this);
		setBody(control);
	}
}
