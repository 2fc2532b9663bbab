/*
 * Loader that sets a visitor's status over the network and reports the raw result to its
 * presenter. loadData reads "userId" and "status" from the args, calls updateVisitor and returns
 * no data. onLoadFinished passes the result to handleResult. That method runs the base handling
 * first and then forwards every result to the presenter, with no toasts or status checks.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.net.ConnectException;

public class StatusUpdateLoader extends NetworkDataLoader<Void, LoaderResultView> {
    public StatusUpdateLoader(Context context, LoaderResultView presenter) {
        super(context, presenter);
    }

    @Override
    public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        super.handleResult(loader, result);
        getPresenter().onResult(loader, result);
    }

    @Override
    public Void loadData() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        return updateStatus();
    }

    public Void updateStatus() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        Bundle bundle = getArgs();
        String userId = bundle.getString("userId");
        // Bundle.getInt returns 0 when "status" is absent, so a missing argument sends status 0.
        int status = bundle.getInt("status");
        ProcessorRegistry.getProcessor(VisitorDao.class).updateVisitor(userId, status);
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        handleResult(loader, result);
    }
}
