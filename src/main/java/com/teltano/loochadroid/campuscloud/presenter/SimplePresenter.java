package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

/**
 * Item presenter for content views, adding no methods.
 */
public interface SimplePresenter<V extends ContentView> extends ItemPresenter<V> {

}
