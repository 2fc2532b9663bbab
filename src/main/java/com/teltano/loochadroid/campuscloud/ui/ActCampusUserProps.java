/*
 * Shows the props management page. The optional "tab" extra picks the tab UserPropsControl opens
 * on, and the control's presenter is added under the page's BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.UserPropsControl;
import com.teltano.presenter.BasePresenter;

/**
 * 道具管理页
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusUserProps extends SlidingContentActivity {

	private UserPropsControl propsControl;
	private int tab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tab stays 1 when the extra is absent. It is applied to the control after inflateContent.
		if (getIntent() != null && getIntent().hasExtra("tab")) {
			tab = getIntent().getIntExtra("tab", 1);
		}
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.props_mgr);
		propsControl = new UserPropsControl(this);
		propsControl.inflateContent(this);
		propsControl.setTab(tab);
		setBody(propsControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(propsControl.getPresenter());
	}
}
