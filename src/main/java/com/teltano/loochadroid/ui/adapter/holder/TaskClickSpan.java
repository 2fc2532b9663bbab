/*
 * A clickable text span that, on tap, queues a SettingsPresenter.CheckUpdateTask on
 * SingleThreadScheduler's instance.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.campuscloud.presenter2.SettingsPresenter;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;

public class TaskClickSpan extends ClickableSpan{

	@Override public void onClick(View widget) {
		SingleThreadScheduler.getInstance().execute(new SettingsPresenter.CheckUpdateTask());
	}
}
