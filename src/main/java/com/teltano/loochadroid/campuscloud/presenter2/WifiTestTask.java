/*
 * Runs a chain of connectivity checks and shows each check's outcome on one of six CounterView
 * rows, numbered 0 to 5. startTest launches ServerStatusLoader, and each loader's handleResult
 * calls back into a private handleStepNResult, which starts the next loader. Steps 1 and 4 always
 * move on. A failed step 2 or 3 skips ahead to checkCarrier, which every path reaches, and which
 * then runs checkNetwork. Along the way the presenter fields wifiOk, netOk and onWifi and the
 * errorCodes buffer collect the failures, and the end of the chain hands them to the view through
 * setVisible and setEnabled. Row states go through setCount: 3 is set on every row at start, 2
 * just before a row's loader starts, 1 through onResult and 0 through markStepOk.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.StatusCode;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.DetailLoadPresenter;
import com.teltano.loochadroid.campuscloud.presenter.TitledView;
import com.teltano.loochadroid.campuscloud.view.CounterView;
import com.teltano.loochadroid.campuscloud.task.CacheBeanLoader;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.presenter.LoaderPresenter;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiTestTask extends LoaderPresenter<CounterView> implements TitledView<CounterView>, DetailLoadPresenter<CounterView> {
    /**
     * Set false when any of steps 1 to 4 fails or by markAllFailed. Passed to
     * getView().setVisible.
     */
    private boolean wifiOk = true;
    /**
     * Cleared on every failure that clears wifiOk, and also when the carrier or network check
     * fails. Passed to getView().setEnabled at the end of checkNetwork.
     */
    private boolean netOk = true;
    /**
     * Only markAllFailed sets this false. When it is false, getErrorMessage returns the not-wifi
     * alert instead of the error codes.
     */
    private boolean onWifi = true;
    /**
     * Failed steps append here, either through StatusCode.serialize() or as literal "51;" and
     * "61;". startTest empties it so codes from an earlier run don't carry over.
     */
    private StringBuilder errorCodes = new StringBuilder();

    /**
     * 开始新的测试
     */
    @Override
    public void startTest() {
        // All four fields are reset before any branch because this presenter is reused across
        // runs.
        errorCodes.setLength(0);
        onWifi = true;
        wifiOk = true;
        netOk = true;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            markAllFailed();
        } else {
            // Puts all six rows back to state 3, then moves row 0 to state 2 just before its
            // loader starts.
            getView().setCount(0, 3);
            getView().setCount(1, 3);
            getView().setCount(2, 3);
            getView().setCount(3, 3);
            getView().setCount(4, 3);
            getView().setCount(5, 3);
            getView().setCount(0, 2);
            restartLoader(R.id.id_check_1, null, new ServerStatusLoader(getContext(), this));
        }
    }

    /**
     * Marks rows 0 to 3 as failed without running any loader. checkCarrier still decides rows 4
     * and 5, so even with no network those two rows depend on login state and settings.
     */
    public void markAllFailed() {
        onWifi = false;
        wifiOk = false;
        netOk = false;
        onResult(0);
        onResult(1);
        onResult(2);
        onResult(3);
        checkCarrier();
    }

    @Override
    public String getErrorMessage() {
        // Returns an empty string when nothing failed and onWifi is still true. For example, if
        // errorCodes holds "51;61;", the result is str_error_code formatted with "51;61;".
        String ret = errorCodes.toString();
        if (!TextUtils.isEmpty(ret))
            ret = getContext().getString(R.string.str_error_code, ret);
        // Replaces the code message completely instead of adding to it.
        if (!onWifi)
            ret = getContext().getString(R.string.str_alert_not_wifi);
        return ret;
    }

    /**
     * Step 1 loader. The constructor needs a WifiTestTask because handleResult casts
     * getPresenter() back to that type.
     */
    static class ServerStatusLoader extends NetworkDataLoader {

        public ServerStatusLoader(Context context, WifiTestTask presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return queryServerStatus();
        }


        /**
         * Builds the step 1 code in stages. It starts at 11, becomes 12 once the request returns,
         * 0 if the server status equals "0", and 13 if the request throws. A non-"0" status is
         * kept in detail.
         */
        public StatusCode queryServerStatus() throws ConnectException, ResponseCodeException, ServerResponseException {
            StatusCode ret = new StatusCode(11);
            try {
                // Waits half a second before the request. If interrupted, it prints the stack
                // trace and goes on with the check.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", "0");
            List<FormField> fields = new ArrayList<FormField>();
            ServerSetting serverSetting = ServerSetting.getServerSetting();
            // Sends "1" as the "after" value when no deviceId is stored, and serverSyncTime
            // otherwise.
            String defaultSyncTime = TextUtils.isEmpty(serverSetting.deviceId) ? "1" : String.valueOf(serverSetting.serverSyncTime);
            StringFormField formField = new StringFormField();
            formField.setName("after");
            formField.setBody(defaultSyncTime);
            fields.add(formField);
            StringFormField macForm = new StringFormField();
            macForm.setName(QueryParams.serverDeviceIdKey);
            macForm.setBody(serverSetting.deviceId);
            fields.add(macForm);
            try {
                ServerResponse response = UserManager.getInstance().requestWithParams(headers, ApiEndpoint.CampusBindTextQuery, fields, ServerResponse.class);
                // Set before the response is checked, so a null response stays at 12 rather than
                // 11.
                ret.code = 12;
                if (response != null) {
                    if (TextUtils.equals(response.getStatus(), "0"))
                        ret.code = 0;
                    else
                        ret.detail = response.getStatus();
                }
            } catch (Exception e) {
                ret.code = 13;
            }
            return ret;
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // Runs the base handling first, then passes the result to the presenter so the chain
            // moves on.
            super.handleResult(loader, result);
            ((WifiTestTask) getPresenter()).handleStep1Result(loader, result);
        }
    }

    /**
     * Step 1 failure clears both flags but still goes on to step 2.
     */
    private void handleStep1Result(Loader<HttpResult<StatusCode>> loader, HttpResult<StatusCode> result) {
        destroyLoader(loader.getId());
        StatusCode statusCode = result.getEntity();
        if (statusCode.isSuccess())
            markStepOk(0);
        else {
            // Puts the HTTP code into subCode before serialize(), so the appended error text
            // carries it.
            statusCode.subCode = result.getHttpCode();
            wifiOk = false;
            netOk = false;
            onResult(0);
            errorCodes.append(statusCode.serialize());
        }
        startStep2();
    }

    private void startStep2() {
        getView().setCount(1, 2);
        restartLoader(R.id.id_check_2, null, new ServerUrlLoader(getContext(), this));
    }

    static class ServerUrlLoader extends NetworkDataLoader {

        public ServerUrlLoader(Context context, WifiTestTask presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return testServerUrl();
        }

        /**
         * Step 2 code is 21 at start, 22 once loadWifiConfig returns and 23 on IOException. The
         * extra and subCode values from loadWifiConfig are copied for the next step.
         */
        public StatusCode testServerUrl() throws ConnectException, ResponseCodeException, ServerResponseException {
            StatusCode ret = new StatusCode(21);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = ServerSetting.getServerSetting().wifiTestingUrl;
            try {
                StatusCode status = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).loadWifiConfig(url);
                ret.code = 22;
                ret.extra = status.extra;
                ret.subCode = status.subCode;
            } catch (IOException e) {
                ret.code = 23;
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            ((WifiTestTask) getPresenter()).handleStep2Result(loader, result);
        }
    }

    /**
     * Success is judged only by a non-empty extra, not by the code. extra becomes step 3's
     * "location" argument.
     */
    private void handleStep2Result(Loader<HttpResult<StatusCode>> loader, HttpResult<StatusCode> result) {
        destroyLoader(loader.getId());
        StatusCode statusCode = result.getEntity();
        String extra = statusCode.extra;
        if (!TextUtils.isEmpty(extra)) {
            markStepOk(1);
            startStep3(extra);
        } else {
            // Without a location, steps 3 and 4 can't run, so rows 1 to 3 are failed together and
            // the chain jumps straight to the carrier check.
            wifiOk = false;
            netOk = false;
            onResult(1);
            onResult(2);
            onResult(3);
            errorCodes.append(statusCode.serialize());
            checkCarrier();
        }
    }

    private void startStep3(String ip) {
        getView().setCount(2, 2);
        Bundle bundle = new Bundle();
        // Hands the location string to WifiIpLoader through the loader args under the key
        // "location".
        bundle.putString("location", ip);
        restartLoader(R.id.id_check_3, bundle, new WifiIpLoader(getContext(), this));
    }

    static class WifiIpLoader extends NetworkDataLoader {
        /**
         * localIp and userIp are written by checkWifiIp and read back in handleResult for the
         * presenter.
         */
        String localIp;
        String userIp;

        public WifiIpLoader(Context context, WifiTestTask presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return checkWifiIp();
        }


        /**
         * Code 31 means the wifi IP differs from the IP in the location, 32 means wifi is
         * disabled, and 0 means the two match.
         */
        public StatusCode checkWifiIp() throws ConnectException, ResponseCodeException, ServerResponseException {
            StatusCode statusCode = new StatusCode(31);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String location = getArgs().getString("location");
            userIp = location.replaceAll(".*?wlanuserip=(.*)", "$1");
            if (userIp.indexOf("&") != -1)
                userIp = userIp.substring(0, userIp.indexOf("&"));
            // Reset so a disabled adapter leaves localIp null, which never equals the non-null
            // userIp, so the code stays at 32.
            localIp = null;
            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // Falls back to the DHCP address when WifiInfo reports 0.
                if (ipAddress == 0)
                    ipAddress = dhcpInfo.ipAddress;
                // The int holds the lowest octet first. For example, 0x0101A8C0 gives 192.168.1.1.
                String myIpAddress = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
                localIp = myIpAddress;
            } else {
                statusCode.code = 32;
            }
            if (TextUtils.equals(localIp, userIp)) {
                statusCode.code = 0;
            }
            return statusCode;
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            final String ip = getArgs().getString("location");
            ((WifiTestTask) getPresenter()).handleStep3Result(loader, result, ip, userIp, localIp);
        }
    }

    /**
     * Row 2 gets its result through setCountText with the step 3 text. Success goes on to step 4.
     * Failure marks row 3 as failed and skips to the carrier check.
     */
    private void handleStep3Result(Loader<HttpResult<StatusCode>> loader, HttpResult<StatusCode> result, String loc, String ip1, String ip2) {
        destroyLoader(loader.getId());
        final String text = getContext().getString(R.string.str_one_key_test_step3);
        StatusCode statusCode = result.getEntity();
        if (statusCode.isSuccess()) {
            getView().setCountText(2, 0, text);
            startStep4();
        } else {
            wifiOk = false;
            netOk = false;
            getView().setCountText(2, 1, text);
            onResult(3);
            errorCodes.append(statusCode.serialize());
            checkCarrier();
        }
    }

    private void startStep4() {
        getView().setCount(3, 2);
        restartLoader(R.id.id_check_4, null, new CacheBeanLoader(getContext(), this));
    }

    /**
     * Step 4 callback for CacheBeanLoader. It always ends in checkCarrier, whether step 4 passed
     * or failed.
     */
    @Override
    public void onLoadFinished4(Loader<HttpResult<StatusCode>> loader, HttpResult<StatusCode> result, Object cacheBean) {
        destroyLoader(loader.getId());
        // A missing entity is reported under code 47 instead of dereferencing null.
        StatusCode statusCode = (result.getEntity() != null) ? result.getEntity() : new StatusCode(47);
        if (statusCode.isSuccess())
            markStepOk(3);
        else {
            statusCode.subCode = result.getHttpCode();
            wifiOk = false;
            netOk = false;
            onResult(3);
            errorCodes.append(statusCode.serialize());
        }
        getView().setVisible(wifiOk);
        checkCarrier();
    }

    private void onResult(int i) {
        getView().setCount(i, 1);
    }

    private void markStepOk(int i) {
        getView().setCount(i, 0);
    }

    /**
     * The last two checks. Row 4 passes only when the user is logged in, a current user exists and
     * that user's isJiangsuTelecomCarrier returns true. Otherwise "51;" is recorded. checkNetwork
     * always follows.
     */
    private void checkCarrier() {
        if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null && LoochaSettings.getCurrentUser().isJiangsuTelecomCarrier()) {
            markStepOk(4);
        } else {
            netOk = false;
            onResult(4);
            errorCodes.append(51).append(";");
        }
        getView().setVisible(wifiOk);
        checkNetwork();
    }

    /**
     * Ends every path of the chain. If isOtherCarrier is false, rows 5 and 4 are both marked
     * failed and "61;" is recorded, even when row 4 had already passed. The view is enabled
     * according to the final netOk.
     */
    private void checkNetwork() {
        if (LoochaSettings.isOtherCarrier()) {
            markStepOk(5);
        } else {
            netOk = false;
            onResult(5);
            onResult(4);
            errorCodes.append(61).append(";");
        }
        getView().setEnabled(netOk);
    }
}
