/*
 * Loader-backed presenter contract whose single call sets an int count.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface CountPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setCount(int count);
}
