/*
 * FragmentActivity presenter contract with a callback that takes an untyped Loader, its untyped
 * HttpResult and a separate result object.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.view.Presenter;

public interface LoaderResultPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V>{

	public void onLoadFinished3(Loader loader, HttpResult data, Object result);
}
