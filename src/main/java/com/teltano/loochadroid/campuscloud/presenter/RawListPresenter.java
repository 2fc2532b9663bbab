/*
 * Item presenter contract that adds no members of its own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.Presenter;

public interface RawListPresenter<V extends Presenter> extends ItemPresenter<V> {
}
