/*
 * Declares play, pause and stop controls plus setters for the audio path, name, playback progress
 * and duration.
 */
package com.teltano.mvp.view;

public interface AudioPlayerView2 extends Presenter {
    public void play();

    public void setAudioPath(String imagePath);

    public void pause();

    public void stop();

    public void setAudioName(String name);

    public void setCurrentAudioPlayProgress(int sec);

    public void setDuration(int duration);

}
