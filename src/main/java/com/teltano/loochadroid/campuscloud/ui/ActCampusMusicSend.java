/*
 * Reuses the news send page for music: it reads the cache file list and the space message fields
 * from the intent and builds a MusicSendControl in place of the parent's control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.ui.controls.MusicSendControl;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusMusicSend extends ActCampusNewsSend{

	/**
	 * Replaced by the intent's cacheFileList in readIntentExtras; getSerializableExtra gives null
	 * when that extra is absent.
	 */
	protected ArrayList<SyncFileCache> cacheFiles2 = new ArrayList<SyncFileCache>();

	@Override
	protected void showLoading() {
		// The control gets whatever cacheFiles2 and spaceMessage hold at this point, so
		// readIntentExtras needs to have run first for them to be filled.
		sendControl = new MusicSendControl(ActCampusMusicSend.this, null,
				cacheFiles2, spaceMessage);
		sendControl.setUserAvatar(userAvatar);
		sendControl.setUserName(userName);
		sendControl.setWindowWidth(windowWidth);
		sendControl.setSending(sendingImage);
		sendControl.setShowTitle(showTitle);
		sendControl.inflateContent(ActCampusMusicSend.this);
		addPageView(sendControl);
	}

	@Override
	protected boolean readIntentExtras(Intent intent) {
		if (intent != null) {
			cacheFiles2 = (ArrayList<SyncFileCache>) intent
					.getSerializableExtra("cacheFileList");
			userAvatar = intent.getStringExtra("user_avater");
			userName = intent.getStringExtra("user_name");
			String spaceOwner = intent.getStringExtra("space_owner_id");
			String spaceType = intent.getStringExtra("space_type");
			String messageType = intent.getStringExtra("message_type");
			String enterpriseId = intent.getStringExtra("enterprise_id");
			sendingImage = intent.getBooleanExtra("sendingImage", false);
			showTitle = intent.getStringExtra("title");
			spaceMessage.setOwner(spaceOwner);
			spaceMessage.setSpace_type(spaceType);
			spaceMessage.setMessage_type(messageType);
			spaceMessage.setEnterprise_id(enterpriseId);
			// Message type "1707" is kept off the home page; any other value, null included, is
			// marked for it.
			if (String.valueOf(1707).equals(messageType))
				spaceMessage.setForHomePage(false);
			else
				spaceMessage.setForHomePage(true);
			if (intent.hasExtra("title"))
				title = intent.getStringExtra("title");
		}
		// Returns true even with a null intent, leaving the fields at their defaults.
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Refreshes the music control each time the page stops.
		if (null != sendControl && sendControl instanceof MusicSendControl) {
			((MusicSendControl) sendControl).refreshView();
		}
	}

}
