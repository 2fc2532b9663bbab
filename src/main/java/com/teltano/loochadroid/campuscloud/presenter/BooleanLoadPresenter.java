/*
 * Declares the callback a presenter of an activity-bound view receives when a loader delivers a
 * boolean HTTP result, together with a caller-supplied parameter.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public interface BooleanLoadPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V> {

    public void onLoadFinished2(Loader<HttpResult<Boolean>> loaderObj, HttpResult<Boolean> data, Object param);
}
