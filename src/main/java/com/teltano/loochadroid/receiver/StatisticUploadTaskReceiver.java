/*
 * Uploads statistics on a background task and keeps an hourly chain of one-shot alarms going: each
 * broadcast uploads, then arms the next alarm for one hour later.
 */
package com.teltano.loochadroid.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.Calendar;
import java.util.Date;

public class StatisticUploadTaskReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = StatisticUploadTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.debug(LOG_TAG, "StatisticUploadTaskReceiver - onreceiver ");
        startStatisticUpload();
        scheduleStatisticUploadTask(true);
    }

    /**
     * With isNextHour false the alarm is set for the current time; with true, for one hour ahead.
     * The same request code and intent with FLAG_UPDATE_CURRENT yield a matching PendingIntent, so
     * set replaces any alarm still pending instead of adding another. RTC alarms do not wake a
     * sleeping device.
     */
    public static void scheduleStatisticUploadTask(boolean isNextHour) {
        Calendar calendar = Calendar.getInstance();
        if (isNextHour)
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        long time = calendar.getTimeInMillis();
        AppLogger.debug(LOG_TAG, "startStatisticUploadTask: time:  ", new Date(time));
        Intent intent = new Intent(BaseApplication.getInstance(), StatisticUploadTaskReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(BaseApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, time, pi);
    }

    public static void startStatisticUpload() {
        StatisticUploadTask statisticUploadTask = new StatisticUploadTask();
        statisticUploadTask.execute(2, new Void[0]);
    }

    /**
     * Always returns 0; the upload itself is left entirely to StatisticManager.
     */
    private static class StatisticUploadTask extends BaseAsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            StatisticManager.getInstance().uploadStatistics();
            return 0;
        }
    }

}
