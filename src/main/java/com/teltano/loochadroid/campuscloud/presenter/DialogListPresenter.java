/*
 * Item presenter contract over a ContentView. It shows a dialog from a type, a result list and a
 * loop flag, and sets a limit.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;

public interface DialogListPresenter<V extends ContentView> extends ItemPresenter<V> {

	public void showDialog(String type, ArrayList<Object> result, boolean isLoop);
	public void setLimit(int limit);
}
