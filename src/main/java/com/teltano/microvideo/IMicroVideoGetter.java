/*
 * VideoDecoder calls these from its decode thread, keyed by the path passed to decode; onError
 * receives -1 there.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;

/**
 * Receives the frames of a video that VideoDecoder decodes, keyed by the video's local path.
 */
public interface IMicroVideoGetter {
    void onGetFrame(Bitmap bitmap, String key);

    void onFinish(String key);

    void onError(String key, int id);
}
