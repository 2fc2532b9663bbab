/*
 * Loader-based presenter contract adding a callback that receives the search word string when the
 * search text changes.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface StringActionView<V extends Presenter> extends LoaderPresenterContract<V>{
    void onSearchTextChanged(String searchWord);
}
