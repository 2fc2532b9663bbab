/*
 * Voice-recording dialog. Showing it starts a VoiceRecorder writing an AMR file to the temp
 * directory, and finishRecording stops it, reports the file through RecordListener and closes. The
 * recorder calls back into this class on state changes, which hold or release a wake lock, and on
 * errors, which show a toast and report an abort. show, onError2 and saveRecording share hasError.
 * Subclasses change only the layout, through getLayoutId.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.ui.controls.SpeakerView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.audio.VoiceRecorder;

import java.io.File;
import java.io.IOException;

public class DialogAudioRecord extends Dialog implements VoiceRecorder.RecorderListener{
	private String logTag = DialogAudioRecord.class.getSimpleName();
	private VoiceRecorder recorder;
	private PowerManager.WakeLock wakeLock;
	private boolean hasError = false;
	private TextView durationView;
	private SpeakerView speakerView;
	
	public interface RecordListener {
		public void onRecordSaved(SyncFileCache syncFile, int duration);
		public void onRecordAborted(int error);
	}
    private RecordListener listener = null;

	public DialogAudioRecord(Context context) {
		super(context, R.style.TransNoTitleBar);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(6, "SoundRecorder");
		recorder = new VoiceRecorder();
		recorder.setListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		speakerView = (SpeakerView) findViewById(R.id.id_loocha_audio_record_volume);
		speakerView.setRecorder(recorder);
		durationView = (TextView) findViewById(R.id.id_loocha_audio_record_duration);
		resetSpeaker();
	}
	
	@Override
	public void show() {
		// Cleared before starting, so that an error reported while startRecording runs keeps the
		// dialog from being shown.
		hasError = false;
		if(recorder != null){
			recorder.startRecording(LoochaSettings.tmpDir, MediaRecorder.OutputFormat.AMR_NB, ".amr", getContext());
		}
		if (!hasError){
			super.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(recorder != null){
			// Leaving the screen stops the recorder whatever state it is in.
			recorder.stopAll();
		}
	}

	protected int getLayoutId() {
		return R.layout.layout_loocha_audio_record_dialog;
	}
	
	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}
	private void resetSpeaker() {
		if(speakerView != null){
			speakerView.setImageResource(R.drawable.speak4);
		}
	}

	@Override
	public void onStateChanged(int state) {
		//Turn on and hold the screen light
		if (state == 2 || state == 1) {
			// States 1 and 2 acquire the wake lock; any other state releases it if it is held.
			wakeLock.acquire();
		} else if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		resetSpeaker();
	}

	@Override
	public void onError2(int error) {
		try{
			hasError = true;
			recorder.stopAll();
			// Error 1 shows the no-SD-card toast only when external storage is unmounted.
			// Otherwise it falls through to the generic message.
			if (error == 1 && !AppHelper.isExternalStorageMounted()) {
				AppHelper.showToastWithType(getContext().getString(R.string.no_sdcard),Toast.LENGTH_SHORT,1);
			}else if(error == 4){
				AppHelper.showToastWithType(getContext().getString(R.string.no_voice_right),Toast.LENGTH_SHORT,1);
			}else{
				AppHelper.showToastWithType(getContext().getString(R.string.push_to_audio_error),Toast.LENGTH_SHORT,1);
			}
		}finally{
			// In finally, so the listener hears of the abort even if stopping or the toast throws.
			if (listener != null) {
				listener.onRecordAborted(error);
			}
		}
	}
	
	public void finishRecording() {
		// The dialog is dismissed even when saving throws.
		try{
			saveRecording();
		}finally{
			dismiss();
		}
	}

	private void saveRecording() {
		recorder.stopAll();
		int duration = 0;
		try {
			duration = recorder.getDuration();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// If the duration cannot be read, the listener hears nothing. Below 1, the too-short toast
		// shows unless an error toast already has.
		if (duration < 1) {
			if(!hasError){
				AppHelper.showToastWithType(getContext().getString(R.string.record_time_low),Toast.LENGTH_SHORT,1);
			}
			AppLogger.warn(logTag, "duration zero");
		}else{
			AppLogger.debug(logTag, "duration :", duration);
			AudioFileMetadata metadata = new AudioFileMetadata();
			String path = recorder.getOutputPath();
			File f = new File(path);
			metadata.fileSize = f.length();
			metadata.duration = duration;
			// Wraps the file with its size, its duration and its last-modified time as a string.
			// The listener receives it together with the duration.
			SyncFileCache syncFile = SyncFileCache.withMeta(path, -1L, 6, metadata,String.valueOf(f.lastModified()));
			if (listener != null) {
				listener.onRecordSaved(syncFile, duration);
			}
		}
	}

}
