/*
 * Builds every alarm as a broadcast PendingIntent with request code 0 and starts it from the
 * application context, so any caller can use these helpers without an Activity. The daily alarm is
 * explicit to BootEventReceiver; the sync alarms carry only an action.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.BootEventReceiver;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.utils.NetworkUtils;

/**
 * The app's alarms: the daily one on which BootEventReceiver clears old news, the push
 * connection's keep-alive, and the repeating data sync.
 */
public class CampusServiceHelper {

    /**
     * Schedules the daily ".alarm.start" broadcast unless it is already scheduled.
     */
    public static void ensureAlarmScheduler() {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context.getPackageName() + ".alarm.start");
        intent.setClass(context, BootEventReceiver.class);
        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists, so
        // repeated calls leave the running schedule and its next fire time alone.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, and the first fire comes one full day after the
        // call, not at once.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * After the signed-in user changed, the push connection's keep-alive starts over.
     */
    public static void restartKeepAliveAlarm() {
        ConnectionService.getInstance().resetTimer();
    }

    /**
     * Sends the data sync once and schedules the repeating one, which replaces an earlier
     * schedule: every 15 s on Wi-Fi, else every 2 min, as the push connection's DataSyncWorker
     * waits.
     */
    public static void startDataSync() {
        Context context = BaseApplication.getInstance();
        context.sendBroadcast(new Intent(BroadcastActions.dataSyncOnceAction));
        // The network is checked only at this call, so a later switch between Wi-Fi and mobile
        // keeps the old interval until startDataSync runs again.
        long interval = NetworkUtils.isWifi(context) ? ConnectionService.DataSyncWorker.WAIT_TIME_WIFI
                : ConnectionService.DataSyncWorker.WAIT_TIME_3G;
        // The same action and request code with FLAG_UPDATE_CURRENT give back the same
        // PendingIntent, and setRepeating with it replaces the earlier alarm, so calling this many
        // times leaves one schedule.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(BroadcastActions.dataSyncRepeatAction),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pending);
    }
}
