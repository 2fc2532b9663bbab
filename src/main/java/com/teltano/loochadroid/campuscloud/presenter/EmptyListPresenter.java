package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;

/**
 * Raw-typed item presenter adding no methods.
 */
public interface EmptyListPresenter extends ItemPresenter {
}
