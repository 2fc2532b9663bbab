/*
 * Lets the user record one voice clip, alongside pictures from the parent control, and play it
 * back before publishing. Pressing the audio button opens DialogAudioRecord, and releasing it
 * finishes the recording. The dialog reports back through onRecordSaved or onRecordAborted, which
 * update voiceList and post updateVoiceTask to show the duration and refresh the publish button.
 * Playback goes through the shared AudioDownloadPlayer, while playbackTask polls it every 300 ms
 * to switch the player views between playing, paused and stopped. Both tasks are removed when the
 * view detaches.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.widget.VoicePlayerView;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoiceSendControl extends NewsSendControl implements View.OnClickListener, View.OnTouchListener, DialogAudioRecord.RecordListener {

	/** 语音列表 */
	protected ArrayList<SyncFileCache> voiceList;

	/** 语音播放的控件Map */
	protected Map<String, VoicePlayerView> voiceViews;
	protected VoicePlayerView voiceView;
	protected Button audioButton;
	/**
	 * Makes the press-to-record hint appear on the first touch only.
	 */
	private boolean recordHintShown = false;
	// 删除按钮
	private ImageView deleteButton;

	public VoiceSendControl(Context context, ArrayList<SyncFileCache> cacheFileList, ArrayList<SyncFileCache> cacheVoiceList,
			SpaceMessage spaceMessage) {
		super(context, cacheFileList, spaceMessage);
		if (cacheVoiceList == null) {
			voiceList = new ArrayList<SyncFileCache>();
		} else {
			voiceList = cacheVoiceList;
		}
		this.spaceMessage = spaceMessage;
	}

	@Override
	protected void onDetachedFromWindow() {
		// playbackTask reposts itself, so pending tasks are removed before detaching; otherwise
		// they would keep running on a detached view.
		super.removeCallbacks(updateVoiceTask);
		super.removeCallbacks(playbackTask);
		super.onDetachedFromWindow();
	}

	@Override
	public void onRestoreState(Bundle bundle) {
		super.onRestoreState(bundle);
		// Stored under the key that onSaveState reads back.
		bundle.putSerializable("cacheContactList", voiceList);
	}

	@Override
	public void onSaveState(Bundle bundle) {
		super.onSaveState(bundle);
		if (null != bundle && bundle.containsKey("cacheContactList")) {
			voiceList = (ArrayList<SyncFileCache>) bundle.getSerializable("cacheContactList");
		}
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);

		// 语音播放UI
		voiceView = new VoicePlayerView(new Handler());
		voiceView.groupView = findViewById(R.id.id_message_item_voice_group);
		voiceView.tipsView = (TextView) findViewById(R.id.id_message_item_voice_tips);
		voiceView.progressBar = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
		deleteButton = (ImageView) findViewById(R.id.id_music_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Deleting clears the clip, hides the player and recomputes the publish state.
				voiceList.clear();
				resetVoice();
				beginLeftSwitch();
			}
		});

		// 录音按钮
		audioButton = (Button) findViewById(com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_audio);
		if (audioButton != null)
			audioButton.setOnTouchListener(this);

		// 播放语音
		voiceView.iconView = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
		voiceView.iconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays voicePath, which updateVoiceTask fills from the saved recording.
				playVoice(voicePath, voiceView, getContext());
			}
		});

	}

	@Override
	protected void beginLeftSwitch() {
		boolean enablePublish = false;
		// Publish here depends on cacheFileList or on whether a recording exists.
		if ((cacheFileList != null && !cacheFileList.isEmpty()) || (voiceList != null && !voiceList.isEmpty()))
			enablePublish = true;
		if (enablePublish) {
			publishButton.setEnabled(true);
			publishButton.setClickable(true);
			publishButton.setTextColor(getResources().getColor(R.color.button_text_color));
		} else {
			publishButton.setEnabled(false);
			publishButton.setClickable(false);
			publishButton.setTextColor(getResources().getColor(R.color.text_disable));
		}
	}

	@Override
	protected ArrayList<SyncFileCache> getCombineCacheFileList() {
		// The recording is appended after the pictures, into cacheFileList itself.
		cacheFileList.addAll(voiceList);
		return cacheFileList;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_voice_send;
	}

	protected void resetVoice() {
		voiceView.setVisibility(View.GONE);
		audioButton.setText(com.teltano.loochadroid.R.string.push_to_audio);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!recordHintShown) {
			audioButton.setText(R.string.press_button_for_record);
			recordHintShown = true;
		}
		if (v.getId() == com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_audio) {
			// Press starts recording, and release or cancel finishes it. Returning false leaves
			// the event to other handlers.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				audioButton.setText(R.string.stop_press_button);
				startRecording();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				audioButton.setText(R.string.press_button_for_record);
				stopRecording();
				break;
			}
		}
		return false;
	}

	protected DialogAudioRecord recordDialog = null;

	/** 开始录音，显示界面 */
	private void startRecording() {
		if (recordDialog == null) {
			recordDialog = new DialogAudioRecord(getContext());
			recordDialog.setRecordListener(this);
		}
		recordDialog.show();
	};

	/** 停止录音 */
	private void stopRecording() {
		// A release with no earlier press finds no dialog and does nothing.
		if (null != recordDialog)
			recordDialog.finishRecording();
	}

	@Override
	public void onRecordSaved(SyncFileCache cacheVoice, int state) {
		// A null recording keeps the previous clip, but the UI update is still scheduled.
		if (cacheVoice != null) {
			voiceList.clear();
			voiceList.add(cacheVoice);
		}
		scheduleVoiceUpdate();
	}

	@Override
	public void onRecordAborted(int state) {
		if (recordDialog != null)
			recordDialog.dismiss();
		voiceList.clear();
		scheduleVoiceUpdate();
	}

	private void scheduleVoiceUpdate() {
		// Removing before posting keeps at most one update pending.
		removeCallbacks(updateVoiceTask);
		post(updateVoiceTask);
	}

	/** UI任务-更新语音的播放 */
	private Runnable updateVoiceTask = new Runnable() {

		@Override
		public void run() {
			// With no clip, the task leaves the views unchanged.
			if (null != voiceList && voiceList.size() > 0) {
				// 发送框的播放UI控制
				voiceView.setVisibility(View.VISIBLE);
				String metaData = voiceList.get(0).syncFile.meta_data;
				try {
					voicePath = voiceList.get(0).localUri;
					// The duration comes from the clip's JSON metadata. If it cannot be read, the
					// record-error toast is shown and the shown duration stays as it was.
					AudioFileMetadata audioFileMetadata = JsonSerializer.fromJsonSafe(metaData, AudioFileMetadata.class);
					voiceDuration = String.valueOf(audioFileMetadata.duration);
					voiceView.setDuration(voiceDuration);
				} catch (Exception e) {
					ToastHelper.showToast(getContext(), R.string.record_error, Toast.LENGTH_SHORT);
				}
				voiceView.groupView.invalidate();
				beginLeftSwitch();
			}
		}
	};

	/** 播放语音任务 */
	private Runnable playbackTask = new Runnable() {

		// Remembers the last view shown as playing, so it can be reset when another clip takes
		// over or playback ends.
		private VoicePlayerView previousView = null;

		@Override
		public void run() {
			String url = AudioDownloadPlayer.getInstance().getUrl();// 当前正在播放的文件
			// routine:
			// 1.AudioPlayer实例可以判断当先是否有音乐文件正在播放
			// 2.voiceViews在播放键被点击的是会添加数据，key为url
			VoicePlayerView currentView = voiceViews.get(url);
			// A blank URL ends polling: the view registered for it, or else the last playing view,
			// is shown stopped.
			if (StringUtils.isBlank(url)) {
				VoicePlayerView stoppedView = currentView != null ? currentView : previousView;
				if (null != stoppedView)
					stoppedView.showStopped();
				return;
			}
			// 正在播放，更新播放控件
			int state = AudioDownloadPlayer.getInstance().getState();
			// States 1 and 3 show stopped and end polling. State 4 shows playing, stops the
			// previous view if a different clip took over, and polls again in 300 ms. State 2
			// shows paused and keeps polling. Any other value ends polling with no change.
			if (1 == state || 3 == state) {
				currentView.showStopped();
			} else if (4 == state) {
				currentView.showPlaying();
				if (null != previousView) {
					if (currentView != previousView) {
						previousView.showStopped();
					}
				}
				previousView = currentView;
				postDelayed(this, 300);
			} else if (2 == state) {
				currentView.showPaused();
				postDelayed(this, 300);
			}
		}
	};

	private String voicePath;
	private String voiceDuration;

	/** 播放语音 */
	protected void playVoice(String url, VoicePlayerView voiceView, Context context) {
		// The map is created on the first play. The first view registered for a URL is kept, so
		// later calls with the same URL update that view.
		if (null == voiceViews) {
			voiceViews = new HashMap<String, VoicePlayerView>();
		}
		if (!voiceViews.containsKey(url)) {
			voiceViews.put(url, voiceView);
		}
		AudioDownloadPlayer.getInstance().play(url, context);
		if (playbackTask != null) {
			// Polling starts right after play is requested, so the views follow the player's state
			// from the start.
			post(playbackTask);
		}
	}
}
