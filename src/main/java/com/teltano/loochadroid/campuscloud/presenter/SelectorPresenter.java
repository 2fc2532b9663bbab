/*
 * Item presenter contract over a ContentView that handles an int result type and returns a
 * LocationInfo selector.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.mvp.view.ContentView;

public interface SelectorPresenter<V extends ContentView> extends ItemPresenter<V> {

	public void onResult(int type);
	public LocationInfo getSelector();
}
