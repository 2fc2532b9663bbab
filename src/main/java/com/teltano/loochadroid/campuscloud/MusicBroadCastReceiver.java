/*
 * Controls MusicService from broadcasts. An action ending in .music.stop pauses playback if it is
 * playing, and one ending in .music.pauseorplay toggles between PLAY and PAUSE; other states are
 * left alone. Matching on the suffix accepts any package prefix, and PhoneCallBroadcastReceiver
 * sends the toggle around calls.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.AppLogger;

public class MusicBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = MusicBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped before the suffix checks, which would otherwise
        // throw.
        if (null == intent || null == intent.getAction()) {
            return;
        }
        String action = intent.getAction();
        AppLogger.debug(TAG, "action: ", action);
        AppLogger.debug(TAG, "music state: ", MusicService.getInstance().getState().name());
        if (action.endsWith(".music.stop")) {
            if (MusicService.getInstance().getState() == MusicService.State.PLAY) {
                MusicService.getInstance().pause();
            }
        } else if (action.endsWith(".music.pauseorplay")) {
            if (MusicService.getInstance().getState() == MusicService.State.PAUSE) {
                AppLogger.debug(TAG, "play music");
                MusicService.getInstance().play();
            } else if (MusicService.getInstance().getState() == MusicService.State.PLAY) {
                AppLogger.debug(TAG, "pause music");
                MusicService.getInstance().pause();
            }
        }
    }

}
