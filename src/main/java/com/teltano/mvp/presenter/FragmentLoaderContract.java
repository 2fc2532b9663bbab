package com.teltano.mvp.presenter;

import com.teltano.mvp.view.Presenter;

/**
 * Loader presenter of a view that needs nothing more.
 */
public interface FragmentLoaderContract<V extends Presenter> extends LoaderPresenterContract<V> {
}
