/*
 * Loader-backed presenter contract with one call that sets a URL string.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface UrlPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setUrl(String url);
}
