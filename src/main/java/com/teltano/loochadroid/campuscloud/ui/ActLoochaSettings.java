/*
 * Shows the account settings screen and sends each toggle to a SettingsPresenter, which reports
 * values back through the MenuVisibilityView setters. onCreate sets the presenter first, because
 * isLoggedIn inflates the layout and calls getPresenter().loadSettings() before setBody attaches
 * the view. The setters put each value on a check box and, for most settings, also in a cached
 * flag. A click on a row opens the progress dialog through onRetry and sends the cached flag or
 * the box state to the presenter. The presenter's resetStates call then closes the dialog, so a
 * request and its reply share that one dialog.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActModifyMobile;
import com.teltano.loochadroid.campuscloud.appui.ActTestChinacnWifi;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.presenter2.SettingsPresenter;
import com.teltano.loochadroid.campuscloud.presenter.ToggleView;
import com.teltano.loochadroid.campuscloud.view.MenuVisibilityView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.receiver.StatisticUploadTaskReceiver;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

public class ActLoochaSettings extends SlidingContentActivity<ToggleView<MenuVisibilityView>> implements View.OnClickListener, MenuVisibilityView {
    private static final String className = ActLoochaSettings.class.getSimpleName();
    /**
     * Created on the first onRetry call and reused after that; resetStates dismisses it and leaves
     * it set for the next request.
     */
    private CustomProgressDialog progressDialog;
    private View rootView;
    private View aboutView;
    private View exportView;
    private View statisticView;
    private View trafficView;
    private View updateView;
    private View feedbackView;
    private View logoutView;
    private View changePasswdView;
    private View bindAccountView;
    private View voiceView;
    private View vibrateView;
    private View groupNotifyView;
    private View postContactsView;
    private View hideGpsView;
    private View clearCacheView;
    private CheckBox voiceCheck;
    private CheckBox vibrateCheck;
    private CheckBox groupNotifyCheck;
    private CheckBox postContactsCheck;
    // 启动隐藏坐标模式开关
    private CheckBox hideGpsCheck;
    /**
     * These flags hold the values the presenter last pushed through the setters, and the row
     * clicks send them back to the presenter; they are false until the first push.
     */
    private boolean voiceEnabled;
    private boolean vibrateEnabled;
    private boolean postContactsEnabled;
    private boolean groupNotifyEnabled;
    /**
     * Set only by setCollectVisible; read by the shake row click and by setAllVisible, which
     * checks it when buzzing is switched off.
     */
    private boolean buzzingShakeEnabled;
    private RelativeLayout passwordModifyLayout;
    private RelativeLayout asyncContactsLayout;
    private RelativeLayout gpsLocationLayout;
    private RelativeLayout enableAccostLayout;
    private RelativeLayout buzzModifyLayout;
    private View microVideoView;
    private View oneKeyTestView;
    private TextView currentMicroSetting;
    private View accostView;
    private CheckBox accostCheck;
    //开关按钮
    private CheckBox buzzingFunCheck;
    private View buzzingFunSwitch;

    private CheckBox buzzingShakeCheck;
    private View buzzingShakeSwitch;

    /**
     * Shows one shared indeterminate progress dialog before each presenter request that waits for
     * a reply; the dialog stays up until resetStates.
     */
    private void onRetry() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(getString(R.string.str_campus_handling));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.system_settings);
        setPresenter(new SettingsPresenter());
        isLoggedIn();
        setBody(rootView);
    }

    /**
     * Inflates the settings layout, finds its rows and check boxes, and sets this activity as
     * their click listener. Rows that need an account are hidden when no user is logged in. The
     * check boxes are looked up before loadSettings, so the presenter's setters find them non-null
     * even if they run during that call.
     */
    private void isLoggedIn() {
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_campus_settings, null);
        voiceView = rootView.findViewById(R.id.id_campus_setting_voice);
        rootView.findViewById(R.id.id_campus_modify_mobile).setOnClickListener(this);
        vibrateView = rootView.findViewById(R.id.id_campus_setting_vibrate);
        groupNotifyView = rootView.findViewById(R.id.id_campus_setting_group_notify);
        hideGpsView = rootView.findViewById(R.id.id_campus_setting_hide_my_gps_location);
        buzzingFunSwitch = rootView.findViewById(R.id.id_buzzing_fun_switch);
        buzzingShakeSwitch = rootView.findViewById(R.id.id_buzzing_shake_switch);
        accostView = rootView.findViewById(R.id.id_accost);
        voiceCheck = (CheckBox) rootView.findViewById(R.id.id_campus_voice_check);
        vibrateCheck = (CheckBox) rootView.findViewById(R.id.id_campus_vibrate_check);
        groupNotifyCheck = (CheckBox) rootView.findViewById(R.id.id_campus_group_notify_check);
        postContactsCheck = (CheckBox) rootView.findViewById(R.id.id_campus_post_contacts_check);
        hideGpsCheck = (CheckBox) rootView.findViewById(R.id.id_campus_group_hide_my_gps_location_check);
        accostCheck = (CheckBox) rootView.findViewById(R.id.id_accost_check);
        buzzingFunCheck = (CheckBox) rootView.findViewById(R.id.id_buzzing_fun_switch_img);
        buzzingShakeCheck = (CheckBox) rootView.findViewById(R.id.id_buzzing_shake_switch_img);

        getPresenter().loadSettings();
        updateView = rootView.findViewById(R.id.id_campus_setting_update);
        feedbackView = rootView.findViewById(R.id.id_campus_setting_feed_back);
        aboutView = rootView.findViewById(R.id.id_campus_setting_about);
        exportView = rootView.findViewById(R.id.id_campus_setting_export);
        statisticView = rootView.findViewById(R.id.id_campus_setting_statistic);
        // The export and statistic rows and their dividers are shown only to admins or in builds
        // where the is_debug resource is true; otherwise they keep the visibility the layout gives
        // them.
        if (LoochaSettings.isAdmin() || getResources().getBoolean(R.bool.is_debug)) {
            rootView.findViewById(R.id.divider_18).setVisibility(View.VISIBLE);
            exportView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider_19).setVisibility(View.VISIBLE);
            statisticView.setVisibility(View.VISIBLE);
        }
        trafficView = rootView.findViewById(R.id.id_campus_setting_traffic);
        trafficView.setVisibility(View.VISIBLE);
        postContactsView = rootView.findViewById(R.id.id_campus_setting_post_contacts);
        logoutView = rootView.findViewById(R.id.id_campus_setting_logout);
        clearCacheView = rootView.findViewById(R.id.id_clear_cache);
        microVideoView = rootView.findViewById(R.id.id_setting_micro_video);
        changePasswdView = rootView.findViewById(R.id.id_campus_change_passwd);
        bindAccountView = rootView.findViewById(R.id.id_campus_bind_account);
        currentMicroSetting = (TextView) rootView.findViewById(R.id.id_current_micro_setting);
        oneKeyTestView = rootView.findViewById(R.id.id_one_key_test);
        passwordModifyLayout = (RelativeLayout) rootView.findViewById(R.id.id_password_modify);
        asyncContactsLayout = (RelativeLayout) rootView.findViewById(R.id.id_async_contacts);
        gpsLocationLayout = (RelativeLayout) rootView.findViewById(R.id.id_gps_location);
        enableAccostLayout = (RelativeLayout) rootView.findViewById(R.id.id_enable_accost);
        buzzModifyLayout = (RelativeLayout) rootView.findViewById(R.id.id_buzz_modify);
        // Each id in this array must exist in the layout, since a null entry would throw here; the
        // modify-mobile row gets its listener separately, above.
        for (View view : new View[]{voiceView, vibrateView, groupNotifyView, hideGpsView, buzzingFunSwitch, buzzingShakeSwitch,
                updateView, accostView, feedbackView, aboutView, exportView, statisticView, trafficView, postContactsView, logoutView, clearCacheView,
                microVideoView, changePasswdView, bindAccountView, oneKeyTestView}){
            view.setOnClickListener(this);
        }
        // Without a login, the password, contacts, GPS, accost and buzz groups and the logout row
        // are removed from the layout with GONE.
        if (!LoochaSettings.isLoggedIn()) {
            View[] views = {passwordModifyLayout, asyncContactsLayout, gpsLocationLayout, enableAccostLayout, buzzModifyLayout, logoutView};
            for (View view : views){
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.id_campus_setting_voice://声音提醒
                onRetry();
                // The cached flag is sent, not the check box state; it is whatever the presenter
                // last pushed through setInviteVisible. The second argument
                // selects which setting to change.
                getPresenter().setNotificationState(voiceEnabled, 3);
                break;
            case R.id.id_campus_setting_vibrate://振动提醒
                onRetry();
                getPresenter().setNotificationState(vibrateEnabled, 7);
                break;
            case R.id.id_campus_setting_group_notify://群组消息提醒
                onRetry();
                getPresenter().setNotificationState(groupNotifyEnabled, 5);
                break;
            case R.id.id_campus_setting_feed_back://意见反馈
                intent = new Intent(this, ActCampusFeedback.class);
                intent.putExtra("back", true);
                CampusActivityManager.startIfAllowed(this, intent);
                break;
            case R.id.id_campus_setting_traffic:// 流量使用情况
                intent = new Intent(this, ActCampusFlowChart.class);
                intent.putExtra("back", true);
                startActivity(intent);
                break;
            case R.id.id_campus_setting_update://检查更新
                // While the presenter reports isEnabled, a toast is shown instead of starting a
                // second checkUpdate.
                if (getPresenter().isEnabled()) {
                    ToastHelper.showToast(this, getString(R.string.is_updating), Toast.LENGTH_SHORT);
                } else {
                    getPresenter().checkUpdate();
                }
                break;
            case R.id.id_campus_setting_about://关于
                intent = new Intent(this, ActCampusSettingAbout.class);
                startActivity(intent);
                break;
            // 搭讪
            case R.id.id_accost:
                onRetry();
                // Sends the inverse of the box's current state; the box itself changes only when
                // the presenter calls setSearchVisible back.
                getPresenter().setAccostEnabled(!accostCheck.isChecked());
                break;
            // 清除缓存
            case R.id.id_clear_cache:
                // Clear cache, export and statistic upload open no progress dialog, so there is
                // nothing for resetStates to dismiss for them.
                getPresenter().clearCache();
                break;
            case R.id.id_buzzing_fun_switch:
                onRetry();
                // Like accost, this sends the inverse of the box, and setAllVisible updates the
                // box once the presenter answers.
                getPresenter().setBuzzAlert(!buzzingFunCheck.isChecked());
                break;
            case R.id.id_buzzing_shake_switch:
                // Shake can only be changed while the buzzing box is checked; otherwise the icon
                // is forced to unchecked, a toast explains why, and no request is sent.
                if (!buzzingFunCheck.isChecked()){
                    buzzingShakeCheck.setBackgroundResource(R.drawable.ic_buzzing_unchecked);
                    ToastHelper.showToast(this, R.string.buzzing_closed, Toast.LENGTH_SHORT, 1);
                }else {
                    onRetry();
                    getPresenter().setNotificationState(buzzingShakeEnabled, 8);
                }
                break;
            // 退出当前账号
            case R.id.id_campus_setting_logout:
                // With a login, the user must confirm the logout; without one, the row opens the
                // login screen.
                if (LoochaSettings.isLoggedIn()){
                    showLogoutDialog();
                }else{
                    CampusActivityManager.startLogin(this);
                }
                break;
            // 一键测速
            case R.id.id_one_key_test:
                startActivity(new Intent(this,ActTestChinacnWifi.class));
                break;
            // 修改密码
            case R.id.id_campus_change_passwd:
                startActivity(new Intent(this,ActCampusPasswdModify.class));
                break;
            // 绑定账号
            case R.id.id_campus_bind_account:
                startActivity(new Intent(this,ActCampusBindAccounts.class));
                break;
            // 修改手机号
            case R.id.id_campus_modify_mobile:
                startActivity(new Intent(this,ActModifyMobile.class));
                break;
            case R.id.id_campus_setting_post_contacts: {//允许post信息
                onRetry();
                getPresenter().setNotificationState(postContactsEnabled, 4);
                break;
            }
            case R.id.id_campus_setting_hide_my_gps_location: {//隐藏我的坐标
                onRetry();
                // Unlike accost and buzzing, this passes the box's current state, not its inverse,
                // because setReportVisible keeps no cached flag.
                getPresenter().setHideOpenGps(hideGpsCheck.isChecked());
                break;
            }
            case R.id.id_setting_micro_video: {
                startActivity(new Intent(this, ActMicroVideoSetting.class));
                break;
            }
            case R.id.id_campus_setting_export: {
                getPresenter().exportDatabase();
                break;
            }
            case R.id.id_campus_setting_statistic: {
                StatisticUploadTaskReceiver.startStatisticUpload();
                break;
            }
        }
    }

    /**
     * Confirming unregisters the music notification, clears the stored student code and restarts
     * the app at ActCampusProductGuide; cancelling has no listener.
     */
    private void showLogoutDialog() {
        new CustomDialog.Builder(this).setTitleRes(R.string.alert_title).setMessageRes(R.string.confirm_logout).
                setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MusicNotificationManager.getInstance().unregister();
                        //退出也要清除上次的认证信息
                        CusAttQueryControl.clearStudentCode();
                        // The presenter's context is cast to Activity, so the presenter must hold
                        // an Activity here.
                        AppHelper.restartAppTo((Activity) ActLoochaSettings.this.getPresenter().getContext(), ActCampusProductGuide.class);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    @Override
    public void setInviteVisible(boolean paramBoolean) {
        // The null check lets the presenter call this before the views are found; the cached flag
        // is still updated.
        if (voiceCheck != null) {
            voiceCheck.setChecked(paramBoolean);
        }
        voiceEnabled = paramBoolean;
    }

    @Override
    public void setMoreVisible(boolean paramBoolean) {
        if (vibrateCheck != null) {
            vibrateCheck.setChecked(paramBoolean);
        }
        vibrateEnabled = paramBoolean;
    }

    @Override
    public void setShareVisible(boolean paramBoolean) {
        if (postContactsCheck != null) {
            postContactsCheck.setChecked(paramBoolean);
        }
        postContactsEnabled = paramBoolean;
    }

    @Override
    public void setReportVisible(boolean paramBoolean) {
        // Only the box is set; the hide-GPS click reads the box state directly, not a cached flag.
        if (hideGpsCheck != null) {
            hideGpsCheck.setChecked(paramBoolean);
        }
    }

    @Override
    public void setTopVisible(boolean paramBoolean) {
        if (groupNotifyCheck != null) {
            groupNotifyCheck.setChecked(paramBoolean);
        }
        groupNotifyEnabled = paramBoolean;
    }

    /**
     * Updates the buzzing box; the voice flag is left as setInviteVisible last set it.
     */
    @Override
    public void setAllVisible(boolean paramBoolean) {
        if (buzzingFunCheck != null) {
            buzzingFunCheck.setChecked(paramBoolean);
        }
        // Turning buzzing off while shake is on sends the same request the shake row sends while
        // shake is enabled, with its own progress dialog.
        if (paramBoolean == false && buzzingShakeEnabled == true) {
            onRetry();
            getPresenter().setNotificationState(true, 8);
        }
    }

    @Override
    public void setSearchVisible(boolean paramBoolean) {
        if (accostCheck != null) {
            accostCheck.setChecked(paramBoolean);
        }
    }

    @Override
    public void setCollectVisible(boolean paramBoolean) {
        // Shake is shown through the box's background drawable, not its checked state. This method
        // has no null check, so it must not run before isLoggedIn has found the box.
        if (paramBoolean) {
            buzzingShakeCheck.setBackgroundResource(R.drawable.ic_buzzing_checked);
        } else {
            buzzingShakeCheck.setBackgroundResource(R.drawable.ic_buzzing_unchecked);
        }
        buzzingShakeEnabled = paramBoolean;
    }

    @Override
    public void resetStates() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerun on every resume, so the password and mobile rows and their dividers hide while
        // an underscore mobile has no bound mobile. Nothing here makes them visible again.
        if (LoochaSettings.isUnderscoreMobile() && !AppHelper.isMobileBound() && changePasswdView != null && rootView != null) {
            changePasswdView.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_campus_modify_mobile).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_2).setVisibility(View.GONE);
        }
        // This runs on every resume, so returning from ActMicroVideoSetting refreshes the label.
        // Modes 0, 1 and 2 map to never, Wi-Fi only and always; any other value leaves the text
        // unchanged.
        switch (LoochaSettings.getLocalApplicationMode()) {
            case 0:
                currentMicroSetting.setText("( " + getString(R.string.str_micro_video_play_never) + " )");
                break;
            case 1:
                currentMicroSetting.setText("( " + getString(R.string.str_micro_video_play_wifi) + " )");
                break;
            case 2:
                currentMicroSetting.setText("( " + getString(R.string.str_micro_video_play_anyway) + " )");
                break;
        }
    }
}
