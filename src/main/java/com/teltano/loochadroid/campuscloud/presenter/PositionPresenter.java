/*
 * Loader-backed presenter contract that sets a long timestamp, handles an int result type, and has
 * a release call.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface PositionPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setTimestamp(long time);
	public void onResult(int type);
	public void release();
}
