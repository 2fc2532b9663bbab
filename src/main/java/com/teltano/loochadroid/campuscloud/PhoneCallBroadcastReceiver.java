/*
 * Pauses music when a call starts ringing and resumes it when the phone returns to idle, by
 * sending the .music.pauseorplay broadcast that MusicBroadCastReceiver handles. resumeOnIdle
 * records that this receiver did the pausing, so idle only resumes playback it stopped.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

public class PhoneCallBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneCallBroadcastReceiver.class.getSimpleName();

    /**
     * Static so the flag survives between broadcasts, which can reach different receiver
     * instances.
     */
    private static boolean resumeOnIdle = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // Outgoing calls are only logged, so music playing while a number is dialled is not
            // paused.
            AppLogger.debug(TAG, "new outgoing call");
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            int state = telephony.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLogger.debug(TAG, "call ringing");
                    if (MusicService.getInstance().getState() == MusicService.State.PLAY) {
                        resumeOnIdle = true;
                        sendPauseOrPlayBroadcast(context);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Answering a ringing call changes nothing here; playback stays paused from
                    // the ringing step.
                    AppLogger.debug(TAG, "call state offhook");

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLogger.debug(TAG, "call state idle");
                    if (resumeOnIdle) {
                        // Resumes only if playback is still paused, because a toggle after the
                        // user restarted playback during the call would pause it again.
                        if (MusicService.getInstance().getState() == MusicService.State.PAUSE) {
                            sendPauseOrPlayBroadcast(context);
                        }
                    }
                    // Cleared on every idle, so the next call starts without a pending resume.
                    resumeOnIdle = false;
                    break;
            }
        }
    }

    private void sendPauseOrPlayBroadcast(Context context) {
        Intent pauseOrPlayIntent = new Intent();
        pauseOrPlayIntent.setAction(AppHelper.getAppPackageName() + ".music.pauseorplay");
        context.sendBroadcast(pauseOrPlayIntent);
    }
}
