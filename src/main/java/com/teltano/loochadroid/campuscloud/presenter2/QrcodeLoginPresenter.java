/*
 * Shows a QR code built from the intent's qrcode content, then polls the server until that code is
 * scanned. onFirstStart saves the qrcode_id and starts a QRCodeLoader. onBitmapLoaded puts the
 * image on the view and starts polling through pollHandler, whose message 1 runs a
 * QrcodeStateLoader that reports to onQrcodeState. Each status-1 reply queues the next poll, timed
 * through the onlineCountdown field that countDownTimer updates; stopPolling resets both. A
 * successful scan, or a status-0 result in onLoadFinished3, runs a BindStatusLoader through
 * onOnlineCheck, whose result can request a fresh QR code with the user token.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.BitmapPresenter;
import com.teltano.loochadroid.campuscloud.presenter.BooleanLoadPresenter;
import com.teltano.loochadroid.campuscloud.presenter.CheckablePresenter;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.task.BindStatusLoader;
import com.teltano.loochadroid.campuscloud.task.QRCodeLoader;
import com.teltano.loochadroid.campuscloud.task.QrCodeDeleteLoader;
import com.teltano.loochadroid.campuscloud.view.TipView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class QrcodeLoginPresenter<V extends TipView> extends LoaderPresenter<V> implements BitmapPresenter<V>, CheckablePresenter<V>, LoaderResultPresenter<V>, BooleanLoadPresenter<V> {

    protected String qrcodeId;
    protected String qrcodeContent;


    /**
     * Delay in milliseconds before the next poll; starts at 10 seconds, and onTick writes
     * the remaining milliseconds of the current countdown.
     */
    private int onlineCountdown = 10 * 1000;

    /**
     * The timer counts down 10 s in 1 s ticks and only updates onlineCountdown. onFinish sets it
     * to 0, so a poll queued after expiry is sent with no delay.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            onlineCountdown = (int) millisUntilFinished;
        }

        @Override
        public void onFinish() {
            onlineCountdown = 0;
        }
    };


    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // getStringExtra returns null for a missing extra, and that null is then stored and passed
        // on unchanged.
        qrcodeContent = getContext().getIntent().getStringExtra("qrcode");
        qrcodeId = getContext().getIntent().getStringExtra("qrcode_id");
        // The id is also persisted in the wifi_store preference file, apart from the qrcodeId
        // field that polling reads.
        AppHelper.setStringPrefInFile(BaseApplication.getInstance(), "qrcode_id", qrcodeId, "wifi_store");
        requestQrcode(qrcodeContent);
    }


    /**
     * The loader is destroyed first, so a later restartLoader with the same id starts fresh. A QR
     * code is requested only when the entity is true and the loader's data is Boolean true. An
     * entity of false shows the make-sure-wifi toast, and a null result or entity does nothing.
     */
    @Override
    public void onLoadFinished2(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result, Object data) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (result != null && result.getEntity() != null && result.getEntity()) {
            if (data != null && data instanceof Boolean && ((Boolean) data)) {
                requestQrcode(CampusPreferences.userToken);
            }
        } else {
            if (result != null && result.getEntity() != null && !result.getEntity())
                ToastHelper.showToast(getContext(), R.string.make_sure_wifi, Toast.LENGTH_SHORT);
        }
    }

    /**
     * obj is attached to the BindStatusLoader with setData, and Boolean true also shows the sync
     * message. Both calls in this class pass false, so they check the bind status without that
     * message.
     */
    public void onOnlineCheck(Object obj) {
        if (obj != null && obj instanceof Boolean && ((Boolean) obj)) {
            showMessageRes(R.string.sync_with_server);
        }
        BindStatusLoader bindStatusLoader = new BindStatusLoader(getContext(), this);
        bindStatusLoader.setData(obj);
        restartLoader(R.id.id_check_wifi, null, bindStatusLoader);

    }


    /**
     * The value goes into the bundle under key qrcode, whether it is the intent's content or
     * CampusPreferences.userToken. restartLoader replaces any load still running under id_qrcode.
     */
    protected void requestQrcode(String userToken) {
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", userToken);
        showMessageRes(R.string.str_waiting_for_generate_qrcode);
        restartLoader(R.id.id_qrcode, bundle, new QRCodeLoader(getContext(), this));
    }

    /**
     * A null bitmap leaves the view unchanged and starts no polling. Calling stopPolling before
     * startPolling drops any queued poll and resets the delay to 10 000 ms, so a new code does not
     * start a second poll chain.
     */
    @Override
    public void onBitmapLoaded(Loader<Bitmap> loader, Bitmap data) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (data != null) {
            getView().setQRCode(data);
            stopPolling();
            startPolling();
        }
    }

    /**
     * Only message 1 is handled: it re-runs QrcodeStateLoader under id_query_state with the
     * current qrcodeId. The no-argument Handler uses the Looper of the thread that creates the
     * presenter.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("qrcode_id", qrcodeId);
                    restartLoader(R.id.id_query_state, bundle, new QrcodeStateLoader(getContext(), QrcodeLoginPresenter.this));
                    break;
            }
        }
    };

    /**
     * Sends the first poll at once; onQrcodeState queues every later one.
     */
    private void startPolling() {
        pollHandler.sendEmptyMessage(1);
    }

    /**
     * Removes queued poll messages, cancels the timer and restores the 10 000 ms delay that the
     * next status-1 reply will use.
     */
    protected void stopPolling() {
        destroyLoader(R.id.id_query_qrcode);
        pollHandler.removeMessages(1);
        countDownTimer.cancel();
        onlineCountdown = 10 * 1000;
    }

    /**
     * Fetches the scan state for the qrcode_id argument through TelecomWifiDao and hands the
     * HttpResult to the presenter's onQrcodeState.
     */
    static class QrcodeStateLoader extends NetworkDataLoader {

        public QrcodeStateLoader(Context context, QrcodeLoginPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return queryState();
        }

        public String queryState() throws ConnectException, ResponseCodeException, ServerResponseException {
            String qrcodeId = getArgs().getString("qrcode_id");
            String ret = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchWifiPassword(qrcodeId);
            return ret;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The unchecked cast assumes the loaded object is an HttpResult<String>.
            handleResult(loader, (HttpResult<String>) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            ((QrcodeLoginPresenter) getPresenter()).onQrcodeState(loader, result);
        }

    }

    /**
     * Status 0 saves the code locally, stops polling and checks the bind status. Status 1 queues
     * another poll, 60016 shows the invalid-code tip, and any other status stops polling without a
     * tip. A null result queues nothing, so polling just ends. The first status-1 reply after
     * stopPolling waits 10 000 ms; each later one waits whatever onlineCountdown holds when the
     * reply arrives, for example 0 once onFinish has run.
     */
    private void onQrcodeState(Loader<HttpResult<String>> loader, HttpResult<String> result) {
        destroyLoader(loader.getId());
        if (result != null) {
            if (TextUtils.equals(result.getStatusCode(), "0")) {
                getView().showTip(0, getContext().getString(R.string.str_qrcode_scanned_success));
                CampusPreferences.saveLocalQrcode(qrcodeId);
                stopPolling();
                onOnlineCheck(false);
            } else if (TextUtils.equals(result.getStatusCode(), "1")) {
                // The timer is restarted after queuing, so the next delay reflects the milliseconds
                // left in the new countdown.
                pollHandler.sendMessageDelayed(pollHandler.obtainMessage(1), onlineCountdown);
                countDownTimer.cancel();
                countDownTimer.start();

            } else if (TextUtils.equals(result.getStatusCode(), "60016")) {
                getView().showTip(1, getContext().getString(R.string.str_invalid_qrcode));
                stopPolling();
            } else {
                stopPolling();
            }

        }
    }
    /**
     * Stops polling before the base teardown, so no queued message re-runs a loader afterwards.
     */
    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }


    /**
     * checked true sets the payload to the string true, and false leaves it unset. The qrcode_id
     * goes in the bundle, and the request runs under id_off_line.
     */
    @Override
    public void setChecked(boolean checked) {

        Bundle bundle = new Bundle();
        QrCodeDeleteLoader loader = new QrCodeDeleteLoader(getContext(), this);
        if (checked) {
            loader.setPayload("" + checked);
        }
        bundle.putString("qrcode_id", qrcodeId);
        showMessageRes(R.string.sync_with_server);
        restartLoader(R.id.id_off_line, bundle, loader);
    }


    /**
     * Status 0 shows the success toast and re-runs the bind check without the sync message. A null
     * result or any other status shows the failure toast.
     */
    @Override
    public void onLoadFinished3(Loader loader, HttpResult result, Object data) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            ToastHelper.showToast(getContext(), R.string.str_success_disable_online, Toast.LENGTH_LONG);
            onOnlineCheck(false);
        } else {
            ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_LONG);
        }

    }

    /**
     * Hiding the view opens ActOnlineDevicesPage from this presenter's context.
     */
    @Override
    public void onHide() {
        Intent intent = new Intent(getContext(), ActOnlineDevicesPage.class);
        getContext().startActivity(intent);
    }
}
