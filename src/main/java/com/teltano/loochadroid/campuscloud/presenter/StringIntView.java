/*
 * Loader-based presenter contract with one action-click callback carrying a params string and an
 * int id.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface StringIntView<V extends Presenter> extends LoaderPresenterContract<V>{
    void onActionClick(String params, int id);
}
