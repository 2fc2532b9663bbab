/*
 * ItemPresenter contract over a CursorToggleView that updates a buzzing state from an on flag and
 * an int type. It also accepts, rejects or deletes a VisitorCache entry.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.view.CursorToggleView;
import com.teltano.mvp.view.Presenter;

/**
 * 个人主页View
 */
public interface ProfileView<V extends Presenter> extends ItemPresenter<CursorToggleView> {
    void updateBuzzingState(boolean isOn, int type);

    void acceptVisitor(VisitorCache bean);

    void rejectVisitor(VisitorCache bean);

    void deleteVisitor(VisitorCache bean);
}
