/*
 * Contract for a barcode scanner: camera start on a SurfaceHolder, restarting a scan now or after
 * a delay, torch control, and shutdown. It also covers setting the decode callback, creating a
 * viewfinder view and fixing the framing size.
 */
package com.teltano.loochadroid.loader;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;

public interface ZXingInterface {
    // this is the interface a zxing instance must implement

    void initCamera(SurfaceHolder holder);
    void restartScanning();
    void restartScanningIn(int time);
    void setTorch(boolean on);
    boolean isTorchOn();
    void closeDriver();
    void quitSynchronously();
    void setDecodeCallback(DecodeCallback decodeCallback);
    View newViewfinderView(Context context);
    void setManualFramingRect(int width, int height);

}
