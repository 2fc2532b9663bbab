/*
 * Async task base that holds its target only through a weak reference, so a running task does not
 * keep the target alive. Each final lifecycle hook reads the reference and calls the matching
 * target hook only if the target still exists. If the target is gone, the background work is
 * skipped and the result is null.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakTargetTask<Params, Progress, Result, WeakTarget> extends BaseAsyncTask<Params, Progress, Result> {
	protected WeakReference<WeakTarget> target;

	public WeakTargetTask(WeakTarget target) {
		super();
		this.target = new WeakReference<WeakTarget>(target);
	}

	@Override
	final protected void onPreExecute() {
		WeakTarget targetValue = target.get();
		if (targetValue != null)
			onTargetPreExecute(targetValue);
	}

	protected void onTargetPreExecute(WeakTarget targetValue) {

	}

	@Override
	final protected Result doInBackground(Params... params) {
		WeakTarget targetValue = target.get();
		// A collected target yields a null result without running doInBackgroundTarget.
		return targetValue != null ? doInBackgroundTarget(targetValue, params) : null;
	}

	abstract protected Result doInBackgroundTarget(WeakTarget targetValue, Params... params);

	@Override
	final protected void onPostExecute(Result result) {
		WeakTarget targetValue = target.get();
		if (targetValue != null)
			onTargetPostExecute(targetValue, result);
	}

	protected void onTargetPostExecute(WeakTarget targetValue, Result result) {

	}

}
