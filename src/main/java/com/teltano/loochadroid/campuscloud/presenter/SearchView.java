/*
 * Loader-based presenter contract that clears notices for a user id string and marks all read.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface SearchView<V extends Presenter> extends LoaderPresenterContract<V>{
    void clearNotices(String userId);
    void markAllRead();

}
