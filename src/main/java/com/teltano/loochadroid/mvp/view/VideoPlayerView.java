/*
 * Declares what a video screen offers for outside control: its VideoView and its progress and
 * volume bars, setters for cover, title, path, position, volume and size, play and pause, and
 * showing or hiding the controls.
 */
package com.teltano.loochadroid.mvp.view;

import android.widget.SeekBar;
import android.widget.VideoView;

import com.teltano.mvp.view.Presenter;

/**
 * description: 视频播放界面
 */
public interface VideoPlayerView extends Presenter {
	enum PlayerSize {
		MUTE, SMALL, MEDIUM, LARGE
	}

	VideoView getVideoView();

	void setCoverUrl(String coverUrl);

	void setSeekPosition(int current);

	void setVolume(int volume);

	void setPlayerSize(PlayerSize size);

	void setTitle(String title);

	void setVideoPath(String path);

	void setControlsVisible(boolean isVisible);

	SeekBar getProgressBar();

	SeekBar getVolumeBar();

	void pause();

	void play();

	void showControls();

	void hideControls();

}
