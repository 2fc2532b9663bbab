/*
 * Loader-backed presenter contract that adds no members to LoaderPresenterContract.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface EmptyPresenter<V extends Presenter> extends LoaderPresenterContract<V> {
}
