/*
 * Loader-based presenter contract that adds no members and serves as a distinct type over
 * LoaderPresenterContract.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface RawDataView<V extends Presenter> extends LoaderPresenterContract<V> {

}
