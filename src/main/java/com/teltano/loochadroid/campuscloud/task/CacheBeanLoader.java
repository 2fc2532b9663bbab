/*
 * Loads the telecom Wi-Fi configuration as a StatusCode on a loader thread and passes the result
 * to a DetailLoadPresenter. loadData calls fetchCacheBean, which asks the TelecomWifiDao processor
 * for getWifiConfig. onLoadFinished casts the delivered object to HttpResult, and handleResult
 * forwards it to onLoadFinished4 together with the data field.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.StatusCode;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.DetailLoadPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;

import java.net.ConnectException;

public class CacheBeanLoader extends NetworkDataLoader {
    private Object data;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleResult(loader, (HttpResult) data);
    }
    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        return fetchCacheBean();
    }

    public CacheBeanLoader(Context context, DetailLoadPresenter presenter) {
        super(context, presenter);
    }
    /**
     * The presenter cast relies on the constructor, which accepts only a DetailLoadPresenter and
     * hands it to the base class.
     */
    @Override
    public void handleResult(Loader loader, HttpResult result) {
        ((DetailLoadPresenter) getPresenter()).onLoadFinished4(loader, result, data);
    }
    public StatusCode fetchCacheBean() throws ConnectException, ResponseCodeException, ServerResponseException {
        return ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).getWifiConfig();
    }
}
