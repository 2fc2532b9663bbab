/*
 * Records microphone audio with MediaRecorder into a temporary file and reports progress to a
 * RecorderListener through state and error codes. startRecording first stops any recording or
 * playback, picks a writable directory, creates the file and configures the recorder. Only a
 * successful start moves state to STATE_RECORDING. stopRecording releases the recorder, stores the
 * elapsed whole seconds and returns to STATE_IDLE. The MediaPlayer callbacks stop everything, and
 * getDuration measures the saved file by preparing it in a throwaway MediaPlayer.
 */
package com.teltano.loochadroid.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 功能描述 : <br>
 * 录音保存：本类是利用MediaRecorder保存录音
 */
public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    public interface RecorderListener {
        //录制状态发生变化
        void onStateChanged(int state);
        //录制发生错误时回调
        void onError2(int errorCode);
    }
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;

    public static final int ERROR_NO_SDCARD = 1;
    public static final int ERROR_RECORD = 2;
    public static final int ERROR_IN_CALL = 3;
    public static final int ERROR_UNKNOWN = 4;

    /**
     * Changed only through setState, which notifies the listener only when the value actually
     * differs.
     */
    int state = STATE_IDLE;
    RecorderListener listener = null;

    long startTime = 0L;
    int duration = 0;

    File outputFile = null;

    MediaRecorder recorder = null;
    MediaPlayer player = null;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Guarded by state because recorder is null whenever no recording is running.
     */
    public int getAmplitude() {
        return state != STATE_RECORDING ? 0 : recorder.getMaxAmplitude();
    }
    public int getState() {
        return state;
    }

    public void startRecording(String path, int format, String extension, Context context) {
        // Releases any earlier recorder or player before their fields are overwritten below.
        stopAll();
		
        File dir = new File(path);
        if (!dir.canWrite()) {
            dir = new File("/sdcard/sdcard");
        }

        try {
            // The prefix carries the current time in milliseconds, and createTempFile appends a
            // unique part plus the extension, so repeated calls get distinct files.
            outputFile = File.createTempFile("voice-" + System.currentTimeMillis(), extension, dir);
        } catch (IOException e) {
            notifyError(ERROR_NO_SDCARD);
            return;
        }

        recorder = new MediaRecorder();
        try {
        	// setAudioSource can throw a RuntimeException; in that case the half-built recorder is
        	// released and state goes back to idle.
        	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (RuntimeException exception) {
        	notifyError(ERROR_UNKNOWN);
        	if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            setState(STATE_IDLE);
            return;
		}
        // MediaRecorder needs this order: source, then output format, then encoder, then output
        // file, all before prepare.
        recorder.setOutputFormat(format);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
        } catch (IOException e) {
            notifyError(ERROR_RECORD);
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            setState(STATE_IDLE);
            return;
        }

        try {
            recorder.start();
        } catch (RuntimeException exception) {
            // A failed start is reported as ERROR_IN_CALL when the audio mode shows a call in
            // progress, and as ERROR_RECORD otherwise.
            AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            boolean isInCall = (audioMgr.getMode() == AudioManager.MODE_IN_CALL) || (audioMgr.getMode() == AudioManager.MODE_IN_CALL);
            if (isInCall) {
                notifyError(ERROR_IN_CALL);
            } else {
                notifyError(ERROR_RECORD);
            }
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            return;
        }

        // startTime is set only after start succeeds, so stopRecording measures from the moment
        // recording began.
        startTime = System.currentTimeMillis();
        setState(STATE_RECORDING);
    }
  
    public void stopRecording() {
    	try {
    		if(recorder != null
					){
				// stop throws when no valid audio was captured, for example right after start; the
				// finally block still releases the recorder.
				recorder.stop();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			// Whole seconds by integer division: 2,900 ms of recording gives 2.
			duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
			setState(STATE_IDLE);
		}
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            setState(STATE_IDLE);
        }
    }
    public void stopAll() {
        stopRecording();
        stopPlayback();
    }
   
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAll();
        notifyError(ERROR_NO_SDCARD);
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAll();
    }

    private void setState(int state) {
        if (state != this.state) {
            this.state = state;
            notifyState(this.state);
        }
    }
    
    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
    private void notifyError(int error) {
        if (listener != null) {
            listener.onError2(error);
        }
    }

    public int getDuration() throws IllegalStateException, IOException {
        return outputFile == null? 0 : probeDuration(outputFile.getAbsolutePath());
    }

    /**
     * Requires that startRecording got as far as creating the file, because before that outputFile
     * is null.
     */
    public String getOutputPath() {
        return outputFile.getAbsolutePath();
    }

    public int probeDuration(String path) {
        // A separate local MediaPlayer, unrelated to the player field, used only to read the
        // file's length and released in finally even after the return.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();

            // Milliseconds truncated to seconds: a 1,999 ms file reports 1. Any failure falls
            // through to return 0, and only an IOException is passed to the listener.
            return player.getDuration()/ 1000;
        } catch (IOException e) {
            notifyError(ERROR_UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return 0;
    }
}
