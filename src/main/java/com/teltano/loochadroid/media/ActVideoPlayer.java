/*
 * A full-screen video player screen that acts as the passive view for a presenter. Clicks, touches
 * and hardware keys are forwarded to the presenter through onBack, togglePlayPause and
 * adjustVolume, and the presenter calls back into play, pause and the setters to update widgets.
 * The control pane auto-hides: each reveal cancels and re-posts hideControlsTask on the pane's
 * message queue with a five-second delay, and hiding the pane also hides the volume bar.
 */
package com.teltano.loochadroid.media;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.mvp.presenter.VideoControlView;
import com.teltano.loochadroid.mvp.presenter.impl.VideoPlayerPresenter;
import com.teltano.loochadroid.mvp.view.VideoPlayerView;
import com.teltano.loochadroid.ui.view.VerticalSeekBar;

public class ActVideoPlayer extends PresenterActivity<VideoControlView<VideoPlayerView>> implements View.OnClickListener,View.OnTouchListener,VideoPlayerView {
	private VideoView videoView ;
	private View controlPane ;
	private TextView titleView ;
	private ImageView playIndicator ;
	private TextView timeView ;
	private TextView totalTimeView ;
	private SeekBar seekBar ;
	private VerticalSeekBar volumeSeekBar ;
	private View progressIndicator ;
	private ImageView soundButton ;
	private ImageView centerPlayButton;
	/**
	 * One shared instance is posted and removed, so removeCallbacks can find and cancel exactly
	 * the pending hide.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			hideControlPane();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_player);
		initViews() ;
		// The presenter is attached after initViews, so the view fields are already set if the
		// presenter calls back into this view while being attached.
		setPresenter(new VideoPlayerPresenter());
	}

	private void initViews(){
		videoView = (VideoView) findViewById(R.id.surface_view);
		controlPane  = findViewById(R.id.video_control_pane);
		titleView = (TextView) findViewById(R.id.title);
		playIndicator = (ImageView) findViewById(R.id.play_indicator);
		timeView = (TextView) findViewById(R.id.time);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		progressIndicator = findViewById(R.id.progress_indicator);
		centerPlayButton = (ImageView) findViewById(R.id.center_play_button);
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumn_seekbar);
		findViewById(R.id.id_go_back).setOnClickListener(this);
		playIndicator.setOnClickListener(this);
		centerPlayButton.setOnClickListener(this);
		// The pane and the cover both route touches to onTouch, so tapping either one toggles the
		// controls.
		controlPane.setOnTouchListener(this);
		findViewById(R.id.cover).setOnTouchListener(this);
		soundButton = (ImageView) findViewById(R.id.sound);
		soundButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.id_go_back){
			getPresenter().onBack();
		}else if (v.getId() == R.id.play_indicator || v.getId() == R.id.center_play_button) {
			getPresenter().togglePlayPause();
		} else if (v.getId() == R.id.sound) {
			// The sound button only toggles the volume bar; volume changes themselves come from
			// the key handler through the presenter.
			if (volumeSeekBar.getVisibility() == View.VISIBLE) {
				volumeSeekBar.setVisibility(View.GONE);
			} else {
				volumeSeekBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setVideoPath(String path) {
		titleView.setText(path);
	}

	@Override
	public void setTitle(String title) {
		 totalTimeView.setText(title);
	}

	@Override
	public void setCoverUrl(String coverUrl) {
		timeView.setText(coverUrl);
	}

	@Override
	public void setControlsVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the indicator takes no layout space while hidden.
		int visibility = visible?View.VISIBLE : View.GONE ;
		progressIndicator.setVisibility(visibility);
	}

	@Override
	public VideoView getVideoView() {
		return videoView ;
	}

	@Override
	public SeekBar getProgressBar() {
		return seekBar;
	}

	@Override
	public SeekBar getVolumeBar() {
		return volumeSeekBar;
	}

	@Override
	public void play() {
		// Playing hides the large centre button and switches the small indicator to its pause
		// icon; pause does the reverse, and both reveal the pane, restarting its timer.
		centerPlayButton.setVisibility(View.GONE);
		playIndicator.setImageResource(R.drawable.ic_white_video_pause);
		showControlPane();
	}

	@Override
	public void pause() {
		centerPlayButton.setVisibility(View.VISIBLE);
		playIndicator.setImageResource(R.drawable.ic_white_video_play);
		showControlPane();
	}

	@Override
	public void setSeekPosition(int secondProgress) {
		seekBar.setSecondaryProgress(secondProgress);
	}

	@Override
	public void setVolume(int volumeLevel) {
		seekBar.setProgress(volumeLevel);
	}

	@Override
	public void hideControls() {
		// Cancels any pending auto-hide; it does not change visibility itself.
		controlPane.removeCallbacks(hideControlsTask);
	}

	@Override
	public void showControls() {
		// 5 * 1000 ms, so the pane hides five seconds after the last reveal.
		controlPane.postDelayed(hideControlsTask, 5 * 1000);
	}

	@Override
	public void setPlayerSize(VideoPlayerView.PlayerSize size) {
		// No default branch, so a size not listed here leaves the current icon unchanged.
		switch (size) {
			case MUTE:
				soundButton.setImageResource(R.drawable.ic_white_volumn_mute);
				break;
			case SMALL:
				soundButton.setImageResource(R.drawable.ic_white_volumn_small);
				break;
			case MEDIUM:
				soundButton.setImageResource(R.drawable.ic_white_volumn_medium);
				break;
			case LARGE:
				soundButton.setImageResource(R.drawable.ic_white_volumn_large);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN toggles the pane. Returning true for every action claims the whole
		// gesture, so the later MOVE and UP events also arrive here and do nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controlPane.getVisibility() == View.VISIBLE) {
				hideControlPane();
			} else {
				showControlPane();
			}
		}
		return true;
	}

	private void showControlPane() {
		controlPane.setVisibility(View.VISIBLE);
		// Cancel first, then re-post: repeated reveals restart one five-second countdown instead
		// of queuing several hides.
		hideControls();
		showControls();
	}

	private void hideControlPane() {
		controlPane.setVisibility(View.GONE);
		// The volume bar is hidden with the pane so it is never left showing on its own.
		volumeSeekBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back is consumed and sent to the presenter, so the default back handling does not run.
		case KeyEvent.KEYCODE_BACK:
			getPresenter().onBack();
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Both volume keys are consumed after the presenter adjusts the volume; the bar is
			// shown and then disappears along with the pane when the timer fires.
			getPresenter().adjustVolume(VideoControlView.VolumeLevel.UP);
			showControlPane();
			volumeSeekBar.setVisibility(View.VISIBLE);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			getPresenter().adjustVolume(VideoControlView.VolumeLevel.DOWN);
			showControlPane();
			volumeSeekBar.setVisibility(View.VISIBLE);
			handled = true;
			break;
		default:
			// All other keys fall through to the default handling, and its result is returned.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
