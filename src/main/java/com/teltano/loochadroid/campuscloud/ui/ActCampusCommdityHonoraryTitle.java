/*
 * Shows the honorary-title store and gives the list adapter a CacheCondition to match titles
 * against. The condition comes from the "condition" intent extra when there is one. Otherwise
 * onRetry starts a CreditLoadTask, and onCreditLoaded maps the loaded CreditManage into a
 * condition. Unlike the gift and props screens, the condition goes to the control's adapter, not
 * the control. The control is inflated before setBody, and its presenter is attached under a new
 * BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.controls.CommdityControlHonoraryTitle;
import com.teltano.loochadroid.ui.controls.tasks.CreditLoadTask;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.presenter.BasePresenter;

public class ActCampusCommdityHonoraryTitle extends SlidingContentActivity implements
		CreditLoadTask.CreditCallback {
	private CacheCondition cacheCondition;

	private CommdityControlHonoraryTitle control;
	private CreditLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.title_store);
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("condition")) {
			this.cacheCondition = (CacheCondition) intent
					.getSerializableExtra("condition");
		}
		control = new CommdityControlHonoraryTitle(this);
		control.inflateContent(this);
		// The control's adapter is cast to AdapterCommodityHonoraryTitle, so it must be that type
		// for the condition to be set.
		if (cacheCondition != null) {
			((AdapterCommodityHonoraryTitle) control.getLoadContentAdapter())
					.setCondition(cacheCondition);
		} else {
			// Here onRetry starts the credit load; the result arrives in onCreditLoaded.
			onRetry();
		}
		setBody(control);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(control.getPresenter());
	}

	private void onRetry() {
		// Leaves a pending or running task alone, so repeated calls never overlap loads. A
		// finished task is replaced by a new one.
		if (loadTask == null
				|| loadTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			loadTask = new CreditLoadTask(this);
			loadTask.execute(2, new Void[0]);
		}
	}

	@Override
	public void onCreditLoaded(CreditManage cm) {
		// With a null result, the adapter keeps no condition.
		if (cm != null) {
			// Uses the same field mapping as the gift screens, so the adapter compares like with
			// like.
			CacheCondition myCondition = new CacheCondition();
			myCondition.minId = cm.level;
			myCondition.minTime = cm.add_credit_sum;
			myCondition.minLevel = cm.chest_sum;
			myCondition.maxTime = cm.all_credit;
			myCondition.maxCount = cm.best_praise_rank;
			myCondition.minFloor = cm.praise_sum;
			myCondition.minVersion = cm.relation_sum;
			if (control != null) {
				((AdapterCommodityHonoraryTitle) control.getLoadContentAdapter())
				.setCondition(myCondition);
			}
		}
	}

}
