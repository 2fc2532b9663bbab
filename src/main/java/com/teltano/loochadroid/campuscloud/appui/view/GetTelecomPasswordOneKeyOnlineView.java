/*
 * Adds buttons for one-tap online, disconnect, getting the password and kicking off a device on
 * top of the QR code base view; most have a twin in the result area. Clicks go to the
 * OneKeyOnlinePresenter returned by createPresenter. Results and the get-password request go out
 * through replaceContentListener. Whether a local QR code is stored decides which of the online or
 * disconnect buttons shows, refreshed after showTip and hideProgress.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.CheckablePresenter;
import com.teltano.loochadroid.campuscloud.presenter2.OneKeyOnlinePresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView;
import com.teltano.loochadroid.campuscloud.view.ResultView;

import java.util.Map;

public class GetTelecomPasswordOneKeyOnlineView extends GetTelecomPasswordQRCodeBaseView<ResultView> implements View.OnClickListener,ResultView{
    /**
     * Cleared in onShow, so it must be set again after each show.
     */
    private AdvertiseView.AdvertiseListener replaceContentListener;
    private View oneKeyOnlineView;
    private View disconnectView;
    private View getPasswordView;
    private View lineResultView;
    private View oneKeyOnlineResultView;
    private View disconnectResultView;
    private View getPasswordResultView;
    private View kickoffDeviceResultView;

    public void setReplaceContentListener(AdvertiseView.AdvertiseListener replaceContentListener) {
        this.replaceContentListener = replaceContentListener;
    }

    @Override
    protected CheckablePresenter createPresenter() {
        return new OneKeyOnlinePresenter();
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_china_telecom_password_one_key_online;
    }

    /**
     * Clears the listener and dismisses any open QR dialog before the base onShow runs.
     */
    @Override
    public void onShow() {
        this.replaceContentListener = null;
        if(qrCodeDialog != null){
            qrCodeDialog.dismiss();
        }
        if(qrCodeDialogView != null){
            qrCodeDialogView = null;
        }
        super.onShow();
    }

    /**
     * The base constructor calls initView, so the view fields are assigned during super(context).
     * They keep those values because they declare no initializers.
     */
    public GetTelecomPasswordOneKeyOnlineView(Context context) {
        super(context);
    }

    /**
     * The base inflates the layout first; the lookups below depend on it.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        this.oneKeyOnlineView = findViewById(R.id.id_one_key_online);
        this.oneKeyOnlineView.setOnClickListener(this);

        this.getPasswordView = findViewById(R.id.id_get_telecom_password);
        this.getPasswordView.setOnClickListener(this);

        disconnectView = findViewById(R.id.id_disconnect);
        disconnectView.setOnClickListener(this);
        findViewById(R.id.id_kickoff_device).setOnClickListener(this);

        lineResultView = findViewById(R.id.id_line_result);
        oneKeyOnlineResultView = findViewById(R.id.id_one_key_online_result);
        disconnectResultView = findViewById(R.id.id_disconnect_result);

        getPasswordResultView = findViewById(R.id.id_get_telecom_password_result);
        kickoffDeviceResultView = findViewById(R.id.id_kickoff_device_result);

        oneKeyOnlineResultView.setOnClickListener(this);
        disconnectResultView.setOnClickListener(this);
        getPasswordResultView.setOnClickListener(this);
        kickoffDeviceResultView.setOnClickListener(this);
    }

    /**
     * After the base switches to the state area, picks the result-area button from whether a local
     * QR code is stored.
     */
    @Override
    public void showTip(int status, CharSequence message) {
        super.showTip(status, message);
        setResultIsConn(!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode()));
    }

    /**
     * true shows the disconnect result button and hides one-tap online; false does the opposite.
     */
    @Override
    public void setResultIsConn(boolean disconnected2) {
        if (disconnected2) {
            disconnectResultView.setVisibility(View.VISIBLE);
            oneKeyOnlineResultView.setVisibility(View.GONE);
        } else {
            disconnectResultView.setVisibility(View.GONE);
            oneKeyOnlineResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast is needed because getPresenter() is typed as the base CheckablePresenter.
        if(view.getId() == R.id.id_one_key_online || view.getId() == R.id.id_one_key_online_result){
            ((OneKeyOnlinePresenter)getPresenter()).startOneKeyOnline();
        }else if(view.getId() == R.id.id_get_telecom_password || view.getId() == R.id.id_get_telecom_password_result){
            // Reports status 1 with a null map to the listener, if one is set.
            if(replaceContentListener != null){
                replaceContentListener.onStatusChanged(1, null);
            }
        }else if(view.getId() == R.id.id_disconnect){
            // The content-area disconnect calls setChecked(false), while the result-area one calls
            // setChecked(true).
            getPresenter().setChecked(false);
        }else if(view.getId() == R.id.id_disconnect_result){
            getPresenter().setChecked(true);
        }else if(view.getId() == R.id.id_kickoff_device || view.getId() == R.id.id_kickoff_device_result){
            getPresenter().onHide();
        }else {
            // Other ids, such as the QR code image, go to the base handler.
            super.onClick(view);
        }
    }

    @Override
    public void showResultInfo(int status, Map<String, Object> map) {
        if(replaceContentListener != null){
            replaceContentListener.onStatusChanged(status, map);
        }
    }

    @Override
    public void setOfflineVisibility(boolean visibility) {
        // true shows disconnect and hides one-tap online; false does the reverse.
        if(visibility){
            disconnectView.setVisibility(View.VISIBLE);
            this.oneKeyOnlineView.setVisibility(View.GONE);
        }else{
            disconnectView.setVisibility(View.GONE);
            this.oneKeyOnlineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // After the content area returns, picks the button from whether a local QR code is stored.
        setOfflineVisibility(!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode()));
    }
}
