/*
 * ItemPresenter contract over a ContentView that selects or unlocks a tab, both calls taking the
 * same int type.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface TabSelectionView<V extends ContentView> extends ItemPresenter<V>{
    void selectTab(int type);
    void unlock(int type);
}
