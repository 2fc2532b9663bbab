/*
 * Adds to the loader contract the two calls a paged list needs, a refresh and a next page.
 */
package com.teltano.mvp.presenter;

import com.teltano.mvp.view.Presenter;

/**
 * Presenter of a list that is refreshed and paged further.
 */
public interface ItemPresenter<V extends Presenter> extends LoaderPresenterContract<V> {
    void refreshData();

    void loadMore();
}
