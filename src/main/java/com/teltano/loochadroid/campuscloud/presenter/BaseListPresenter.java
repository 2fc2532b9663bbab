/*
 * List presenter contract that adds nothing to LoaderPresenterContract.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface BaseListPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

}
