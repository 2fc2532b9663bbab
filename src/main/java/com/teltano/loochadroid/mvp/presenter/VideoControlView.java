/*
 * Presenter contract for video playback: play/pause toggle, one-step volume changes and going
 * back.
 */
package com.teltano.loochadroid.mvp.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface VideoControlView<V extends Presenter> extends LoaderPresenterContract<V> {

    /**
     * 音量控制
     */
    enum VolumeLevel {UP, DOWN}

    void togglePlayPause();

    void adjustVolume(VolumeLevel volumeLevel);

    void onBack();

}
