/*
 * Base FragmentActivity that records usage statistics between onStart and onStop. While its window
 * is attached it listens for a package-scoped toast broadcast and shows the message only while
 * resumed, in one of three styles chosen by the broadcast. It can also tint the status bar once
 * per instance on API 19 and later when a subclass enables it.
 */
package com.teltano.loochadroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.alert.AlertMessage;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.InfoAlertDialog;

/**
 * 废弃
 */
@Deprecated
public abstract class LegacyBaseActivity extends FragmentActivity implements StatisticManager.StatisticModel {

    private Handler handler;
    private String toastText;
    /**
     * Overwritten by every received broadcast. A broadcast that arrives while paused updates these
     * fields but is never replayed on resume.
     */
    private int toastType, toastPriority;
    private Dialog dialog;
    private InfoAlertDialog alertDialog;
    private boolean isResumed;
    private AlertMessage customToast;
    private BroadcastReceiver toastReceiver;
    final AlertMessage.Style defaultStyle = AlertMessage.DEFAULT_STYLE;
    private boolean statusBarApplied = false;

    @Override
    protected void onStart() {
        super.onStart();
        startStatistics();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = new Handler();
        }
        // The receiver object is reused across attach and detach cycles. It is registered on every
        // attach and unregistered on every detach, keeping the two in step.
        if (toastReceiver == null) {
            toastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    toastText = intent.getStringExtra(BroadcastActions.toastTextExtra);
                    toastType = intent.getIntExtra(BroadcastActions.toastTypeExtra, 0);
                    toastPriority = intent.getIntExtra(BroadcastActions.toastPriorityExtra, 0);
                    if (isResumed && !TextUtils.isEmpty(toastText))
                        showToast(LegacyBaseActivity.this, toastText, toastPriority);
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        // The action is the application package name plus ".CampusToast"; it is not one of the
        // names in BroadcastActions.
        filter.addAction(getApplicationContext().getPackageName() + ".CampusToast");
        registerReceiver(toastReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        if (toastReceiver != null) {
            unregisterReceiver(toastReceiver);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopStatistics();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public String getModel() {
        return this.getClass().getSimpleName();
    }

    public void startStatistics() {
        try {
            StatisticManager.getInstance().startRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopStatistics() {
        try {
            StatisticManager.getInstance().endRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showToast(Activity activity, String message, int priority) {
        // Type 0 shows the reusable custom toast, 1 the InfoAlertDialog and 2 a dialog from
        // AppConfig; any other value shows nothing. A missing type extra defaults to 0.
        switch (toastType) {
            case 0:
                showCustomToast(activity, message, priority);
                break;
            case 1:
                showAlert(activity, message);
                break;
            case 2:
                showDialog(activity, message);
                break;
            default:
                break;
        }
    }

    private void showDialog(Activity activity, String message) {
        // Only one such dialog is kept: the previous one is dismissed before its replacement is
        // built. This needs a registered AppConfig, because getInstance is used without a check.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = AppConfig.getInstance().createAlertDialog(activity, message);
        dialog.show();
    }

    private void showCustomToast(Activity activity, String message, int priority) {
        // Created once with the first message and the default style; later calls only replace the
        // text and priority on the same object.
        if (customToast == null) {
            customToast = AlertMessage.makeText(activity, message, defaultStyle);
        }
        customToast.setText3(message);
        customToast.setPriority(priority);
        customToast.show();
    }

    private void showAlert(Activity activity, String message) {
        if (alertDialog == null) {
            alertDialog = new InfoAlertDialog(activity, R.style.AlertDialog);
        }
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    protected void initStatusBar() {
        // The guard applies the tint and padding once per activity instance; a second pass would
        // add the status bar height to the padding again.
        if (statusBarApplied) {
            return;
        }
        statusBarApplied = true;
        showLoading();
    }

    /**
     * 检测状态栏是否被重写了
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * 状态栏颜色 只有在重写isStatusBarEnabled 并且返回true时才会生效
     */
    protected int getStatusBarColor() {
        // The default colour resource is transparent.
        return R.color.transparent;
    }

    protected View getStatusBarPaddingView() {
        return null;
    }


    /**
     * On API 19 and later, when isStatusBarEnabled returns true, this makes the status bar
     * translucent and tints it with getStatusBarColor. It also pushes the padding view down by the
     * bar height: a top padding of 10 px with a 24 px bar gives 34 px.
     */
    private void showLoading() {
        if (Build.VERSION.SDK_INT >= 19 && isStatusBarEnabled()) {
            AppHelper.setTranslucentStatusBar(this, true);
            com.readystatesoftware.systembartint.SystemBarTintManager systemBarTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintResource(getStatusBarColor());
            View paddingView = getStatusBarPaddingView();
            if (paddingView != null) {
                int left = paddingView.getPaddingLeft();
                int right = paddingView.getPaddingRight();
                int top = paddingView.getPaddingTop();
                int bottom = paddingView.getPaddingBottom();
                paddingView.setPadding(left, top + AppHelper.getStatusBarHeight(this), right, bottom);
            }
        }
    }

}
