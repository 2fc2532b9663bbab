/*
 * Shows a DoubleRankControl as the page body under the best_hand_in_hand title. The control's
 * presenter is attached as a sub-presenter of a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.DoubleRankControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusDoubleRank extends SlidingContentActivity {
	private DoubleRankControl control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		control = new DoubleRankControl(this);
		setTitleResId(R.string.best_hand_in_hand);
		setBody(control);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(control.getPresenter());
	}

}
