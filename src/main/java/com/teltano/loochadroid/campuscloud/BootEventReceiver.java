/*
 * Starts CampusCloudService after boot and handles the daily alarm scheduled by CampusApplication,
 * which deletes cached news content older than a week when the user is logged in to campus.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.utils.AppLogger;

public class BootEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppLogger.debug("BootEventReceiver", "onReceive");
        // A missing intent or action is ignored.
        if (null == intent || null == intent.getAction())
            return;
        // 开机自启动
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
            AppLogger.debug("BootEventReceiver", "start");
            Intent serviceIntent = new Intent();
            // The standard boot action and QUICKBOOT_POWERON are both passed to the service as
            // ACTION_BOOT_COMPLETED.
            serviceIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
            serviceIntent.setClass(context, CampusCloudService.class);
            context.startService(serviceIntent);
        }
        // 删除一星期前数据
        else if (intent.getAction().endsWith(".alarm.start")) {
            AppLogger.debug("BootEventReceiver", "receive delete newscontent request");
            if (!LoochaSettings.isCampusLoggedIn()) {
                AppLogger.debug("BootEventReceiver", "No Need to Clean newscontent");
            } else {
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms fits in an int, so the cutoff is
                // exactly seven days before now; the delete runs on DatabaseHelper's async runner.
                final long oneWeekBefore = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
                DatabaseHelper.getInstance().runAsync(new InformationCacheProcessor.ContentCleanupTask(oneWeekBefore));
            }
        }
    }
}
