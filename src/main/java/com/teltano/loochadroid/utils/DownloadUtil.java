/*
 * Singleton that shows download progress in the status bar and, when finished, a notification that
 * opens the download screen or the downloaded APK. Callers pass a value from 0 to 100, or ERROR.
 * The first call, START or completion builds a fresh Notification; other calls update the cached
 * one's text and progress bar. In-progress and finished notifications use separate ids, and each
 * post cancels the other. setDownloadApkName must be called before a successful finish, because
 * the install intent reads that name.
 */
package com.teltano.loochadroid.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

import java.io.File;

public class DownloadUtil {

    private static DownloadUtil instance;

    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void setDownloadApkName(String downloadApkName) {
        this.downloadApkName = downloadApkName;
    }

    private String downloadApkName;
    /**
     * The application context is read once, when the singleton is created.
     */
    private Context mContext = BaseApplication.getInstance();

    private static final int UPDATE_NOTIFY = 16;
    private static final int UPDATE_FINISH_NOTIFY = 17;
    private Notification notification;
    private NotificationManager mNotificationManager;

    public static final int START = 0;
    public static final int MAX = 100;
    public static final int ERROR = -1;
    public static final int CONNECT_ERROR = -2;


    /**
     * 更新通知栏
     *
     * @param progress 进度
     */

    public void notification(int progress) {
        // Uses the app name as the title and the app's status-bar icon for the finished state.
        notification(mContext.getString(R.string.app_name), R.drawable.loocha_status_bar_notifications_icon, progress);
    }

    public void notification(String title, int iconID, int progress) {
        boolean errStuff = false;
        if (progress == ERROR) {
            errStuff = true;
        }
        boolean completed = false;
        // Only ERROR marks failure. MAX or ERROR ends the download, and any other value, including
        // CONNECT_ERROR, takes the in-progress path.
        if (progress == MAX || errStuff) {
            completed = true;
        }
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system download icon shows while running; the caller's icon appears only once
        // finished.
        int imgResId = completed ? iconID : android.R.drawable.stat_sys_download;
        // The title is the format argument of the chosen string: progress 100 picks
        // download_success, ERROR picks download_failed, and other values pick downloading.
        String text = mContext.getResources().getString(completed ? errStuff ? R.string.download_failed : R.string.download_success : R.string.downloading, title);

        // Reusing one Notification keeps a single RemoteViews across updates. A restart at START,
        // or a finish, rebuilds it so the new icon, intent and layout take effect.
        if (notification == null || completed || progress == START) {
            long when = System.currentTimeMillis();
            notification = new Notification(imgResId, text, when);
            notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_content_view);
            Intent updateIntent = updateIntent(errStuff, completed);
            int id = completed ? UPDATE_FINISH_NOTIFY : UPDATE_NOTIFY;
            // Distinct request codes keep the running and finished PendingIntents apart, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setImageViewResource(R.id.id_notification_ticker_img, imgResId);
            if (errStuff) {
                // On failure, the view with id id_notification_layout is hidden.
                notification.contentView.setViewVisibility(R.id.id_notification_layout, View.GONE);
            }
        }
        notification.contentView.setTextViewText(R.id.id_notification_title_text, text);
        notification.contentView.setTextViewText(R.id.id_notification_text, String.valueOf(progress) + "%");
        notification.contentView.setProgressBar(R.id.id_notification_progressbar, 100, progress, false);
        if (completed) {
            // Finished notifications clear themselves when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.cancel(UPDATE_NOTIFY);
            mNotificationManager.notify(UPDATE_FINISH_NOTIFY, notification);
        } else {
            mNotificationManager.cancel(UPDATE_FINISH_NOTIFY);
            mNotificationManager.notify(UPDATE_NOTIFY, notification);
        }
    }

    public void removeUpdateNotification() {
        // If the manager was never created, nothing was posted, so there is nothing to cancel.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(UPDATE_NOTIFY);
            mNotificationManager.cancel(UPDATE_FINISH_NOTIFY);
        }
    }

    private Intent updateIntent(boolean error, boolean finished) {
        if (!finished) {
            // While running, a tap opens the download screen.
            return new Intent(mContext, ActLoochaAutoDownLoad.class);
        } else {
            Intent intent;
            if (error) {
                intent = new Intent(mContext, ActLoochaAutoDownLoad.class);
                // On failure, the download screen opens from outside an activity, and the
                // downloadError extra marks the failure.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("downloadError", true);
            } else {
                // On success, the APK at the root of external storage is opened with the
                // package-archive MIME type, which hands it to the system installer.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), downloadApkName)),
                        "application/vnd.android.package-archive");
            }
            return intent;
        }
    }
}
