/*
 * Declares the callback a presenter of an activity-bound view receives when a loader finishes with
 * an HTTP result carrying a StatusCode, plus an arbitrary parameter passed through by the caller.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.StatusCode;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public interface DetailLoadPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V> {
    public void onLoadFinished4(Loader<HttpResult<StatusCode>> loaderObj, HttpResult<StatusCode> data, Object param);
}
