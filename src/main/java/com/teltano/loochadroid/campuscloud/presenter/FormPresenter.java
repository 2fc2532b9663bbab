/*
 * Loader-backed presenter contract that submits a form as format, description and type strings.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface FormPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void submitForm(String format, String desc, String type);
}
