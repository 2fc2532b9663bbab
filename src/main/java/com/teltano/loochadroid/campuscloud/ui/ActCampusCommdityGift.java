/*
 * Shows the gift store screen and gives its gift control a CacheCondition to match items against.
 * onCreate builds the control through the overridable onRetry factory, puts it in the body and
 * inflates it. The condition comes from the "condition" intent extra when there is one. Otherwise
 * isLoggedIn starts a CreditLoadTask, and onCreditLoaded turns the loaded CreditManage into a
 * condition and hands it to the same control. The control's presenter is attached as a
 * sub-presenter of a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.controls.CommdityControlGift;
import com.teltano.loochadroid.ui.controls.tasks.CreditLoadTask;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGift extends SlidingContentActivity implements
		CreditLoadTask.CreditCallback {

	private CacheCondition cacheCondition;

	private CommdityControlGift control;
	private CreditLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.gift_store);
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("condition")) {
			this.cacheCondition = (CacheCondition) intent
					.getSerializableExtra("condition");
		}
		// onRetry is the factory that subclasses override to supply another control. It runs
		// before setBody and inflateContent, so the subclass control is the one that gets shown
		// and inflated.
		control = onRetry();
		setBody(control);
		control.inflateContent(this);
		if (cacheCondition != null) {
			control.setCacheCondition(cacheCondition);
		} else {
			// No condition was passed in, so it has to be derived from the user's credit data,
			// which arrives later in onCreditLoaded.
			isLoggedIn();
		}
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(control.getPresenter());
	}

	protected CommdityControlGift onRetry() {
		return new CommdityControlGift(this);
	}

	// Starts loading the user's credit data unless a load is already running
	private void isLoggedIn() {
		// A task that is pending or running is left alone, so repeated calls never start a second
		// parallel load. A finished task is replaced by a new one rather than run again.
		if (loadTask == null
				|| loadTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			loadTask = new CreditLoadTask(this);
			loadTask.execute(2, new Void[0]);
		}
	}

	@Override
	public void onCreditLoaded(CreditManage cm) {
		// A null result leaves the control with no condition.
		if (cm != null) {
			// Copies the credit figures into the same CacheCondition fields that
			// ActCampusCommdityGiftReturn's applyCredit fills, so conditions built here and there
			// compare alike.
			CacheCondition myCondition = new CacheCondition();
			myCondition.minId = cm.level;
			myCondition.minTime = cm.add_credit_sum;
			myCondition.minLevel = cm.chest_sum;
			myCondition.maxTime = cm.all_credit;
			myCondition.maxCount = cm.best_praise_rank;
			myCondition.minFloor = cm.praise_sum;
			myCondition.minVersion = cm.relation_sum;
			if (control != null) {
				control.setCacheCondition(myCondition);
			}
		}
	}
}
