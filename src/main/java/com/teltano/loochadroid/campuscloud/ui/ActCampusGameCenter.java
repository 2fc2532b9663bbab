/*
 * Game center screen, marked needLogin in its ActivityConfig annotation. A GameCenterView is the
 * body and its presenter is attached under a fresh BasePresenter. On creation,
 * MessageNoticeManager is told to disable notice type 12.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.appui.view.GameCenterView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusGameCenter extends SlidingContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.game_center);
		
		this.setPresenter(new BasePresenter());
		
		GameCenterView gameCenterView = new GameCenterView(this);
		getPresenter().addSubPresenter(gameCenterView.getPresenter());
		
		setBody(gameCenterView);
		
		MessageNoticeManager.getInstance().disableTypes(new int[]{12});
	}
}
