/*
 * Checks on a loader thread whether the telecom Wi-Fi is online and hands the outcome to a
 * BooleanLoadPresenter. loadData runs fetchBindStatus through the TelecomWifiDao processor. When
 * loading ends, onLoadFinished treats the delivered object as an HttpResult, and handleResult
 * forwards it along with whatever object was last given to setData.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.BooleanLoadPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;

import java.net.ConnectException;

public class BindStatusLoader extends NetworkDataLoader {
    /**
     * Extra object passed back unchanged as the third argument of onLoadFinished2, and null unless
     * setData is called. It is read when handleResult runs, so only a value set before then
     * reaches the presenter.
     */
    private Object data;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleResult(loader, (HttpResult) data);
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        return fetchBindStatus();
    }

    public BindStatusLoader(Context context, BooleanLoadPresenter presenter) {
        super(context, presenter);
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void handleResult(Loader loader, HttpResult result) {
        ((BooleanLoadPresenter) getPresenter()).onLoadFinished2(loader, result, data);
    }

    public Boolean fetchBindStatus() throws ConnectException, ResponseCodeException, ServerResponseException {
        return ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).isWifiOnline();
    }
}
