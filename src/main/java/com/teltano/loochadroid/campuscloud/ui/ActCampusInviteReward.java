/*
 * Shows the rewards already granted for friend invitations, through InviteRewardControl configured
 * with the intent's "phoneNumber". onCreate also starts a background task that asks
 * ContactInviteProcessor to fetch invite info. The task returns nothing to the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.controls.InviteRewardControl;
import com.teltano.presenter.BasePresenter;

/**
 * 好友邀请已送奖励
 */
@ActivityConfig(needLogin = true)
public class ActCampusInviteReward extends SlidingContentActivity {

	private InviteRewardControl rewardControl;
	private PrefetchTask prefetchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rewardControl = new InviteRewardControl(this);
		rewardControl.setPhoneNumber(getIntent().getStringExtra("phoneNumber"));
		rewardControl.initViews(this);
		setBody(rewardControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(rewardControl.getPresenter());
		onRetry();
		setTitleResId(R.string.inviteFriend);
	}

	/**
	 * Cancels a still-active earlier prefetch before starting a fresh one, so at most one task
	 * started here is live at a time.
	 */
	private void onRetry() {
		if (prefetchTask != null && !prefetchTask.isCancelled()) {
			prefetchTask.cancel(true);
		}
		prefetchTask = null;
		prefetchTask = new PrefetchTask();
		prefetchTask.execute();
	}

	/**
	 * Static, so the task holds no reference to the activity while it runs.
	 */
	public static class PrefetchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ContactInviteProcessor.getInstance().fetchInviteInfo();
			return null;
		}
	}
}
