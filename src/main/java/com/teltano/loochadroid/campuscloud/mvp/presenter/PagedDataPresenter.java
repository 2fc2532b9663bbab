package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.Presenter;

/**
 * Presenter of data shown page by page.
 */
public interface PagedDataPresenter<V extends Presenter> extends ItemPresenter<V> {
}
