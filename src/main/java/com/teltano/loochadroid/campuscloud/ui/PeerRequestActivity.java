/*
 * Shows why a peer request ended. onStart and onNewIntent take a peer ID and a request type from
 * the intent and remove them, so each request is handled once. showPeerError turns the type into a
 * hint text. Case 4 depends on the class name passed in the "Class" extra. It then looks up the
 * peer's name, alias and avatar in the friends/employees provider and passes them to the
 * onRemoteInfo hook, which subclasses override to display them.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.StringUtils;

public class PeerRequestActivity extends LegacyBaseActivity {

	/**
	 * Replaced in onCreate by the "Class" extra; only request type 4 reads it, to choose between
	 * the talk and the video-chat disconnect text.
	 */
	private String className = "Push2TalkManager";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = getIntent().getStringExtra("Class");
		// Hook for subclasses, called right after the class name is read and before any request is
		// shown.
		onClassName(className);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	protected void onClassName(String className) {

	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = this.getIntent();
		// onStart runs each time the screen becomes visible, so the extras are removed after
		// reading; otherwise returning to the screen would show the same error again.
		if (intent.hasExtra("requestjsonstring")) {
			String peerStringName = intent.getStringExtra("requestjsonstring"); // 获得peerID
			intent.removeExtra("requestjsonstring");
			int i = intent.getIntExtra("requesttype", -1); // 获得请求类型
			intent.removeExtra("requesttype");
			showPeerError(peerStringName, i);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handles a request delivered to an instance that is already running, with the same steps
		// as onStart but on the intent passed in.
		if (intent.hasExtra("requestjsonstring")) {
			String peerStringName = intent.getStringExtra("requestjsonstring"); // 获得peerID
			intent.removeExtra("requestjsonstring");
			int i = intent.getIntExtra("requesttype", -1); // 获得请求类型
			intent.removeExtra("requesttype");
			showPeerError(peerStringName, i);
		}
	}

	/**
	 * Starts from the network-problem text; types 4, 5, 8, 9, 12 and 13 replace it, and any other
	 * value, including the -1 used when the type extra is missing, keeps it. For example, type 9
	 * gives the reject text.
	 */
	private void showPeerError(String peerID, int i) {

		String screenText = getString(R.string.string_push2talk_net_problem);
		switch (i) {
		case 4:
			if (className.equals("Push2TalkManager")) {
				screenText = getString(R.string.string_push2talk_peer_discon);
			} else if (className.equals("CameraLiveManager")) {
				screenText = getString(R.string.string_videochat_peer_discon);
			}
			break;
		case 5:
			screenText = getString(R.string.string_push2talk_busy);
			break;
		case 8:
			screenText = getString(R.string.string_push2talk_not_accpet);
			break;
		case 9:
			screenText = getString(R.string.string_push2talk_reject);
			break;
		case 12:
			screenText = getString(R.string.string_push2talk_dicon_phone_call);
			break;
		case 13:
			screenText = getString(R.string.string_push2talk_net_problem);
			break;
		}

		// The peer ID is the only selection argument; if no row is found, name, avatar and alias
		// stay empty strings.
		Cursor cursor = getContentResolver().query(ContentUris2.friendsOrEmployeesUri, null, null, new String[] { peerID }, null);
		String name = "";
		String avatarUrl = "";
		String alias = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("_name"));
				avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
				alias = cursor.getString(cursor.getColumnIndex("_alias"));
			}
			cursor.close();
		}
		// A non-blank alias takes precedence over the name as the shown name.
		onRemoteInfo(screenText, StringUtils.isBlank(alias) ? name : alias, avatarUrl);
	}

	/**
	 * Hook for subclasses to show the hint text, name and avatar.
	 */
	protected void onRemoteInfo(String hintText, String displayName, String avatarUrl) {

	}

	protected void showLoading() {
		finish();
	}

}
