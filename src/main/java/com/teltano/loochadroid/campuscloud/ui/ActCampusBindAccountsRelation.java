/*
 * Shows a tabbed account control and forwards the activity's resume, pause and destroy to it. An
 * invite reward prefetch task is started at creation. When no title extra is given, the type picks
 * the title: "10", also the default when the extra is absent, gives the friend recommendation
 * title, and any other value gives the invite title.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.TabBindAccountControl;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActCampusBindAccountsRelation extends SlidingContentActivity {

	private TabBindAccountControl bindControl;
	private String type = "10";
	private String title;
	private int tabIndex;
	private String inviteMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			if (getIntent().hasExtra("type")) {
				type = getIntent().getStringExtra("type");
			}
			title = getIntent().getStringExtra("title");
			// A missing tab_index reaches the control as -1.
			tabIndex = getIntent().getIntExtra("tab_index", -1);
			inviteMessage = getIntent().getStringExtra("invite_message");
		}
		super.onCreate(savedInstanceState);
		// Started after super.onCreate; startInviteRewardTask cancels any earlier task first, so
		// at most one is referenced.
		startInviteRewardTask();
		if (!StringUtils.isBlank(title)) {
			setTitle(title);
		} else {
			if ("10".equals(type)) {
				setTitle(getString(R.string.campus_friend_recommend_title));
			} else {
				setTitle(getString(R.string.inviteFriend));
			}
		}
		bindControl = new TabBindAccountControl(this);
		bindControl.setType(type);
		bindControl.setPreTab(tabIndex);
		bindControl.setInviteMessage(inviteMessage);
		// All setters run before initialize, and only then is the control set as the body.
		bindControl.initialize();
		setBody(bindControl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != bindControl) {
			bindControl.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != bindControl) {
			bindControl.pause();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bindControl) {
			bindControl.release();
		}

	}

	private ActCampusInviteReward.PrefetchTask inviteRewardTask;

	private void startInviteRewardTask() {
		cancelInviteRewardTask();
		inviteRewardTask = new ActCampusInviteReward.PrefetchTask();
		inviteRewardTask.execute();
	}

	private void cancelInviteRewardTask() {
		// cancel(true) may interrupt a running task; the field is cleared either way so the next
		// start creates a new one.
		if (inviteRewardTask != null && !inviteRewardTask.isCancelled()) {
			inviteRewardTask.cancel(true);
		}
		inviteRewardTask = null;
	}

}
