/*
 * Fixes the context type to FragmentActivity and adds destroyLoader, which takes the id of a
 * loader the presenter runs.
 */
package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.Presenter;

/**
 * Presenter that runs its work in the support loaders of its FragmentActivity.
 */
public interface LoaderPresenterContract<V extends Presenter> extends BasePresenter<FragmentActivity, V> {
    void destroyLoader(int id);
}
