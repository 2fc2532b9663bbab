/*
 * Base for the app's long-running, unbound services. On creation it clears cached files once and
 * schedules the statistics upload. Each start command is logged and passed to handleAction, which
 * subclasses can extend. Returning START_STICKY lets the system restart the service, possibly with
 * a null intent, which both methods tolerate.
 */
package com.teltano.loochadroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltano.loochadroid.receiver.StatisticUploadTaskReceiver;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

public abstract class LoochaBaseService extends Service{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.clearCacheFileOnce();
        StatisticUploadTaskReceiver.scheduleStatisticUploadTask(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            AppLogger.debug("LoochaService", "onStartCommand. action: ", intent.getAction(), " flags: ",flags," startId: ",startId);
        } else {
            AppLogger.debug("LoochaService", "onStartCommand. null intent flags:",flags," startId:",startId);
        }
        handleAction(intent);

        return START_STICKY;
    }

    /**
     * Returns true when the intent was the stop action or the boot action, so overriding
     * subclasses can tell that it was already handled. The stop action name is built from the app
     * package name. The service kills its own app only when the sender's package differs from this
     * one; when they match, it only logs.
     */
    protected boolean handleAction(Intent intent) {
        boolean stop = false;
        if (intent != null) {
            String action = intent.getAction();
            if ((AppHelper.getAppPackageName() + ".intent.action.STOP_APP").equals(action)) {
                String sourcePackageName = intent.getStringExtra("source.package.name");
                if(!getPackageName().equals(sourcePackageName)) {
                    AppLogger.debug("LoochaService", "kill self!");
                    killSelf();
                } else {
                    AppLogger.debug("LoochaService", "kill other loochadroid app");
                }
                stop = true;
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                stopIfNotRunning();
                stop = true;
            }
        }
        return stop;
    }

    private void killSelf() {
        AppHelper.exitAppDelayed(getApplicationContext());
    }

    protected void stopIfNotRunning() {
        if (!AppHelper.isSessionValid()) {
            stopSelf();
        }
    }
}
