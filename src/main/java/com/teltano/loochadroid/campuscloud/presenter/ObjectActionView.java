/*
 * ItemPresenter contract over a ContentView with one click callback taking an int id and an
 * untyped Object.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface ObjectActionView<V extends ContentView> extends ItemPresenter<V>{
    void onItemClick(int rcId, Object object);
}
