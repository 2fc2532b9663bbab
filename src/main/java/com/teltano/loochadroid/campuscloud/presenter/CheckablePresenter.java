/*
 * Loader-backed presenter contract that receives a checked state and a hide notification.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface CheckablePresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setChecked(boolean isChecked);
	public void onHide();
}
