/*
 * Hosts a CampusTopTenSearchPlayers control for searching players, passing it the type extra. The
 * title comes from the title extra or a default string, and the control's presenter is attached
 * under a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenSearchPlayers;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenSearch extends SlidingContentActivity {
	private CampusTopTenSearchPlayers searchControl;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		// A non-blank title extra wins; otherwise the default string resource is used.
		if (!StringUtils.isBlank(title)) {
			setTitleText(title);
		}else{
			setTitleResId(R.string.learn_pa_search_player);
		}
		searchControl = new CampusTopTenSearchPlayers(this);
		searchControl.setType(type);
		searchControl.inflateContent(this);
		setBody(searchControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(searchControl.getPresenter());
	}
}
