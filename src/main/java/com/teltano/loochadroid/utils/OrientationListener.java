/*
 * Turns device orientation events into the camera's picture rotation setting. The constructor
 * enables listening at once, and each event rewrites the camera's parameters. release disables the
 * listener and drops the camera, so any later event returns early.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Keeps the camera's picture rotation in step with how the device is held, while the camera is
 * open; release() stops it.
 */
public class OrientationListener extends OrientationEventListener {

    private Camera camera;

    public OrientationListener(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || camera == null) {
            return;
        }
        // The device turned to the nearest quarter, added to the back camera's mounting.
        int rotation = (90 + (orientation + 45) / 90 * 90) % 360;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // For example, orientation 100 rounds to 90 and gives 180, while 350 rounds to 360 and
            // gives 90.
            parameters.setRotation(rotation);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            AppLogger.warn("OrientationListener", "rotation not set: ", e.toString());
        }
    }

    public void release() {
        disable();
        camera = null;
    }
}
