/*
 * Item presenter contract over a ContentView with one callback that takes an int result type.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface SelectionPresenter<V extends ContentView> extends ItemPresenter<V>  {

	public void onResult(int type);
}
