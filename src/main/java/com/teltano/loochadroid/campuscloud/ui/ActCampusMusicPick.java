/*
 * Hosts a music-picking control as the page body and routes the back key to it first.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CampusMusicPickControl;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusMusicPick extends SlidingContentActivity {

	private CampusMusicPickControl musicPickControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.str_campus_music_pick_title);
		musicPickControl = new CampusMusicPickControl(this);
		musicPickControl.inflateContent(this);
		setBody(musicPickControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(musicPickControl.getPresenter());
	}

	@Override
	public void onBackPressed() {
		// goBack returns true when the control consumed the key; only false lets the activity
		// handle it.
		if (!musicPickControl.goBack()) {
			super.onBackPressed();
		}
	}
}
