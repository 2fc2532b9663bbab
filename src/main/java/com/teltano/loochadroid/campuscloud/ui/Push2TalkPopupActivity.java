/*
 * Base screen for an incoming push-to-talk popup. It reads a "Class" extra, and only when that
 * extra names Push2TalkManager does it register for manager callbacks and forward accept, cancel
 * and sound start/stop to the manager. Each time the activity starts or receives a new intent, a
 * pending "requestjsonstring" extra is consumed once, looked up in the friends-or-employees
 * provider and passed to showCallerInfo. Subclasses fill in onTargetReady and showCallerInfo.
 * Action 0 from the manager closes the popup.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.loader.Push2TalkPopupListener;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.push2talk.Push2TalkManager;
import com.teltano.loochadroid.utils.StringUtils;

public class Push2TalkPopupActivity extends LegacyBaseActivity implements Push2TalkPopupListener{
	/**
	 * Holds the "Class" extra; every manager call below runs only when it equals
	 * "Push2TalkManager".
	 */
	protected String activityClass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent intent = getIntent();
	    activityClass = intent.getStringExtra("Class");
	    if (activityClass.equals("Push2TalkManager")) {
	    	Push2TalkManager.getInstance().registerPush2TalkPopupListener(this);
	    }
	    
	    // Runs after registration, so a subclass hook sees activityClass already set.
	    onTargetReady(activityClass);
	}

	protected void onTargetReady(String activityClass) {
		
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    Intent intent = getIntent();
	    if (intent.hasExtra("requestjsonstring")) {
			String from = intent.getStringExtra("requestjsonstring");
	    	// Removing the extra makes each delivered value trigger one lookup, so a later onStart
	    	// with the same intent does not query again.
	    	intent.removeExtra("requestjsonstring");
	    	queryCallerInfo(from);
	    } 

	    startIncomingSound();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
	    if (intent.hasExtra("requestjsonstring")) {
			String from = intent.getStringExtra("requestjsonstring");
	    	intent.removeExtra("requestjsonstring");
	    	queryCallerInfo(from);
	    }

	    startIncomingSound();
	}
	
	protected void queryCallerInfo(String callerName) {
		// The caller value goes in as selection arguments with a null selection, so the provider
		// decides how it is matched.
		Cursor cursor = getContentResolver().query(ContentUris2.friendsOrEmployeesUri, null, null, new String[]{callerName}, null);
		String viewName = "";
		String viewThumbnail = "";
		String alias = "";
		if(cursor != null){
			if(cursor.moveToFirst()){
				viewName = cursor.getString(cursor.getColumnIndex("_name"));
				viewThumbnail = cursor.getString(cursor.getColumnIndex("_avatar"));
				alias = cursor.getString(cursor.getColumnIndex("_alias"));
			}
			cursor.close();
		}
		// A non-blank alias replaces the name. If no row matches, name and thumbnail stay empty
		// strings and showCallerInfo is still called.
		if(!StringUtils.isBlank(alias))
			viewName = alias;
		showCallerInfo(viewThumbnail, viewName);
	}

	protected void showCallerInfo(String callerId, String viewName) {
	}
	
	/**
	 * 回调
	 */
	@Override
	public void receiveFromManager(int action) {
		switch (action) {
		case 0: // return
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// The sound is stopped before the superclass stop, so playback ends when the popup stops.
		stopIncomingSound();
	    super.onStop();
	}

	/**
	 * Accept path: the manager is told first, then the popup finishes and the sound is stopped.
	 */
	protected void showLoading() {
		if (activityClass.equals("Push2TalkManager")) {
			Push2TalkManager.getInstance().onClickOK();
		}
		finish();
		stopIncomingSound();
	}
	
	protected void onCancel() {
		if (activityClass.equals("Push2TalkManager")) {
			Push2TalkManager.getInstance().onClickCancel();
		}
		finish();
		stopIncomingSound();
	}
	
	protected void startIncomingSound() {
		if (activityClass.equals("Push2TalkManager")) {
			Push2TalkManager.getInstance().startPlayIncomingTalkSound();
		}
	}

	protected void stopIncomingSound() {
		if (activityClass.equals("Push2TalkManager")) {
			Push2TalkManager.getInstance().stopPlayIncomingTalkSound();
		}
	}
}
