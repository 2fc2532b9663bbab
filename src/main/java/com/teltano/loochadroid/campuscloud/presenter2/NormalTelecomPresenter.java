/*
 * Drives the telecom Wi-Fi password screen around the GetTelecomPasswordExcute singleton, which
 * this presenter claims as listener at first start, at resume and before each query. The
 * singleton's ticks, results and finish signal are posted to one main-looper Handler before they
 * touch fields or the view. A result can come from the intent at first start, from preferences at
 * resume, or live through onPasswordResult, and each goes through showResult, which records the
 * password and the success flag. The scanner path then uploads that password with the scanned code
 * through QrcodeLoginLoader, while stop takes the local QR code off line through
 * QrCodeDeleteLoader.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.presenter.PlayerPresenter;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.campuscloud.task.QrCodeDeleteLoader;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.view.BindView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

/**
 * Gets the telecom Wi-Fi password through GetTelecomPasswordExcute and shows its countdown and
 * results. Opened from the QR code scanner (isReady) the password is then sent with the scanned
 * code, so the device that showed the code goes online.
 */
public class NormalTelecomPresenter extends LoaderPresenter<BindView> implements PlayerPresenter<BindView>,
        LoaderResultPresenter<BindView>, GetTelecomPasswordExcute.PasswordListener {

    /**
     * Set through setVisible. When true, queries are made in bind mode (setIsForBind), pause
     * uploads the password with the scanned code, and isReady reports true.
     */
    private boolean fromQRCodeScanner = false;
    /**
     * Set through setEnabled2. With it, a status 3 or 10 result outside the scanner path is stored
     * as the user token and handed back to the view as result 2.
     */
    private boolean fromOneKeyOnline = false;
    /** A query runs from execute until onQueryFinished. */
    private boolean querying = false;
    /** Whether the running query has delivered a result before its time ran out. */
    private boolean hasResult = false;
    /**
     * Starts as the intent's "password" extra and is replaced by every status-3 result; pause
     * sends whatever it holds, which is null if neither ever supplied one.
     */
    private String password;
    /**
     * Bound to the main looper, so the runnables posted by the listener callbacks run on the UI
     * thread in the order they were posted; onDestroy empties its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // The singleton holds one listener set through this call, so this presenter takes the slot
        // over from whichever screen last set it.
        GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(this);
        password = getContext().getIntent().getStringExtra("password");
        // Shows the idle state (status 0) with the stored success flag first, so any result below
        // replaces it.
        getView().showMessageWithFlag(0, null, hasPassword());
        // A status handed on by GetTelecomPasswordReceiver, or the scanner's password.
        int status = getContext().getIntent().getIntExtra("status", 0);
        // From the scanner, with a password in the intent and no status, the password is shown as
        // a status-3 result, which stores it and sets the flag; e.g. status 0, scanner true,
        // password "abc" gives showResult(3, "abc").
        if (status == 0 && fromQRCodeScanner && !TextUtils.isEmpty(password)) {
            status = 3;
        }
        if (status != 0) {
            showResult(status, password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(this);
        // A password that came by SMS while the app was in the background.
        int status = AppHelper.getIntPref(getContext(), "getPasswordStatus");
        if (status != 0) {
            // Reset to 0 before showing, so the same stored result is not shown again at the next
            // resume.
            AppHelper.setIntPref(getContext(), "getPasswordStatus", 0);
            showResult(status, AppHelper.getStringPref(getContext(), "getPasswordPassword"));
        }
        getView().isReady();
    }

    @Override
    public void onDestroy() {
        // Clearing the slot stops the singleton from calling back into a destroyed presenter, and
        // removing the queued runnables keeps already posted ticks and results from reaching the
        // view.
        GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 and 1001 are the SMS screens GetTelecomPasswordExcute opens; the wait starts on return.
        if (requestCode == 1000 || requestCode == 1001) {
            // The request code is handed on as a string whatever resultCode says, so returning
            // from either screen starts the wait.
            GetTelecomPasswordExcute.getInstance().sentSmsSuccess(String.valueOf(requestCode));
        }
    }

    /**
     * Becomes true with the first status 3 or 10 result shown; this class never sets it back to
     * false.
     */
    private boolean hasPassword() {
        return AppHelper.getBooleanPref(getContext(), "getPasswordSuccessed");
    }

    /**
     * Every result reaches the view here. hadPassword is read before the flag is set, so the view
     * can tell a first success from a repeat; e.g. the first status-10 result resets the binding
     * and then reaches the view as (3, message, false).
     */
    private void showResult(int status, String message) {
        boolean hadPassword = hasPassword();
        if (status == 10) {
            getView().resetBind();
            status = 3;
        }
        if (status == 3) {
            password = message;
            AppHelper.setBooleanPref(getContext(), "getPasswordSuccessed", true);
        }
        getView().showMessageWithFlag(status, message, hadPassword);
    }

    @Override
    public boolean beginLeftSwitch() {
        // A switch is refused from a started execute until the posted onQueryFinished clears
        // querying.
        return !querying;
    }

    @Override
    public void setText2(String text) {
        // Opens the rule page titled with the Wi-Fi string, with the given text as its URL;
        // CampusActivityManager decides whether it may start.
        Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
        intent.putExtra("title", getContext().getString(R.string.str_chinacn_wifi));
        intent.putExtra("intent_url", text);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void setVisible(boolean value) {
        fromQRCodeScanner = value;
    }

    @Override
    public void setFlags(boolean isPrivate, boolean isSelf) {
        // The listener and the bind mode are set on the singleton before execute, and hasResult is
        // cleared so onQueryFinished can spot a query that ended without a result.
        GetTelecomPasswordExcute excute = GetTelecomPasswordExcute.getInstance();
        excute.setOnGetTelecomPasswordListener(this);
        excute.setIsForBind(fromQRCodeScanner);
        hasResult = false;
        // Only an accepted execute marks the query running and disables the button; a refused
        // start leaves both as they were.
        if (excute.execute(getContext(), GetTelecomPasswordExcute.DEFAULT_TIME_OUT, isPrivate, isSelf)) {
            querying = true;
            getView().setBtnEnable(false);
        }
    }

    @Override
    public void onHide() {
        // Starts a query that is neither private nor self.
        setFlags(false, false);
    }

    @Override
    public void setEnabled2(boolean isEnabled) {
        fromOneKeyOnline = isEnabled;
    }

    @Override
    public void pause() {
        if (fromQRCodeScanner) {
            // Sends the password with the scanned code; the result shows as the last step.
            Bundle bundle = new Bundle();
            bundle.putString("qrcode", getContext().getIntent().getStringExtra("qrcode"));
            bundle.putString("password", password);
            showMessageRes(R.string.sync_with_server);
            // The loader's result comes back through QrcodeLoginLoader.handleResult to
            // onQrcodeLogin, which dismisses the progress message.
            restartLoader(R.id.id_upload_qrcode_status, bundle, new QrcodeLoginLoader(getContext(), this));
        }
    }

    @Override
    public void stop() {
        // The loader gets the locally stored QR code id; the progress message stays until a
        // finished load calls dismissProgress, as onLoadFinished3 does.
        Bundle bundle = new Bundle();
        bundle.putString("qrcode_id", CampusPreferences.loadLocalQrcode());
        showMessageRes(R.string.sync_with_server);
        restartLoader(R.id.id_off_line, bundle, new QrCodeDeleteLoader(getContext(), this));
    }

    @Override
    public void onLoadFinished3(Loader loader, HttpResult result, Object data) {
        destroyLoader(loader.getId());
        dismissProgress();
        // Only status "0" counts as success; a null result or any other status shows the failure
        // toast, and the view's isReady runs either way.
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            ToastHelper.showToast(getContext(), R.string.str_success_disable_online, Toast.LENGTH_LONG);
        } else {
            ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_LONG);
        }
        getView().isReady();
    }

    @Override
    public void reset() {
        // Opens the online devices page directly, without the CampusActivityManager check that
        // setText2 goes through.
        getContext().startActivity(new Intent(getContext(), ActOnlineDevicesPage.class));
    }

    @Override
    public boolean isReady() {
        return fromQRCodeScanner;
    }

    private void onQrcodeLogin(Loader<HttpResult<String>> loader, HttpResult<String> result) {
        destroyLoader(loader.getId());
        dismissProgress();
        // Three outcomes: status "0" shows the scanned-success text as message 0, otherwise the
        // server's own response text when it has one, else the generic failure text, both as
        // message 1.
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            getView().showMessage(0, getContext().getString(R.string.str_qrcode_scanned_success));
        } else if (result != null && result.getServerResponse() != null && !TextUtils.isEmpty(result.getServerResponse().response)) {
            getView().showMessage(1, result.getServerResponse().response);
        } else {
            getView().showMessage(1, getContext().getString(R.string.operation_fail));
        }
    }

    /* GetTelecomPasswordExcute.PasswordListener, called from its timer and query thread */
    @Override
    public void onTimeTick(int total, final int remain) {
        // Only remain reaches the view, with -100 as the first argument; the null check drops
        // ticks that run after the view is gone.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().showProgress(-100, remain);
                }
            }
        });
    }

    @Override
    public void onPasswordResult(final int status, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set even when the view is gone, so onQueryFinished never reports this query as
                // ending without a result.
                hasResult = true;
                if (getView() != null) {
                    showResult(status, msg);
                    // Sent here by one-key online for want of a password: go back with it.
                    if ((status == 3 || status == 10) && fromOneKeyOnline && !fromQRCodeScanner && !TextUtils.isEmpty(msg)) {
                        // Stored as the user token that OneKeyOnlinePresenter reads as its known
                        // password when its check runs.
                        CampusPreferences.userToken = msg;
                        getView().showResultData(2, null);
                    }
                }
            }
        });
    }

    @Override
    public void onQueryFinished(boolean hasSuccess, boolean needHumanRegister, boolean onTimeOut) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Handler posts run in order, so a result posted before this finish has already
                // set hasResult; with none, status 2 and an empty message are shown.
                querying = false;
                if (getView() != null) {
                    getView().setBtnEnable(true);
                    if (!hasResult) {
                        getView().showMessageWithFlag(2, "", hasPassword());
                    }
                }
            }
        });
    }

    /**
     * Runs on the loader's background thread and asks TelecomWifiDao for an auth token with the
     * scanned code and password from the Bundle that pause builds.
     */
    static class QrcodeLoginLoader extends NetworkDataLoader {

        public QrcodeLoginLoader(Context context, NormalTelecomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).requestAuthToken(
                    getArgs().getString("qrcode"), getArgs().getString("password"));
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The base handling runs first; the cast holds because the only constructor takes a
            // NormalTelecomPresenter.
            super.handleResult(loader, result);
            ((NormalTelecomPresenter) getPresenter()).onQrcodeLogin(loader, result);
        }
    }
}
