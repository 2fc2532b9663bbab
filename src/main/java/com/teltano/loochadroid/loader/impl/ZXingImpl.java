/*
 * Keeps scanner state in fields and runs only one timed action: a delayed restart posted on the
 * main thread. initCamera stores the surface and starts scanning, and closeDriver drops it.
 * restartScanning and setTorch only switch on while a surface is held, so after closeDriver both
 * stay off until initCamera runs again.
 */
package com.teltano.loochadroid.loader.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.teltano.loochadroid.loader.DecodeCallback;
import com.teltano.loochadroid.loader.ZXingInterface;

/**
 * Stand-in for the camera scanner that the app loads by name (loochalibrary.jar's ZXingImpl), a
 * camera device that is not rebuilt: it keeps the state that the app's calls set (surface, torch,
 * framing size, decode callback, scanning or not) and opens no camera, so no frame is ever decoded
 * and the callback is never called.
 */
public class ZXingImpl implements ZXingInterface {
    /**
     * Bound to the main looper, so the delayed restart runs on the UI thread whichever thread
     * asked for it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceHolder holder;
    private DecodeCallback decodeCallback;
    private boolean torchOn;
    private boolean scanning;
    private int framingWidth;
    private int framingHeight;

    /**
     * One shared Runnable, so removeCallbacks can find and cancel a pending restart.
     */
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            restartScanning();
        }
    };

    @Override
    public void initCamera(SurfaceHolder holder) {
        this.holder = holder;
        scanning = true;
    }

    @Override
    public void restartScanning() {
        scanning = holder != null;
    }

    @Override
    public void restartScanningIn(int time) {
        // Any earlier request is cancelled first. For example, restartScanningIn(2000) followed a
        // second later by restartScanningIn(500) gives one restart, 500 ms after the second call.
        handler.removeCallbacks(restart);
        handler.postDelayed(restart, time);
    }

    @Override
    public void setTorch(boolean on) {
        torchOn = on && holder != null;
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public void closeDriver() {
        holder = null;
        torchOn = false;
    }

    @Override
    public void quitSynchronously() {
        handler.removeCallbacks(restart);
        // The pending restart is removed first; otherwise it could later set scanning back to true
        // while a surface is held.
        scanning = false;
    }

    @Override
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    @Override
    public View newViewfinderView(Context context) {
        // Returns a new, empty View on each call, and nothing is drawn into it here.
        return new View(context);
    }

    @Override
    public void setManualFramingRect(int width, int height) {
        framingWidth = width;
        framingHeight = height;
    }
}
