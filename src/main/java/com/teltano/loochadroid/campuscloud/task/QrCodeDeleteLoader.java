/*
 * Loader that disables a QR code entry by id over the network and returns the outcome together
 * with a caller-supplied payload. loadData reads "qrcode_id" from the args, calls disableWifi on
 * TelecomWifiDao and returns null. When the load finishes, handleResult runs the base handling and
 * then calls the presenter's onLoadFinished3 with the loader, the result and the payload.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;

import java.net.ConnectException;

public class QrCodeDeleteLoader extends NetworkDataLoader<Object, LoaderResultPresenter> {

    /**
     * Arbitrary object carried through the load and handed back unchanged to the presenter. It
     * must be set through setPayload before the result arrives, otherwise null is passed.
     */
    public Object payload;

    public QrCodeDeleteLoader(Context context, LoaderResultPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void handleResult(Loader<HttpResult<Object>> loader, HttpResult<Object> result) {
        super.handleResult(loader, result);
        getPresenter().onLoadFinished3(loader, result, payload);
    }

    @Override
    public Object loadData() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        return deleteQrCode();
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Void deleteQrCode() throws ConnectException,
            ResponseCodeException, ServerResponseException {
        Bundle bundle = getArgs();
        // A missing key yields null from Bundle.getString, and that null is passed on to
        // disableWifi.
        String qrcodeId = bundle.getString("qrcode_id");
        ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).disableWifi(qrcodeId);
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResult<Object>> loader, HttpResult<Object> result) {
        handleResult(loader, result);
    }
}
