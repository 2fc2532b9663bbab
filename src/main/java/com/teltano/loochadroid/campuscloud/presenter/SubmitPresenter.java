/*
 * Loader-backed presenter contract that submits check-in, address and type strings.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface SubmitPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void submit(String checkIn, String address, String type);
}
