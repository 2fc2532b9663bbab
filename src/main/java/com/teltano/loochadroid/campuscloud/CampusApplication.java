/*
 * Application setup for the campus app. It registers the data-sync receiver, builds the student
 * key for a logged-in user off the main thread, tracks whether an activity is in the foreground,
 * and schedules a daily broadcast that BootEventReceiver turns into a cache cleanup. setupApp sets
 * the static instance returned by getInstance and starts app-wide helpers such as the crash
 * handler and alarm scheduler. initServices adds CampusPreferences setup after the base services.
 */
package com.teltano.loochadroid.campuscloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.app.CampusAppUtil;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.campuscloud.service.CampusServiceHelper;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

public class CampusApplication extends BaseApplication {

    private static final String TAG2 = CampusApplication.class.getSimpleName();

    /**
     * True from an activity's start or resume until the activity last recorded in
     * currentActivityName stops.
     */
    public boolean isForeground = false;

    private String currentActivityName = "";//当前Activity的名字。

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        //单次同步
        intentFilter.addAction(BroadcastActions.dataSyncOnceAction);
        //私信同步
        intentFilter.addAction(BroadcastActions.dataSyncPmAction);
        //循环同步
        intentFilter.addAction(BroadcastActions.dataSyncRepeatAction);
        // Registered at runtime on the application, so the receiver stays registered for the life
        // of the process.
        registerReceiver(new DataSyncReceiver(), intentFilter);
        // Submitted to LoochaExecutor so building the key stays off the main thread during
        // startup; it is skipped when no one is logged in.
        LoochaExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (LoochaSettings.isLoggedIn()) {
                    ProcessorRegistry.getProcessor(StudentDao.class).buildStudentKey(LoochaSettings.getLoginUserId());
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void setupApp() {
        instance2 = this;
        // uploadCount starts from the notify_base integer resource.
        BroadcastActions.uploadCount = getResources().getInteger(R.integer.notify_base);
        // Lifecycle callbacks exist from API 14, so on older devices isForeground is never updated
        // and stays false.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    AppLogger.info("CampusApplication", activity.getLocalClassName(), " stop");
                    // Only a stop of the recorded activity clears the flag. When A opens B, B
                    // starts before A stops, so A's stop does not match and isForeground stays
                    // true.
                    if (TextUtils.equals(currentActivityName, activity.getLocalClassName())) {
                        isForeground = false;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    AppLogger.info("CampusApplication", activity.getLocalClassName(), " start");
                    currentActivityName = activity.getLocalClassName();
                    isForeground = true;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    AppLogger.info("CampusApplication", activity.getLocalClassName(), " resume");
                    currentActivityName = activity.getLocalClassName();
                    isForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
            });
        }
        AppUtil.init(new CampusAppUtil(this));
        CampusCrashHandler crashHandler = CampusCrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        createAppDirectories();
        CampusServiceHelper.ensureAlarmScheduler();
    }

    @Override
    public void initServices() {
        super.initServices();
        CampusPreferences.init(this);
    }

    private static CampusApplication instance2;

    /**
     * Logs an error and returns null until setupApp has run.
     */
    public static CampusApplication getInstance() {
        if (instance2 == null) {
            AppLogger.error(TAG2, "campus application is null");
        }
        return instance2;
    }

    // 每天定时发送清理广播，首次在5分钟后
    private void createAppDirectories() {
        AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext().getPackageName() + ".alarm.start");
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device, so a broadcast that falls due during sleep is delivered at
        // the next wake. The first comes 5 × 60 × 1000 = 300,000 ms from now, then one every
        // 86,400,000 ms.
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000,
                1000 * 60 * 60 * 24, mAlarmSender);
    }
}
