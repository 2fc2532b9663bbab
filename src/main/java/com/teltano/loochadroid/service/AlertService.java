/*
 * Shows a short message above other apps' windows, or a modal dialog, based on the extras of each
 * start intent. onStart reads the message, priority and type, then either inflates a layout and
 * hands it to showAlert or calls showDialog. showAlert reuses one system-overlay Dialog, fades the
 * content in and posts runnable to run 1500 ms later. runnable fades the content out and starts
 * hideDialogTimer, which dismisses the dialog 400 ms after that, so a message stays up for about
 * 1.9 s. A new message that arrives while one is showing cancels both pending steps and restarts
 * the cycle.
 */
package com.teltano.loochadroid.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.utils.AppHelper;

/**
 * 在其他窗口之上显示提示消息或对话框
 */
public class AlertService extends Service{
    private Dialog alertDialog;
    private Dialog messageDialog;
    private RelativeLayout alertLayout;
    private TextView messageView;
    private Animation alertAnimatorSet;
    private Animation endAnimatorSet;
    private Handler handler;
    private String message;
    private int gravity;
    private int priority;
    private int alertType;
    private View contentView;

   /**
    * Fires onFinish once after 400 ms, since both the duration and the interval are 200 * 2. This
    * gives the fade-out started by runnable time to play before the dialog is dismissed; onTick
    * does nothing.
    */
   private CountDownTimer hideDialogTimer = new CountDownTimer(200 * 2, 200 * 2) {
       @Override
       public void onTick(long millisUntilFinished) {

       }

       @Override
       public void onFinish() {
          if(alertDialog != null){
              alertDialog.dismiss();
          }
       }
   };

    /**
     * Hide step posted by showAlert. When the alert layout was found, it hides the layout, plays
     * the cached fade-out and leaves dismissal to hideDialogTimer; when it was not found, the
     * dialog is dismissed at once.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(alertLayout != null ){
                if(endAnimatorSet == null){
                    endAnimatorSet = AnimationUtils.loadAnimation(AlertService.this, android.R.anim.fade_out);
                }
                alertLayout.setVisibility(View.INVISIBLE);
                alertLayout.startAnimation(endAnimatorSet);
                hideDialogTimer.start();
            }else if(alertDialog != null){
                alertDialog.dismiss();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or an empty message does nothing, and an unknown type value falls through
        // the switch and also does nothing.
        if(intent != null){
            message = intent.getStringExtra("toast_param_message");
            priority = intent.getIntExtra("toast_param_priority", 0);
            alertType = intent.getIntExtra("toast_param_type", 0);
            if(!TextUtils.isEmpty(message)){
                // Type 0 is a top banner, 1 is a centered toast-style view and 2 is a dialog from
                // AppConfig. contentView is inflated fresh for each banner or toast, so no view
                // state carries over from an earlier message.
                switch (alertType){
                    case 0:
                        gravity = Gravity.TOP;
                        contentView = View.inflate(this, R.layout.layout_alert_service, null);
                        showAlert(message,priority,gravity);
                        break;

                    case 1:
                        gravity = Gravity.CENTER;
                        contentView = View.inflate(this, R.layout.layout_toast_alert_dialog, null);
                        showAlert(message,priority,gravity);
                        break;
                    case 2:
                        showDialog(this, message);
                        break;
                }
            }
        }
    }
    /**
     * Only one message dialog is kept: any previous one is dismissed before the new one replaces
     * it.
     */
    private void showDialog(Context context, String message){
        if(messageDialog != null){
            messageDialog.dismiss();
        }
        messageDialog = AppConfig.getInstance().createAlertDialog(context, message);
        messageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        messageDialog.show();
    }

    private void showAlert(String message,int priority,int gravity){
        if (handler == null) {
            handler = new Handler();
        }
        // Stopping the pending hide and the timer keeps the old cycle from dismissing the dialog
        // that is about to show the new message.
        if (alertDialog != null && alertDialog.isShowing()){
            //如果已经弹出，取消上一次的操作
            handler.removeCallbacks(runnable);
            hideDialogTimer.cancel();
        }
        // The dialog is created once and reused for later messages; its style depends on whether
        // the SDK level is at least 19.
        if (alertDialog == null) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                alertDialog = new Dialog(this, R.style.AlertDialogFullScreen);
            } else {
                alertDialog = new Dialog(this, R.style.AlertDialog);
            }
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }
        // On SDK 19 and later the top banner is padded by the status bar height, so its text sits
        // below the status bar.
        if(gravity == Gravity.TOP && android.os.Build.VERSION.SDK_INT >= 19) {
            View id_alert_layout = contentView.findViewById(R.id.id_alert_layout);
            if (id_alert_layout != null) {
                id_alert_layout.setPadding(0, AppHelper.getStatusBarHeight(this), 0, 0);
            }
        }
        alertDialog.setContentView(contentView);
        alertDialog.show();
        //设置弹出框属性
        final Window window = alertDialog.getWindow();
        WindowManager m = window.getWindowManager();
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        Display d = m.getDefaultDisplay();
        // The window is sized to the full display width after show(), and the gravity is combined
        // with LEFT so the view spans the screen from edge to edge.
        window.setGravity(gravity | Gravity.LEFT);
        p.width = d.getWidth();
        window.setAttributes(p);

        alertLayout = (RelativeLayout) window.findViewById(R.id.id_alert_layout);

        messageView = (TextView) window.findViewById(R.id.id_message_alert_content);
        // Only top banners with priority 0 get the normal-priority icon. Other priorities keep
        // whatever drawable the layout defines, and centered toasts have their drawables cleared.
        if(gravity == Gravity.TOP) {
            if(priority == 0){
                messageView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_toast_priority_normal), null, null, null);
            }
        }else {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
        }
        messageView.setText(message);
        if(alertAnimatorSet == null){
            alertAnimatorSet =  AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        }
        alertLayout.startAnimation(alertAnimatorSet);
        // 1500 ms after the fade-in starts, runnable begins the hide.
        handler.postDelayed(runnable, 1500);
    }


    /**
     * Dismisses both dialogs so that no overlay stays on screen after the service is gone.
     */
    @Override
    public void onDestroy() {
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        if(messageDialog != null){
            messageDialog.dismiss();
        }
        super.onDestroy();
    }
}
