/*
 * Hosts the detail page of a young activity, using a waterfall control as body whose presenter
 * hangs under a root BasePresenter, and offers a static helper that builds the intent for sending
 * a new post.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallYoung;
import com.teltano.loochadroid.campuscloud.presenter.ActivityListView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

import java.util.ArrayList;

public class ActCampusYoung extends SlidingContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityInfo info = null;
		if (getIntent() != null) {
			// Title and popup menu are set only when an intent is present; the organizers item is
			// added only for a community_group_id that is non-blank and not "0".
			setTitleResId(R.string.str_campus_young_activity_detail);
			info = (ActivityInfo) getIntent().getSerializableExtra("_activity_campus");
			clearPopupMenu();
			if (info != null && !StringUtils.isBlank(info.community_group_id) && !"0".equals(info.community_group_id)) {
				addPopupItem(R.id.id_query, getString(R.string.campus_activities_organizers));
			}
		}
		WaterFallYoung control = new WaterFallYoung(this);
		setBody(control);
		// The control's presenter becomes a sub-presenter of a fresh BasePresenter, then receives
		// the activity info if one was passed.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(control.getPresenter());
		if (info != null) {
			((ActivityListView) control.getPresenter()).setActivityInfo(info);
		}
	}

	/**
	 * 从少年宫发起活动
	 */
	public static void startNewsSend(Context context, Fragment fragment, ArrayList<SyncFileCache> cacheFiles, int requestCode, String spaceOnwerId, String spaceType, String messageType, String activityTitle, boolean isSignUpActivity) {
		// A null owner, space type or message type falls back to the logged-in user id or "0"; the
		// file list is attached only when non-empty, and sign-up activities also carry
		// extras_names_required set to 3. The intent goes to ChallengeMenuDialog.launchSend rather
		// than being started here.
		Intent i = new Intent(context, ActCampusNewsSend.class);
		i.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		i.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		i.putExtra("space_owner_id", spaceOnwerId == null ? LoochaSettings.getLoginUserId() : spaceOnwerId);
		i.putExtra("space_type", spaceType == null ? String.valueOf(0) : spaceType);
		i.putExtra("message_type", messageType == null ? String.valueOf(0) : messageType);
		i.putExtra("enterprise_id", "1");
		if (cacheFiles != null && !cacheFiles.isEmpty()) {
			i.putExtra("cacheFileList", cacheFiles);
		}
		i.putExtra("title", activityTitle);
		i.putExtra("isForBeauty", true);
		if (isSignUpActivity) {
			i.putExtra("sign_up", isSignUpActivity);
			i.putExtra("extras_names_required", 3);
		}
		ChallengeMenuDialog.launchSend(context, fragment, i, -1);
	}
}
