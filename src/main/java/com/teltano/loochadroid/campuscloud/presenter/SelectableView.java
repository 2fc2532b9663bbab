/*
 * ItemPresenter contract over a ContentView adding an onResult callback that takes an int id.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface SelectableView<V extends ContentView> extends ItemPresenter<V>{
    void onResult(int id);
}
