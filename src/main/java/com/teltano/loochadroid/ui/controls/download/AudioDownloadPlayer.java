/*
 * Plays audio from a URL by first downloading it through DownloadManager3 and then handing the
 * file to MusicPlayer2, using one shared instance. The download callbacks act only when their URL
 * equals the URL recorded by the latest play call. One state field goes from downloading (2) to
 * playing (4) or failed (3), and back to idle (1) on stop, on completion or after an interruption.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.media.MediaPlayer;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.error.MessageException;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.audio.MusicPlayer2;

import java.io.File;

public class AudioDownloadPlayer extends FileDownloadTask2<File> implements MediaPlayer.OnCompletionListener{
	private static final String TAG = AudioDownloadPlayer.class.getSimpleName();
    
	private static AudioDownloadPlayer instance = null;
	
	private AudioDownloadPlayer() {
		
	}
	public static synchronized AudioDownloadPlayer getInstance() {
		if (instance == null) {
			instance = new AudioDownloadPlayer();
		}
		
		return instance;
	}
	
	// 1: idle, 2: downloading, 3: download failed, 4: playing
	private int state = 1;
	/**
	 * Reading the state also corrects it: a playing state turns idle once MusicPlayer2 reports an
	 * interruption.
	 */
	public int getState() {
		if (MusicPlayer2.wasInterrupted() && state == 4){ 
		    state = 1;
		}
		return state;
	}

	private String currentUrl = null;
	private Context context;
	private MusicPlayer2 player = null;

	public void play(String url, Context context) {
		// Only the application context is kept, so this long-lived instance holds no Activity; it
		// is used for toast strings.
		this.context = context.getApplicationContext();

		// Calling play again on the URL that is playing stops it, as a toggle; any other case
		// drops the old player and starts a download.
		if (!StringUtils.isBlank(currentUrl) && !StringUtils.isBlank(url) && currentUrl.equals(url)
				&& player != null && player.isPlaying()) {
			stop();
		} else {
			if (player != null) {
				player.stop();
				player = null;
			}

			currentUrl = url;
			DownloadManager3.getInstance().download(url, this);
		}
	}
	
	@Override
	public boolean onDownloadComplete(String url, File file) {
		// A completion for a URL that is no longer current is ignored and returns false.
		if (!currentUrl.equals(url)) {
			return false;
		}
		playFile(file);
		return true;
	}

	@Override
	public void onDownloadFailed(String url, Exception exception) {
		if (StringUtils.isBlank(url)) {
			return;
		} 
		if (currentUrl.equals(url)) {
			state = 3;
			// The toast is chosen in order: a MessageException means low space, else missing
			// external storage, else a general download failure.
			if (exception != null && exception instanceof MessageException) {
				AppHelper.showToastWithType(context.getString(R.string.string_space_is_low), 0, 1);
			} else if (!AppHelper.isExternalStorageMounted()) {
				AppHelper.showToastWithType(context.getString(R.string.no_sdcard), 0, 1);
			} else {
				AppHelper.showToastWithType(context.getString(R.string.string_download_fail), 0, 1);
			}
		}
	}
	
	@Override
	public void onDownloadStart(String url) {
		if (currentUrl.equals(url)) {
			state = 2;
		}
	}
	
	@Override
	public String getUrl() {
		return currentUrl;
	}
	
	@Override
	public void finalize() throws Throwable {
		try {
			DownloadManager3.getInstance().remove(this);
		} catch (Throwable e) {
			AppLogger.info(TAG,"Finalize: ", e);
			return;
		} finally {
			super.finalize();
		}
	}

	private void playFile(File file) {
		player = new MusicPlayer2();
		player.play(file.getPath(), this);
		// This object is the completion listener, so onCompletion later sets the state back to
		// idle.
		state = 4;
	}
	
	public void stop() {
		if (player != null) {
			state = 1;
			player.stop();
			player = null;
		}
	}
	
	@Override
    public void onCompletion(MediaPlayer mp) {
        state = 1;
    }

	public int getCurrentPosition() {
		if (player == null) {
			return -1;
		}
		
		// Both give -1 when nothing is playing.
		return player.getPosition();
	}
	
	public int getDuration() {
		if (player == null) {
			return -1;
		}
		
		return player.getDuration();
	}
	
	private String title = "";
	private String subtitle = "";
	public void setInfo(String title,String info){
		this.title = title;
		this.subtitle = info;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	public String getTitle() {
		return title;
	}
}
