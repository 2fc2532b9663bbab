/*
 * Loader-based presenter contract with an int onResult callback and an argument-free stop call.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * 分页View
 */
public interface PagingView<V extends Presenter> extends LoaderPresenterContract<V>{

    void onResult(int data);

    void stop();

}
