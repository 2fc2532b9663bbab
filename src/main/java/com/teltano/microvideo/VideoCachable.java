/*
 * Contract between a micro-video display or listener and the manager that serves it: it supplies
 * the URL, visibility and display size, and it receives status, progress, frames and end events.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;

/**
 * A view (or listener) that MicroVideoManager downloads a micro video for and, while it is
 * visible, plays frame by frame.
 */
public interface VideoCachable {
    String getUrl();

    boolean isVisible();

    int getDisplayWidth();

    int getDisplayHeight();

    void statusChanged(int status);

    void onProgress(String url, int progress);

    void downloadComplete(String localUrl);

    void setBitmap(Bitmap bitmap, String url);

    void onStop(String url);

    void onFail(String url);
}
