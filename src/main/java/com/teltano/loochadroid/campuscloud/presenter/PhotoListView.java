/*
 * Loader-based presenter contract whose one added call, refresh, takes no arguments.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface PhotoListView<V extends Presenter> extends LoaderPresenterContract<V>{
    void refresh();
}
