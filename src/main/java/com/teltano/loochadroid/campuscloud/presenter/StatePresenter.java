/*
 * Item presenter contract over a ContentView that handles an int result type and returns an int
 * state.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface StatePresenter<V extends ContentView> extends ItemPresenter<V> {

	public void onResult(int type);

	public int getState();
}
