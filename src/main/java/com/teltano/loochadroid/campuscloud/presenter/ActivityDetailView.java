/*
 * Presenter contract over an ItemPresenter whose view must be a CursorSearchView, adding one
 * setter that takes a mode string.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorSearchView;

public interface ActivityDetailView<V extends CursorSearchView> extends ItemPresenter<V>{
    void setMode(String mode);
}
