/*
 * Loader-based presenter contract with one onResult callback taking an int id.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface PositionView<V extends Presenter> extends LoaderPresenterContract<V>{
    void onResult(int id);
}
