/*
 * Dialog for recording one voice clip by holding a button, playing it back, and then sending or
 * cancelling. Holding the record button opens a DialogAudioRecordMoveUp and starts a chronometer;
 * releasing, cancelling or reaching three minutes finishes the recording, and onRecordSaved stores
 * the clip's local path in voicePath. UI changes go through Runnables posted on one Handler:
 * refreshRunnable toggles the clip row and the send or cancel label, while playbackRunnable polls
 * the shared AudioDownloadPlayer every 300 ms and posts idle, progress or indeterminate updates.
 * After dismissal, getSelectedIndex is 1 only if send was pressed with a path under
 * LoochaSettings.rootDir.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochashareutil.R;

public class SpaceVoiceDialog extends Dialog implements View.OnClickListener, DialogAudioRecord.RecordListener {
	protected Button sendButton;
	protected DialogAudioRecord audioRecord = null;
	/**
	 * Stays -1 unless send is pressed with a recorded file; it is not reset when the dialog is
	 * shown again, so callers use setSelectedIndex to clear it.
	 */
	protected int selectedIndex = -1;
	protected boolean recording = false;
	protected Button voiceButton;
	private TextView nameText;
	protected ImageView voiceIcon;
	protected Chronometer chronometer;
	protected ProgressBar seekBar;
	protected View voiceGroup;
	protected String voicePath;
	protected View deleteView;
	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs the dialog, and
	 * every Runnable below runs there.
	 */
	protected Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			voiceGroup.setVisibility((!StringUtils.isBlank(getVoicePath()) ? View.VISIBLE : View.GONE));
			// The button reads send only for a path under the app root dir; any other path, or
			// none, gives the cancel label, and pressing it then dismisses without setting
			// selectedIndex.
			sendButton.setText(!StringUtils.isBlank(getVoicePath()) && getVoicePath().startsWith(LoochaSettings.rootDir) ? getContext().getString(R.string.send) : getContext().getString(com.teltano.loochadroid.campuscloud.R.string.string_campus_cancel));
			voiceGroup.invalidate();
			// After each refresh exactly one of the clip row and nameText is visible.
			if(voiceGroup.getVisibility() == View.GONE){
				nameText.setVisibility(View.VISIBLE);
			}else if(voiceGroup.getVisibility() == View.VISIBLE){
				nameText.setVisibility(View.GONE);
			}
		}
	};
	private Runnable playbackRunnable = new Runnable() {
		@Override
		public void run() {
			String url = AudioDownloadPlayer.getInstance().getUrl();
			// Polling continues only while the player's current url ends with this dialog's
			// voicePath; another clip playing, or no path, resets the row to idle.
			if (!StringUtils.isBlank(url) && !StringUtils.isBlank(voicePath) && url.endsWith(voicePath)) {
				int state = AudioDownloadPlayer.getInstance().getState();
				// States 1 and 3 end polling with the idle view, 4 and 2 repost this Runnable
				// after 300 ms, and any other state ends polling with no UI change.
				if (state == 1 || state == 3) {
					handler.post(idleRunnable);
				} else if (state == 4) {
					handler.post(progressRunnable);
					handler.postDelayed(this, 300);
				} else if (state == 2) {
					handler.post(indeterminateRunnable);
					handler.postDelayed(this, 300);
				}
			} else {
				handler.post(idleRunnable);
			}
		}
	};
	private Runnable idleRunnable = new Runnable() {

		@Override
		public void run() {
			voiceIcon.setImageResource(R.drawable.icon_campus_voice_play);
			seekBar.setProgress(0);
		}
	};
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			voiceIcon.setImageResource(com.teltano.loochadroid.campuscloud.R.drawable.icon_campus_voice_pause);
			seekBar.setVisibility(View.VISIBLE);
			seekBar.setIndeterminate(false);
			int duration = AudioDownloadPlayer.getInstance().getDuration();
			int position = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("jdoe", "current position:",position,"; duration:",duration);
			// Scales position to the bar's range in integer arithmetic; for example, position
			// 15000, duration 60000 and max 100 give 15000*100/60000 = 25.
			seekBar.setProgress(position * seekBar.getMax() / duration);
		}
	};
	private Runnable indeterminateRunnable = new Runnable() {
		@Override
		public void run() {
			seekBar.setVisibility(View.VISIBLE);
			seekBar.setIndeterminate(true);
		}
	};
	public SpaceVoiceDialog(Context context) {
		super(context, R.style.TransNoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(com.teltano.loochadroid.campuscloud.R.layout.layout_campus_space_voice_dialog);
		initViews();
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	private void initViews() {
		chronometer = (Chronometer) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_chronometer);
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// recording is limited to three minutes
				if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > 1000 * 180) {
					chronometer.stop();
					voiceButton.setText(com.teltano.loochadroid.campuscloud.R.string.press_button_for_record);
					stopRecord();
					ToastHelper.showToast(getContext(), getContext().getString(com.teltano.loochadroid.campuscloud.R.string.space_voice_time_limit), Toast.LENGTH_SHORT);
				}
			}
		});
		sendButton = (Button) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_send);
		sendButton.setOnClickListener(this);
		deleteView = findViewById(R.id.id_voice_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In player state 4 or 2, the player is handed a null url before the path is
				// cleared, the same call onStop makes.
				if (AudioDownloadPlayer.getInstance().getState() == 4 || AudioDownloadPlayer.getInstance().getState() == 2) {
					AudioDownloadPlayer.getInstance().play(null, getContext());
				}
				setVoicePath(null);
				voiceGroup.setVisibility(View.GONE);
				nameText.setVisibility(View.VISIBLE);
				refreshView();
			}
		});
		voiceIcon = (ImageView) findViewById(R.id.id_message_item_voice_icon);
		voiceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(voicePath, getContext());
			}
		});
		voiceGroup = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_message_item_voice_group);
		seekBar = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
		nameText = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_friend_add_name);
		voiceButton = (Button) findViewById(com.teltano.loochadroid.campuscloud.R.id.add_voice);
		if (voiceButton != null) {
			voiceButton.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// recording is set true on the first touch and never reset here, so this label
					// is set only once per dialog instance.
					if (recording == false) {
						voiceButton.setText(com.teltano.loochadroid.campuscloud.R.string.press_button_for_record);
						recording = true;
					}
					if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.add_voice) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							voiceButton.setText(com.teltano.loochadroid.campuscloud.R.string.stop_press_button);
							startRecord();
							chronometer.setBase(SystemClock.elapsedRealtime());
							chronometer.start();
							
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							voiceButton.setText(com.teltano.loochadroid.campuscloud.R.string.press_button_for_record);
							stopRecord();
							chronometer.stop();
							break;
						}
					}
					// Returning false leaves the event unconsumed, so the button still runs its
					// normal touch handling.
					return false;
				}
			});
		}
	}

	protected void startRecord() {
		// The record dialog is created on first use and reused for later presses, with this dialog
		// as its listener so that saved and aborted results come back here.
		if (audioRecord==null){
			audioRecord = new DialogAudioRecordMoveUp(getContext());
			audioRecord.setRecordListener(this);
		} 
		audioRecord.show();
	}

	protected void stopRecord() {
		if (audioRecord != null){
			audioRecord.finishRecording();
		}
	}

	protected void playVoice(String url, Context context) {
		AudioDownloadPlayer.getInstance().play(url, context);
		if (playbackRunnable != null) {
			handler.post(playbackRunnable);
		}
	}

	@Override
	public void onRecordSaved(SyncFileCache record, int seconds) {
		// A missing record or blank localUri keeps the previous voicePath; the view is refreshed
		// either way.
		if (record != null && !StringUtils.allBlank(record.localUri)) {
			setVoicePath(record.localUri);
		}
		refreshView();
	}

	@Override
	public void onRecordAborted(int seconds) {
		if (audioRecord != null) {
			audioRecord.dismiss();
		}
		refreshView();
	}
	@Override
	protected void onStop() {
		// Resets the UI to the no-clip state and removes every posted Runnable, so no poll or
		// refresh touches the views after the dialog stops; voicePath itself is kept.
		voiceGroup.setVisibility(View.GONE);
		nameText.setVisibility(View.VISIBLE);
		voiceButton.setText(com.teltano.loochadroid.campuscloud.R.string.str_press_start_record);
		if (AudioDownloadPlayer.getInstance().getState() == 4 || AudioDownloadPlayer.getInstance().getState() == 2) {
			AudioDownloadPlayer.getInstance().play(null, getContext());
		}
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(playbackRunnable);
		handler.removeCallbacks(indeterminateRunnable);
		handler.removeCallbacks(idleRunnable);
		handler.removeCallbacks(progressRunnable);
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing on start reapplies voicePath, including one set through setVoicePath before
		// show.
		refreshView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.teltano.loochadroid.campuscloud.R.id.id_campus_send:
			if (!StringUtils.isBlank(getVoicePath()) && getVoicePath().startsWith(LoochaSettings.rootDir)) {
				selectedIndex = 1;
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	private void refreshView() {
		// Removing before posting keeps at most one refresh pending in the queue.
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
	}
}
