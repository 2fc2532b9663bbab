/*
 * Adds a one-key path to the QR code login flow: startOneKeyOnline remembers the current user
 * token and runs the online check, and onLoadFinished2 either sends the user to the normal
 * password page or lets the base class go on. The user token in CampusPreferences is the shared
 * state: NormalTelecomPresenter writes it, the check may replace it, and this class puts the
 * remembered value back when the check leaves it empty. The online state is read again from the
 * stored local QR code at every resume and after every finished delete.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.campuscloud.view.ResultView;

import java.util.HashMap;
import java.util.Map;

/**
 * One-key online: checks that the phone is on the telecom Wi-Fi and brings the account online
 * with the password that check stored; without a password it hands over to the normal
 * get-password page.
 */
public class OneKeyOnlinePresenter extends QrcodeLoginPresenter<ResultView> {

    /** The password known before the check, such as one the normal page got for this page. */
    private String knownPassword;

    @Override
    public void onResume() {
        super.onResume();
        updateOnlineState();
    }

    public void startOneKeyOnline() {
        // Taken before the check, because the check may leave the token empty or replace it.
        knownPassword = CampusPreferences.userToken;
        onOnlineCheck(true);
    }

    @Override
    public void onLoadFinished2(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result, Object data) {
        // The check stores the server's password; one got on the normal page stands in for none.
        if (TextUtils.isEmpty(CampusPreferences.userToken)) {
            CampusPreferences.userToken = knownPassword;
        }
        // On the telecom Wi-Fi but no password is known yet: get it on the normal page first.
        if (Boolean.TRUE.equals(data) && result != null && Boolean.TRUE.equals(result.getEntity())
                && TextUtils.isEmpty(CampusPreferences.userToken)) {
            // Returns before the base handling, so the base never sees a positive check without a
            // password; the view gets result 1 with the flag marking the one-key origin.
            destroyLoader(loader.getId());
            dismissProgress();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("from_one_key_online", true);
            getView().showResultInfo(1, map);
            return;
        }
        super.onLoadFinished2(loader, result, data);
    }

    @Override
    public void onLoadFinished3(Loader loader, HttpResult result, Object data) {
        // Refreshed after the base handling, so any change it made to the local QR code is shown.
        super.onLoadFinished3(loader, result, data);
        updateOnlineState();
    }

    private void updateOnlineState() {
        // A stored local QR code means the account is online.
        boolean online = !TextUtils.isEmpty(CampusPreferences.loadLocalQrcode());
        // One flag drives both: when online, the offline control shows and the result reads as
        // connected.
        getView().setOfflineVisibility(online);
        getView().setResultIsConn(online);
    }
}
