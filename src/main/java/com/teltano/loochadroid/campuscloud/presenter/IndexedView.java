/*
 * Loader-based presenter contract adding a single onResult callback that takes an int request
 * code.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface IndexedView<V extends Presenter> extends LoaderPresenterContract<V>{
    void onResult(int requestCode);
}
