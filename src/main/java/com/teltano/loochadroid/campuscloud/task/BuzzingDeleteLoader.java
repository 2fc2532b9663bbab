/*
 * Loader that removes a visitor entry by user id over the network and reports the outcome through
 * toasts and the presenter. loadData reads the "userId" argument and calls removeVisitor,
 * producing no payload. onLoadFinished hands the wrapped HttpResult to handleResult, which first
 * runs the base handling, then picks a toast from the status code, and finally forwards the result
 * to the presenter.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class BuzzingDeleteLoader extends NetworkDataLoader<Void, LoaderResultView> {
    public BuzzingDeleteLoader(Context context, LoaderResultView presenter) {
        super(context, presenter);
    }

    @Override
    public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        super.handleResult(loader, result);
        // An HTTP code of -1 skips both toasts, but the presenter is still notified below.
        if (result.getHttpCode() != -1) {
            if ("0".equals(result.getStatusCode())) {
                ToastHelper.showToast(getContext(), R.string.delete_buzzing_success, Toast.LENGTH_SHORT, 1);
            } else if (!TextUtils.equals("2011", result.getStatusCode())) {
                ToastHelper.showToast(getContext(), R.string.delete_buzzing_failure, Toast.LENGTH_SHORT, 1);
            }
        }
        // This runs for every result, including the -1 HTTP code and status "2011" cases that show
        // no toast.
        getPresenter().onResult(loader, result);
    }

    @Override
    public Void loadData() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        return deleteBuzzing();
    }

    public Void deleteBuzzing() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        // The args must be set before loading. A missing "userId" key yields null from
        // Bundle.getString, and that null goes straight to removeVisitor.
        Bundle bundle = getArgs();
        String userId = bundle.getString("userId");
        ProcessorRegistry.getProcessor(VisitorDao.class).removeVisitor(userId);
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        handleResult(loader, result);
    }
}
