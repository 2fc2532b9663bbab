/*
 * Online-friends list screen hosting a FriendsOnlineControl and its presenter. A flag saying
 * whether the screen was opened from push-to-talk comes from the intent, or from saved state when
 * there is no intent, and defaults to true. The flag is saved with the instance state and decides
 * whether back reopens ActCampusPushToTalk.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.FriendsOnlineControl;
import com.teltano.presenter.BasePresenter;

/**
 * 
 * 功能描述：好友在线列表
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusFriendsOnline  extends SlidingContentActivity{
	private FriendsOnlineControl onlineControl;
	private boolean fromActPtt = true;

	@Override
	protected void onCreate(Bundle icicle) {
		// The intent takes priority over the saved bundle; the bundle is only read when getIntent
		// returns null.
		if(this.getIntent()!=null){
			fromActPtt=this.getIntent().getBooleanExtra("intent_from_act_ptt",true);
		}else if(icicle!=null){
			fromActPtt = icicle.getBoolean("intent_from_act_ptt",true);
		}
		super.onCreate(icicle);
		setTitleResId(R.string.str_campus_friend_online_title);
		onlineControl = new FriendsOnlineControl(this);
		onlineControl.setFromActPtt(fromActPtt);
		onlineControl.inflateContent(this);
		this.setBody(onlineControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(onlineControl.getPresenter());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("intent_from_act_ptt",fromActPtt);
	}

	@Override
	public void onBackPressed() {
		// With the flag set, back starts ActCampusPushToTalk before finishing; otherwise it only
		// finishes, and the superclass back handling is not called.
		if(fromActPtt) {
			Intent intent = new Intent();
			intent.setClass(this, ActCampusPushToTalk.class);
			this.startActivity(intent);
		}
		this.finish();
	}
}
