/*
 * Drives a clip's views from outside calls: setDuration parses the length and writes the tips
 * text, showPlaying starts a repeating tick on the handler that advances the progress bar, and
 * showPaused, showStopped and reset cancel it. Each view is read through a helper that takes the
 * first non-null of its three aliases, so any of them may be left null.
 */
package com.teltano.loochadroid.ui.widget;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * The views of one voice clip in a list item or editor: its group, play icon, duration tips and
 * progress bar, which the owner looks up and assigns. The owner plays the clip and tells this
 * holder the state; while playing, the progress bar runs over the clip's duration on the handler.
 * The owners name the views in three ways (group, groupView, voiceGroup, ...); whichever is set
 * is used.
 */
public class VoicePlayerView {

	/**
	 * The tick interval in milliseconds; playedTime grows by this much on every tick.
	 */
	private static final long TICK = 100;

	public View group;
	public View groupView;
	public View voiceGroup;
	public ImageView icon;
	public ImageView iconView;
	public ImageView voiceIcon;
	public TextView tips;
	public TextView tipsView;
	public TextView voiceTips;
	public ProgressBar seek;
	public ProgressBar progressBar;
	public ProgressBar voiceSeek;

	private final Handler handler;
	private String voicePath;
	/** Milliseconds. */
	private long duration;
	private long playedTime;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			playedTime += TICK;
			ProgressBar bar = bar();
			if (bar != null && duration > 0) {
				// With a 3000 ms clip, playedTime is 1500 after 15 ticks and the bar reads 50; the
				// tick stops rescheduling once playedTime reaches duration, so a duration of 0
				// stops after a single tick.
				bar.setProgress((int) Math.min(100, playedTime * 100 / duration));
			}
			if (playedTime < duration) {
				handler.postDelayed(this, TICK);
			}
		}
	};

	public VoicePlayerView(Handler handler) {
		this.handler = handler;
	}

	private View group() {
		return group != null ? group : groupView != null ? groupView : voiceGroup;
	}

	private ImageView icon() {
		return icon != null ? icon : iconView != null ? iconView : voiceIcon;
	}

	private TextView tips() {
		return tips != null ? tips : tipsView != null ? tipsView : voiceTips;
	}

	private ProgressBar bar() {
		return seek != null ? seek : progressBar != null ? progressBar : voiceSeek;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	/** seconds is the clip's length in whole seconds, shown as 12". */
	public void setDuration(String seconds) {
		try {
			// A text of "12" becomes 12000 ms; null or non-numeric text gives 0, which leaves the
			// bar unmoved while playing.
			duration = Long.parseLong(seconds.trim()) * 1000;
		} catch (RuntimeException e) {
			duration = 0;
		}
		if (tips() != null) {
			tips().setText(seconds == null ? "" : seconds + "\"");
		}
	}

	public void setProgress(int progress) {
		if (bar() != null) {
			bar().setProgress(progress);
		}
	}

	public void setGroupVisibility(int visibility) {
		if (group() != null) {
			group().setVisibility(visibility);
		}
	}

	public void setVisibility(int visibility) {
		setGroupVisibility(visibility);
	}

	public void showDownloading() {
		if (bar() != null) {
			bar().setIndeterminate(true);
		}
	}

	public void showPlaying() {
		// Removing any pending tick first keeps repeated showPlaying calls from running two ticks
		// at once; playedTime is kept, so playing after a pause resumes from where it stopped.
		handler.removeCallbacks(tick);
		if (bar() != null) {
			bar().setIndeterminate(false);
		}
		setIcon(R.drawable.icon_campus_voice_pause);
		handler.postDelayed(tick, TICK);
	}

	public void showPaused() {
		handler.removeCallbacks(tick);
		setIcon(R.drawable.icon_campus_voice_play);
	}

	public void showStopped() {
		handler.removeCallbacks(tick);
		// Only a stop rewinds playedTime; a pause keeps it.
		playedTime = 0;
		setProgress(0);
		setIcon(R.drawable.icon_campus_voice_play);
	}

	public void reset() {
		if (bar() != null) {
			bar().setIndeterminate(false);
		}
		showStopped();
	}

	private void setIcon(int resId) {
		if (icon() != null) {
			icon().setImageResource(resId);
		}
	}
}
