/*
 * Extends the presenter contract with a data cycle: loadData fetches, and onResponse,
 * onRefreshComplete and onReset receive the outcome.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.view.Presenter;

import java.net.ConnectException;

/**
 * Presenter whose data an ApiDataLoader fetches from the server in the background.
 */
public interface ActivityPresenter<C extends Context, V extends Presenter> extends BasePresenter<C, V> {
    /**
     * May fail with a connection error or either server error exception, and returns the loaded
     * object untyped.
     */
    Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException;

    void onRefreshComplete();

    void onResponse(HttpResult<Object> result);

    void onReset();
}
