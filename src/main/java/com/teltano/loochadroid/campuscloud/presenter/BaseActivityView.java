/*
 * Marker contract: an ItemPresenter over any Presenter-typed view that declares no members of its
 * own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.Presenter;

public interface BaseActivityView<V extends Presenter> extends ItemPresenter<V> {
}
