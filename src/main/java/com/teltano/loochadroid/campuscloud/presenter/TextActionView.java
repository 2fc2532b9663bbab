/*
 * Loader-based presenter contract that clears notices of a type given as a string and marks all
 * read.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface TextActionView<V extends Presenter> extends LoaderPresenterContract<V> {
    void clearNotices(String NoticeType);

    void markAllRead();
}
