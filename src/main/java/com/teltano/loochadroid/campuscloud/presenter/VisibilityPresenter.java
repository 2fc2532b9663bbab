/*
 * Item presenter contract tied to GroupListView views, with show and hide calls.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupListView;
import com.teltano.mvp.view.Presenter;

public interface VisibilityPresenter<V extends Presenter> extends ItemPresenter<GroupListView> {

	public void show();
	public void hide();
}
