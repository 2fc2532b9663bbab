/*
 * Base for download-only requests. It reports itself invisible with a 0×0 display size and ignores
 * status, frame, stop and fail calls, leaving onProgress and downloadComplete to subclasses.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;

/**
 * A request to only download a micro video: it is told the progress and the local path, and is
 * never shown frames.
 */
public abstract class VideoDownload implements VideoCachable {
    /**
     * Null until setUrl is called.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getDisplayWidth() {
        return 0;
    }

    @Override
    public int getDisplayHeight() {
        return 0;
    }

    @Override
    public void statusChanged(int status) {
    }

    @Override
    public void setBitmap(Bitmap bitmap, String url) {
    }

    @Override
    public void onStop(String url) {
    }

    @Override
    public void onFail(String url) {
    }
}
