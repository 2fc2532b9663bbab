package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * Loader presenter of a page view.
 */
public interface BaseViewPresenter<V extends Presenter> extends LoaderPresenterContract<V> {
}
