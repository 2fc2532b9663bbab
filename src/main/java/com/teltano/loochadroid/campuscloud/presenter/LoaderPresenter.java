/*
 * Item presenter contract over a ContentView whose only call is load.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface LoaderPresenter<V extends ContentView> extends ItemPresenter<V> {

	public void load();
}
