/*
 * Item presenter contract tied to CursorBaseView views, with one call that sets a string key.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorBaseView;
import com.teltano.mvp.view.Presenter;

public interface KeyPresenter<V extends Presenter> extends ItemPresenter<CursorBaseView> {

	public void setKey(String key);
}
