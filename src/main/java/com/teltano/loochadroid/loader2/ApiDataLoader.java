/*
 * Runs a network request through the presenter on a background thread and hands the wrapped
 * outcome back to it. loadData is the step that the inherited fetchResponse wraps into an
 * HttpResult. handleResult first lets the superclass react to error codes, then tells the
 * presenter its refresh is over before passing it the response.
 */
package com.teltano.loochadroid.loader2;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.ActivityPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;

import java.net.ConnectException;

/**
 * description: 异步加载API的加载器
 */
public class ApiDataLoader extends NetworkDataLoader{

    public ApiDataLoader(Context context, ActivityPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Gives null when the weakly held presenter is already gone, so the wrapped result then
     * carries a null entity.
     */
    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        Object entity = null;
        ActivityPresenter presenter = (ActivityPresenter) getPresenter();
        if(presenter!=null){
            entity = presenter.loadData();
        }
        return entity;
    }
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        handleResult(loader, (HttpResult) o);
    }
    @Override
    public void handleResult(Loader loaderResult, HttpResult result) {
        super.handleResult(loaderResult, result);
        ActivityPresenter presenter = (ActivityPresenter) getPresenter();
        if(presenter!=null){
            presenter.onRefreshComplete();
            presenter.onResponse(result);
        }
    }

    /**
     * Lets the presenter drop its data when the loader manager resets this loader.
     */
    @Override
    public void onLoaderReset(Loader loaderResult) {
        ActivityPresenter presenter = (ActivityPresenter) getPresenter();
        if(presenter!=null){
            presenter.onReset();
        }
    }

}
