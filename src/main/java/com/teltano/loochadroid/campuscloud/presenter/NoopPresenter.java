package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;

/**
 * Raw-typed loader presenter adding no methods.
 */
public interface NoopPresenter extends LoaderPresenterContract {
}
