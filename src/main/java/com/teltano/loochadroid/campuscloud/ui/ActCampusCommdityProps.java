/*
 * Shows the props store and gives its props control a CacheCondition for matching items. The
 * condition comes from the "condition" intent extra when there is one. Otherwise onRetry starts a
 * CreditLoadTask, and onCreditLoaded maps the loaded CreditManage into a condition for the
 * control. The control is set as the body before it is inflated, and its presenter is attached
 * under a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.controls.CommdityControlProps;
import com.teltano.loochadroid.ui.controls.tasks.CreditLoadTask;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityProps extends SlidingContentActivity implements
		CreditLoadTask.CreditCallback {
	private CacheCondition cacheCondition;

	private CommdityControlProps control;
	private CreditLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.props_store);
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("condition")) {
			this.cacheCondition = (CacheCondition) intent
					.getSerializableExtra("condition");
		}
		control = new CommdityControlProps(this);
		setBody(control);
		control.inflateContent(this);
		if (cacheCondition != null) {
			// A passed-in condition means no credit load is started.
			control.setCacheCondition(cacheCondition);
		} else {
			// onRetry here starts the credit load rather than rebuilding anything.
			onRetry();
		}
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(control.getPresenter());
	}

	private void onRetry() {
		// A pending or running task is left alone, so loads never overlap. A finished one is
		// replaced by a new task.
		if (loadTask == null
				|| loadTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			loadTask = new CreditLoadTask(this);
			loadTask.execute(2, new Void[0]);
		}
	}

	@Override
	public void onCreditLoaded(CreditManage cm) {
		// A null result leaves the control without a condition.
		if (cm != null) {
			// The same CreditManage-to-CacheCondition mapping as the gift and title screens.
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
