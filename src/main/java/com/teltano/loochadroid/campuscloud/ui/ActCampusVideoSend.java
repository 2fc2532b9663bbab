/*
 * Video variant of ActCampusNewsSend. Its showLoading builds a VideoSendControl with no initial
 * files, configures it from inherited fields and adds it to the page.
 */
package com.teltano.loochadroid.campuscloud.ui;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.VideoSendControl;

/**
 * 微空间小视频发布页面
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusVideoSend extends ActCampusNewsSend {

	@Override
	protected void showLoading() {
		sendControl = new VideoSendControl(this, null, null, spaceMessage);
		sendControl.setUserAvatar(userAvatar);
		sendControl.setUserName(userName);
		sendControl.setWindowWidth(windowWidth);
		sendControl.setSending(sendingImage);
		sendControl.setShowTitle(showTitle);
		sendControl.inflateContent(this);
		addPageView(sendControl);
		// When "need_pick_or_take" is false, the inherited firstResume flag is cleared; the extra
		// defaults to true.
		if (!getIntent().getBooleanExtra("need_pick_or_take", true)) {
			firstResume = false;
		}
	}
}
