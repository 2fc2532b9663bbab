/*
 * Gives feedback for a scanned code. init() creates a half-volume tone generator on the music
 * stream, and onBarcodeScanned() plays a 150 ms beep when that generator exists and vibrates for
 * 200 ms. Without init() first, scans vibrate but stay silent.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Tells the user a code was read: a short beep and vibration.
 */
public class ScanStateHelper {

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public ScanStateHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Sends the activity's volume keys to the music stream, the stream the beep plays on, so
        // the user can set how loud it is.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            // no beep where the device has no tone generator
            toneGenerator = null;
        }
    }

    public void onBarcodeScanned() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }
}
