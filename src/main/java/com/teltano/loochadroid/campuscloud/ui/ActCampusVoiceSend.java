/*
 * Voice variant of ActCampusNewsSend. Its showLoading builds a VoiceSendControl from the inherited
 * cacheFiles and profile fields and adds it at the page top. The two id overrides point the parent
 * at the voice layout's keyboard layout and scroll view.
 */
package com.teltano.loochadroid.campuscloud.ui;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.ui.controls.VoiceSendControl;

/**
 * 微空间语音发布页面
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusVoiceSend extends ActCampusNewsSend {

	@Override
	protected void showLoading() {
		// The inherited cacheFiles list is passed in here, whereas the video page passes null.
		sendControl = new VoiceSendControl(this, cacheFiles, null, spaceMessage);
		sendControl.setUserAvatar(userAvatar);
		sendControl.setUserName(userName);
		sendControl.setWindowWidth(windowWidth);
		sendControl.setSending(sendingImage);
		sendControl.setShowTitle(showTitle);
		sendControl.inflateContent(this);
		addPageTop(sendControl);
	}
	
	@Override
	protected int getKeyboardLayoutId() {
		return R.id.id_campus_keyboard_layout_voice_send;
	}

	@Override
	protected int getScrollViewId() {
		return R.id.id_campus_sv_voice;
	}
}
