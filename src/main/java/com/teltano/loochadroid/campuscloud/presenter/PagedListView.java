/*
 * Loader-based presenter contract adding an argument-free loadMore and a getTotal that returns an
 * int.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * 就是分页列表
 */
public interface PagedListView<V extends Presenter> extends LoaderPresenterContract<V>{
    void loadMore();
    int getTotal();
}
