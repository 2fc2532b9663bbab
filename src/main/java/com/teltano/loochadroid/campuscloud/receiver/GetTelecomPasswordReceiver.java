/*
 * Turns broadcasts about a telecom password request into screens, but only when a user is logged
 * in, the app is the college version and that user's carrier is permitted. Each result action
 * opens ActGetTelecomPassword in a new task with a status number, plus the password extra for
 * actions that carry one, and then broadcasts ACTION_GET_PASSWORD_FINISHED. The SMS-sent action
 * starts the timer on the shared GetTelecomPasswordExcute instance, and the SMS-failure action
 * only logs. The request-failed action also stores false under getPasswordSuccessed before opening
 * the screen.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.TelecomActions;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

public class GetTelecomPasswordReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = GetTelecomPasswordReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast that fails any of these checks is dropped without a trace; getCurrentUser()
        // is null-checked before isPermittedTelecomCarrier() is called on its result.
        if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser() != null
                && CampusPreferences.isCollegeVersion()
                && (LoochaSettings.getCurrentUser()).isPermittedTelecomCarrier()) {
            String action = intent.getAction();
            AppLogger.debug(LOG_TAG, "action is :", action);

            // TextUtils.equals accepts a null action without throwing, so an intent with no action
            // matches no branch and does nothing.
            if (TextUtils.equals(action, TelecomActions.ACTION_PASSWORD_RECEIVED)) {

                // The extra may be null if the sender left it out; it is forwarded unchanged to
                // the screen.
                String password = intent.getStringExtra("password");

                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 3);
                i.putExtra("password", password);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                // In every branch that opens the screen, the finished broadcast is sent only after
                // startActivity has been called.
                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            } else if (TextUtils.equals(action, TelecomActions.ACTION_PASSWORD_EXISTING)) {

                String password = intent.getStringExtra("password");
                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 10);
                i.putExtra("password", password);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            } else if (TextUtils.equals(action, TelecomActions.ACTION_PORTAL_INSTALL_ONLY)) {

                // This action carries no password, so the screen gets only the status number.
                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 2);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            } else if (TextUtils.equals(action, TelecomActions.ACTION_PORTAL_USER)) {

                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 4);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));

            } else if (TextUtils.equals(action, TelecomActions.ACTION_PORTAL_ACCOUNT_INVALID)) {

                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 11);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            } else if (TextUtils.equals(action, TelecomActions.ACTION_ACCOUNT_SUSPICIOUS)) {

                String password = intent.getStringExtra("password");

                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 9);
                i.putExtra("password", password);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            } else if (TextUtils.equals(action, TelecomActions.SENT_SMS_ACTION)) {

                //广播：短信发送成功
                GetTelecomPasswordExcute.getInstance().startTimer();

                // Only the sent case touches the timer; the failure case below neither opens a
                // screen nor sends the finished broadcast.
                AppLogger.debug(LOG_TAG, "CampusGlobalConstants.SENT_SMS_ACTION");
            } else if (TextUtils.equals(action, TelecomActions.SENT_SMS_FAIL_ACTION)) {

                //广播：短信发送失败
                AppLogger.debug(LOG_TAG, "CampusGlobalConstants.SENT_SMS_FAIL_ACTION");
            } else if (TextUtils.equals(action, TelecomActions.ACTION_REQUEST_FAILED)) {

                // The flag is written before the screen opens, so code that reads
                // getPasswordSuccessed afterwards sees false.
                AppHelper.setBooleanPref(context, "getPasswordSuccessed", false);

                Intent i = new Intent(context, ActGetTelecomPassword.class);
                i.putExtra("status", 0);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

                context.sendBroadcast(new Intent(TelecomActions.ACTION_GET_PASSWORD_FINISHED));
            }
        }
    }
}
