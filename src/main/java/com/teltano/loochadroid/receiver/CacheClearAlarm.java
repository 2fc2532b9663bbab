/*
 * Arms a repeating, non-waking RTC alarm that broadcasts the cache-clear action handled by
 * CacheClearReceiver. The interval is 24*60*60*1000*3 = 259,200,000 ms (72 hours), and the first
 * broadcast comes one interval after scheduling.
 */
package com.teltano.loochadroid.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 定时清除缓存
 */
public class CacheClearAlarm {
    private static final String LOG_TAG = CacheClearAlarm.class.getSimpleName();

    private Intent cacheClearIntent = new Intent("com.teltano.loocha.action_cache_clear");

    private AlarmManager alarmManager;

    /**
     * 开启定时清除本地缓存 24*3=72h
     */
    public void scheduleCacheClear(Context context) {
        int interval = 24 * 60 * 60 * 1000 * 3;
        Log.i(LOG_TAG, "call start cache clear alarm method...  " + interval);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cacheClearIntent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent);
    }
}
