/*
 * Loader-backed presenter contract for a header. It handles an int result type, sets a title and
 * resets.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface HeaderPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void onResult(int type);
	public void setTitle(String title);
	public void reset();
}
