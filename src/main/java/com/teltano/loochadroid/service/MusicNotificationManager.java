/*
 * Mirrors MusicService playback in an ongoing status-bar notification. register() fetches the
 * system NotificationManager and installs this object as the service's single notification
 * listener, so it must run before any start event reaches showNotification. After that, start
 * events post the notification and stop events cancel it. Each post is keyed by the track's
 * file_id as tag and the music icon resource as id, which is the same pair cancelNotification
 * uses. unregister() pauses a playing track, cancels the notification and detaches the listener.
 */
package com.teltano.loochadroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class MusicNotificationManager implements MusicService.MusicNotificationChangeListener{

    private Notification notification;
    private NotificationManager notificationManager;
    private static MusicNotificationManager instance;

    public static MusicNotificationManager getInstance() {
        if (instance == null) {
            instance = new MusicNotificationManager();
        }
        return instance;
    }

    public void register(){
        Context context = BaseApplication.getInstance().getApplicationContext();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Replaces any listener set earlier, since MusicService holds only one.
        MusicService.getInstance().setNotificationListener(this);
    }

    public void showNotification(SyncFile syncFile) {
        // One Notification object is reused across tracks; the fields set below are overwritten on
        // each call.
        if (notification == null) {
            notification = new Notification();
        }
        Intent stopIntent = new Intent();
        // Tapping the notification sends a broadcast whose action is the app package name plus
        // ".music.stop", rather than opening an activity.
        stopIntent.setAction(AppHelper.getAppPackageName() + ".music.stop");
        notification.contentIntent = PendingIntent.getBroadcast(BaseApplication.getInstance().getApplicationContext(), 0, stopIntent, 0);
        notification.contentView = new RemoteViews(BaseApplication.getInstance().getApplicationContext().getPackageName(), R.layout.layout_campus_music_play_notification);
        notification.icon = R.drawable.ic_pmessage_conversation_item_music;
        notification.tickerText = BaseApplication.getInstance().getResources().getString(R.string.now_play) + ":" + syncFile.name;
        // Ongoing plus no-clear keeps the user from dismissing the entry, so it goes away only
        // through cancel.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        if (notification.contentView != null) {
            notification.contentView.setTextViewText(R.id.id_music_notify_name, syncFile.name);
        }
        notificationManager.notify(syncFile.file_id, R.drawable.ic_pmessage_conversation_item_music, notification);
    }

    public void unregister(){
        // Pausing first means pause() still reaches this listener through its stop event before
        // the listener is detached.
        if(MusicService.getInstance().getState() == MusicService.State.PLAY)
            MusicService.getInstance().pause();
        if(notificationManager!=null)
            notificationManager.cancel(R.drawable.ic_pmessage_conversation_item_music);
        MusicService.getInstance().clearNotificationListener(this);
    }

    public void cancelNotification(SyncFile syncFile) {
        if(StringUtils.isBlank(syncFile.file_id))
            notificationManager.cancel( syncFile.file_id,R.drawable.ic_pmessage_conversation_item_music);
        else notificationManager.cancel(syncFile.file_id, R.drawable.ic_pmessage_conversation_item_music);
    }

    @Override
    public void onPlaybackStopped(SyncFileCache syncFileCache) {
        // The service can pass null after a failed load has cleared its current track, so null is
        // ignored here.
        if(syncFileCache!=null)
            cancelNotification(syncFileCache.syncFile);
    }

    @Override
    public void onPlaybackStarted(SyncFileCache syncFileCache) {
        if(syncFileCache!=null)
            showNotification(syncFileCache.syncFile);
    }
}
