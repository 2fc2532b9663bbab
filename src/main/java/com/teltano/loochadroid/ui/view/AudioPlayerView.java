/*
 * A compact audio player row: a play/pause indicator, a name label, a tips label showing the
 * duration or other text, and a seek bar. It is a BaseLayout bound to an AudioFilePresenter in
 * initView and implements AudioPlayerView2, so the presenter drives it through setAudioName,
 * setDuration, setCurrentAudioPlayProgress and the play, pause and stop callbacks. User clicks and
 * seek-bar drags go back to the presenter through togglePlayback and seekTo. nameVisible and
 * seekBarVisible are preferences that the state callbacks read when they switch views on and off.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.mvp.presenter.AudioPresenter;
import com.teltano.presenter.AudioFilePresenter;
import com.teltano.mvp.view.AudioPlayerView2;

import java.util.Calendar;

public class AudioPlayerView extends BaseLayout<AudioPresenter<Context, AudioPlayerView2>> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayerView2 {

	private TextView nameText;
	private TextView tipsText;
	private ImageView playIndicator;
	private SeekBar seekBar;
	private View lineView;
	private boolean nameVisible = true;
	private boolean seekBarVisible = true;

	/**
	 * Cached formatted duration, so pause() can restore it after the tips label has shown other
	 * text.
	 */
	private String durationText;
	private boolean playing = false;
	private Calendar calendar;

	public AudioPlayerView(Context context) {
		super(context);
		initView(context, null);
	}

	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_audio_player, this);
		playIndicator = (ImageView) findViewById(R.id.play_indicator);
		playIndicator.setImageResource(getPlayIconRes());
		seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
		tipsText = (TextView) findViewById(R.id.audio_play_tips);
		nameText = (TextView) findViewById(R.id.name);
		lineView = findViewById(R.id.id_audio_player_line);
		seekBar.setOnSeekBarChangeListener(this);
		playIndicator.setOnClickListener(this);
		calendar = Calendar.getInstance();
		// This runs after the listeners are attached above, so it removes them again: with true,
		// the whole view takes clicks and the indicator and seek bar are inert.
		setPlayerEnabled(true);
		// The presenter must be in place before any click or seek reaches onClick or
		// onProgressChanged, which call getPresenter() without a null check.
		setPresenter(new AudioFilePresenter());
		if (attrs != null) {
			// Attribute 0 is the divider background, transparent by default; attribute 1 is a
			// single text color applied to both labels.
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.audioPlayer, 0, 0);
			lineView.setBackgroundResource(a.getResourceId(0, android.R.color.transparent));
			int color = a.getColor(1, context.getResources().getColor(R.color.load_label_pull_to_refresh_text_color));
			nameText.setTextColor(color);
			tipsText.setTextColor(color);
			a.recycle();
		}
	}

	public void setNameVisible(boolean visible) {
		nameVisible = visible;
		int vis = nameVisible ? View.VISIBLE : View.GONE;
		nameText.setVisibility(vis);
	}

	public void setSeekBarVisible(boolean visible) {
		seekBarVisible = visible;
		int vis = seekBarVisible ? View.VISIBLE : View.GONE;
		seekBar.setVisibility(vis);
	}

	@Override
	public void setAudioName(String name) {
		if (!TextUtils.isEmpty(name) && name.endsWith(".mp3")) {
			// replace removes every ".mp3" in the name, not just the suffix, so "song.mp3" becomes
			// "song".
			name = name.replace(".mp3", "");
		}
		nameText.setText(name);
	}

	@Override
	public void setDuration(int durationMillis) {
		durationText = formatDuration(durationMillis);
		tipsText.setText(durationText);
	}

	@Override
	public void setCurrentAudioPlayProgress(int currentTimeMillis) {
		if (seekBarVisible) {
			// The progress is the raw millisecond position; updates are skipped while the seek bar
			// is hidden.
			seekBar.setProgress(currentTimeMillis);
		}
	}

	@Override
	public void setAudioPath(String path) {
		tipsText.setText(path);
	}

	@Override
	public void play() {
		playing = false;
		playIndicator.setImageResource(getPauseIconRes());
		if (seekBarVisible) {
			seekBar.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
		}
		nameText.setVisibility(View.GONE);
		tipsText.setVisibility(View.VISIBLE);
	}

	@Override
	public void pause() {
		playing = false;
		playIndicator.setImageResource(getPlayIconRes());
		// Pause hides the seek bar whatever seekBarVisible says, and the name comes back only if
		// nameVisible allows it.
		seekBar.setVisibility(View.GONE);
		if (nameVisible) {
			nameText.setVisibility(View.VISIBLE);
		}
		tipsText.setText(durationText);
		tipsText.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop() {
		playing = true;
		playIndicator.setImageResource(getPauseIconRes());
		if (seekBarVisible) {
			seekBar.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
		}
		nameText.setVisibility(View.GONE);
		tipsText.setVisibility(View.VISIBLE);
	}

	public void setPlayerEnabled(boolean enabled) {
		// true routes clicks to the whole view and disables the indicator and seek bar; false does
		// the reverse, giving the indicator click and seek-bar drag their listeners.
		if (enabled) {
			playIndicator.setOnClickListener(null);
			playIndicator.setClickable(false);
			seekBar.setOnSeekBarChangeListener(null);
			seekBar.setEnabled(false);
			setOnClickListener(this);
		} else {
			setOnClickListener(null);
			playIndicator.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setEnabled(true);
		}
	}

	private String formatDuration(int duration) {
		// The duration is split into minutes and seconds, and minutes wrap at 60; any
		// leftover milliseconds round the seconds up. For example, 65,500ms gives "1' 6" and
		// 4,200ms gives "5s".
		int totalSeconds = duration / 1000;
		if (duration % 1000 > 0) {
			totalSeconds += 1;
		}
		// For example 3,725,000ms gives 3725 seconds, minutes (62 % 60) = 2 and seconds 5, so the
		// text is "2' 5".
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		StringBuffer value = new StringBuffer();
		if (minutes > 0) {
			value.append(minutes).append("' ").append(seconds);
		} else {
			value.append(seconds).append('s');
		}

		return value.toString();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; setProgress from setCurrentAudioPlayProgress also reaches here but
		// with fromUser false, so it does not seek back.
		if (fromUser) {
			getPresenter().seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// Clicks on the row itself or on the indicator both toggle playback, and only while the
		// playing field is false.
		if (v == this || v.getId() == R.id.play_indicator) {
			if (!playing) {
				getPresenter().togglePlayback();
			}
		}
	}

	public int getPlayIconRes() {
		return R.drawable.icon_campus_music_play;
	}

	public int getPauseIconRes() {
		return R.drawable.icon_campus_music_pause;
	}

	/**
	 * 设置播放器的唯一key
	 */
	public void setPlayerUUID(String uuid) {
		// The presenter is set in initView, so this can be called any time after construction.
		getPresenter().setUuid(uuid);
	}
}
