package com.teltano.loochadroid.campuscloud.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.BootEventReceiver;
import com.teltano.loochadroid.net.ConnectionService;

/**
 * The app's alarms: the daily one on which BootEventReceiver clears old news, and the push
 * connection's keep-alive.
 */
public class CampusServiceHelper {

    /**
     * Schedules the daily ".alarm.start" broadcast unless it is already scheduled.
     */
    public static void ensureAlarmScheduler() {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context.getPackageName() + ".alarm.start");
        intent.setClass(context, BootEventReceiver.class);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * After the signed-in user changed, the push connection's keep-alive starts over.
     */
    public static void restartKeepAliveAlarm() {
        ConnectionService.getInstance().resetTimer();
    }
}
