/*
 * Adds the calls an audio player view needs to the presenter contract: which file and uuid to use,
 * play or pause toggling, and seeking.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.AudioPlayerView2;

/**
 * Presenter of an audio player view: plays, pauses and seeks one audio file.
 */
public interface AudioPresenter<C extends Context, V extends AudioPlayerView2> extends BasePresenter<C, V> {
    void setUuid(String uuid);

    void setAudioFile(SyncFile audio);

    void togglePlayback();

    void seekTo(int progress);
}
