/*
 * Item presenter contract over a ContentView that sets a hint string.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface HintPresenter<V extends ContentView> extends ItemPresenter<V> {

	public void setHint(String hint);
}
