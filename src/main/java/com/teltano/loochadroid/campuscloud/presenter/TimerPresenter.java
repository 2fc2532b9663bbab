/*
 * Loader-backed presenter contract with start, pause and stop calls.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface TimerPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void start();
	public void pause();
	public void stop();
}
