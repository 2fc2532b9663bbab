/*
 * Loader-backed presenter contract with a single callback that receives an int index.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface IndexPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void onResult(int index);

}
