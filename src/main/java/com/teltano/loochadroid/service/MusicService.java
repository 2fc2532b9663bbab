/*
 * Plays audio attachments through one shared MediaPlayer, which is reset for each source and
 * prepared asynchronously. Callers go through playFile/playFileWithLoop or loadFile, which decide
 * whether to toggle the current track or load a new one. loadSource then moves the state to
 * PREPARE, and onPrepared starts playback and moves it to PLAY. Every state change is posted to
 * the registered MusicStateChangeListeners through the handler, and start/stop events go to the
 * single notification listener. currentFileId and currentMessageId record what playFileWithLoop
 * last loaded and drive its same-track checks.
 */
package com.teltano.loochadroid.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.http.download.FileDownloader;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.audio.MusicPlayer2;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public class MusicService implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener{
	private static final String TAG = MusicService.class.getSimpleName();
	public enum State{
		STOP,
		PAUSE,
		PLAY,
		PREPARE
	};
	
	public enum Locale{
		LOCAL,
		SERVER
	};
	
	public interface MusicStateChangeListener{
		public void onStateChanged(State state,Locale locale,SyncFileCache track);
	}

	public interface MusicNotificationChangeListener{
		public void onPlaybackStopped(SyncFileCache track);
		public void onPlaybackStarted(SyncFileCache track);
	}

	protected static MusicService instance;

	public static MusicService getInstance(){
		if(instance==null)
			instance = new MusicService();
		return instance;
	}
	
	private MediaPlayer mediaPlayer;
	private FileDownloader fileDownloader;
	
	private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	
	private Set<MusicStateChangeListener> stateListeners = new HashSet<MusicService.MusicStateChangeListener>();
	private MusicNotificationChangeListener notificationListener;

	private SyncFileCache currentTrack ;
	
	private volatile State state = State.STOP;
	
	private Locale locale = Locale.LOCAL;
	
	private String currentFileId = "";
	private String currentMessageId =  "";
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * first calls getInstance, and listener callbacks run there.
	 */
	private Handler handler = new Handler();

	/**
	 * playFile passes false, so a track loaded through playFile/playFileWithLoop uses the caller's
	 * value instead of this default.
	 */
	private boolean looping = true;

	/**
	 * The listeners are attached only when the player is created; an existing player is reset to
	 * accept a new source, and looping is applied again after the reset.
	 */
	private void preparePlayer(){
		if(mediaPlayer == null){
			AppLogger.debug("MusicService", new Object[]{"create new mediaplayer"});
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}else{
			AppLogger.debug("MusicService", new Object[]{"reset mediaplayer"});
			mediaPlayer.reset();
			mediaPlayer.setLooping(looping);
		}
	}

	public void addStateListener(MusicStateChangeListener listener){
		if(listener!=null){
			// A new listener is told the current state synchronously before it joins the set, so
			// it can draw its first UI without waiting for a change.
			listener.onStateChanged(state, locale, currentTrack);
			stateListeners.add(listener);
		}
	}

	public void setNotificationListener(MusicNotificationChangeListener listener){
		notificationListener = listener;
	}

	public void clearNotificationListener(MusicNotificationChangeListener listener){
		notificationListener = null;
	}

	public void removeStateListener(MusicStateChangeListener listener){
		stateListeners.remove(listener);
	}
	
	private void notifyStateChanged(){
		if(stateListeners!=null&&stateListeners.size()>0){
			// The track is captured now, but state and locale are read when each runnable runs, so
			// a listener can see a state newer than the one that posted it.
			final SyncFileCache track = currentTrack;
			for(final MusicStateChangeListener listener:stateListeners){
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStateChanged(state, locale,track);
					}
				});
			}
		}
	}
	
	private void playCurrentTrack(){
		loadSource(currentTrack.syncFile.uri,true);
	}
	
	private void loadSource(String path,boolean doBuffer){
		try {
			// A previous prepareAsync may still be pending. Releasing that player means its
			// onPrepared arrives with a player that no longer equals mediaPlayer, so it is
			// ignored.
			if(state==State.PREPARE){
				releasePlayer(false);
			}
			preparePlayer();
			state=State.PREPARE;
			notifyStateChanged();
			String source = path;
			if(doBuffer){
				// The previous track's download is cancelled before a new downloader is created,
				// so only one buffers at a time.
				if(fileDownloader!=null)
					fileDownloader.cancel();
				fileDownloader = new FileDownloader();
				// The player reads from whatever bufferSource returns, not from the raw path.
				source = fileDownloader.bufferSource(source).toString();
			}
			mediaPlayer.setDataSource(source);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if(!FileUtils.isStorageAvailable(true))
     		    AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.no_sdcard),0, 1);
			else AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.music_load_error),0, 1);
			state=State.STOP;
			releasePlayer(false);
			// currentTrack is cleared before the stop event, so the notification listener receives
			// null here.
			currentTrack = null;
			notifyStateChanged();
			notifyPlaybackStopped(currentTrack);
		}
	}

	public void loadFile(SyncFile syncFile){
		if(syncFile==null) {
			AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.music_load_error),0, 1);
			return;
		}
		// The old locale is kept so the same-track check below passes only when the source kind is
		// unchanged.
		Locale locale = this.locale;
		SyncFileCache track;
		// A blank file_id marks a local-only file; any other value is treated as a server file.
		if(StringUtils.isBlank(syncFile.file_id)){
			this.locale = Locale.LOCAL;
			track = new SyncFileCache(syncFile.local_uri,syncFile, 0);
		}
		else{
			this.locale = Locale.SERVER;
			track = new SyncFileCache(syncFile.local_uri,syncFile,1);
		}


		if(track!=null){
			// A track counts as the same when the locale is unchanged, the messageId is non-blank
			// and equal to the current one, and the SyncFileCache hash codes match; a repeat
			// request for it toggles play/pause instead of reloading.
			if(currentTrack!=null&&this.locale==locale&&
					!StringUtils.isBlank(track.syncFile.messageId )&& track.syncFile.messageId.equals(currentTrack.syncFile.messageId)
					&&track.hashCode()==currentTrack.hashCode()){
				togglePlayPause();
			}else{
				currentTrack = track;
				// A copy on disk plays straight from localUri without buffering; otherwise the
				// remote uri is buffered through FileDownloader.
				if(syncFile.existInLocal()){
					loadSource(currentTrack.localUri,false);
				}else{
					playCurrentTrack();
				}
			}
		}
	}

	public void seekToPercent(int percent){
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			// Duration is in milliseconds, so 25 percent of 200000 ms seeks to 50000 ms. Nothing
			// happens unless the player is playing.
			int position = mediaPlayer.getDuration() * percent / 100;
			mediaPlayer.seekTo(position);
		}
	}

	public void play(){
		AppLogger.debug(TAG,new Object[] { "play"});
		if(mediaPlayer!=null){
			if(!mediaPlayer.isPlaying())
				mediaPlayer.start();
			state = State.PLAY;
			notifyStateChanged();
			notifyPlaybackStarted(currentTrack);
		}
	}
	
	public void replay(){
		AppLogger.debug(TAG,new Object[] { "replay"});
		if(mediaPlayer!=null){
			// When the player is already playing, the seek restarts from zero; from pause, start()
			// resumes at the paused position.
			if(mediaPlayer.isPlaying())
				mediaPlayer.seekTo(0);
			mediaPlayer.start();
			state = State.PLAY;
			notifyStateChanged();
			notifyPlaybackStarted(currentTrack);
		}
	}

	private void notifyPlaybackStarted(SyncFileCache track){
		// Start events reach the notification listener only for files whose type is the string
		// "4". Stop events are not filtered and may carry null.
		if(notificationListener != null && track != null	&& String.valueOf(4).equals(track.syncFile.type))
			notificationListener.onPlaybackStarted(track);
	}
	private void notifyPlaybackStopped(SyncFileCache track){
		if(notificationListener != null)
			notificationListener.onPlaybackStopped(track);
	}
	public void pause(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.pause();
			state=State.PAUSE;
			notifyStateChanged();
			notifyPlaybackStopped(currentTrack);
		}
	}
	public void stop(){
		if(mediaPlayer!=null){
			// Pausing and seeking to zero leaves the player prepared, so replay can start it again
			// without reloading.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
			}
			state=State.STOP;
			notifyStateChanged();
			notifyPlaybackStopped(currentTrack);
		}
	}

	public void playFile(SyncFile syncFile){
		playFileWithLoop(syncFile,false);
	}

	public void playFileWithLoop(SyncFile syncFile,boolean loop){
		// The looping choice is stored for players created or reset later and is applied at once
		// to the current one.
		looping = loop;
		if(mediaPlayer != null){
			mediaPlayer.setLooping(loop);
		}
		if(getState() == MusicService.State.STOP){
			MusicPlayer2.pauseIfPlaying();
			loadFile(syncFile);
			setCurrentFileId(syncFile.file_id);
			setCurrentMessageId(syncFile.messageId);
		}else if(getState() == MusicService.State.PAUSE){
			MusicPlayer2.pauseIfPlaying();
			// While paused, matching file and message ids resume through replay. For local files
			// both file ids are empty, so only the message ids are compared. Any other file is
			// loaded fresh.
			if (!StringUtils.isBlank(getCurrentFileId()) && !StringUtils.isBlank(getCurrentMessageId()) &&
					getCurrentFileId().equals(syncFile.file_id) && getCurrentMessageId().equals(syncFile.messageId)) {
				replay();
			} else if(getState() == MusicService.State.PAUSE && TextUtils.isEmpty(getCurrentFileId()) && TextUtils.isEmpty(syncFile.file_id) && getCurrentMessageId().equals(syncFile.messageId)){
				replay();
			}else{
				loadFile(syncFile);
				setCurrentFileId(syncFile.file_id);
				setCurrentMessageId(syncFile.messageId);
			}
		}else if(!StringUtils.isBlank(getCurrentFileId()) && !StringUtils.isBlank(getCurrentMessageId()) &&
				getCurrentFileId().equals(syncFile.file_id) && getCurrentMessageId().equals(syncFile.messageId)){
			if(getState() == MusicService.State.PLAY){
				pause();
			}
		} else if(getState() == MusicService.State.PLAY && TextUtils.isEmpty(getCurrentFileId()) && TextUtils.isEmpty(syncFile.file_id) && getCurrentMessageId().equals(syncFile.messageId)){
			pause();
		}else{
			pause();
			loadFile(syncFile);
			setCurrentFileId(syncFile.file_id);
			setCurrentMessageId(syncFile.messageId);
		}
	}
	
	public String getDurationText(){
		// Returns "" unless playing; the milliseconds are cut to whole seconds before formatting.
		if(mediaPlayer==null||!mediaPlayer.isPlaying())
			return "";
		int duration = 0;
		try{
			duration = mediaPlayer.getDuration() / 1000;
		}catch(Exception w){
			w.printStackTrace();
		}
		return formatTime(duration);
	}
	
	public int getProgressPercent(){
		int percent = 0;
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			int current = 0;
			int duration = 0;
			try{
				duration = mediaPlayer.getDuration();
				current = mediaPlayer.getCurrentPosition();
			}catch(Exception w){
				w.printStackTrace();
			}
			// Guards against an unknown or zero duration; for example, 30000 ms into 120000 ms
			// gives 25.
			if(duration>0)
				percent = current*100/duration;
		}
		return percent;
	}
	
	public String getPositionText(){
		if(mediaPlayer==null)
			return "";
		return formatTime(mediaPlayer.getCurrentPosition() / 1000);
	}

	/**
	 * Takes seconds: 125 gives min = 5 and time = 2, so the result is "2:05'".
	 */
	public static String formatTime(int time){
		int min = time%60;
		time = time/60;
		String second = min<10?"0"+min:String.valueOf(min);
		return String.valueOf(time)+":"+second+"'";
	}
	
	private void releasePlayer(boolean releaseListener){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			// Clearing the field makes later calls see no player, so preparePlayer builds a new
			// one.
			mediaPlayer =null;
		}
		if(releaseListener){
			stateListeners.clear();
		}
	}
	
	public State getState(){
		return state;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// MediaPlayer does not report completion while looping, so this runs only for non-looping
		// playback.
		state = State.STOP;
		notifyStateChanged();
		notifyPlaybackStopped(currentTrack);
	}
	
	public void togglePlayPause(){
		if(state==State.PLAY){
			pause();
		}else if(state == State.PAUSE){
			play();
		}else replay();
	}

	public String getCurrentFileId() {
		return currentFileId;
	}

	public void setCurrentFileId(String currentFileId) {
		this.currentFileId = currentFileId;
	}

	public String getCurrentMessageId() {
		return currentMessageId;
	}

	public void setCurrentMessageId(String currentMessageId) {
		this.currentMessageId = currentMessageId;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		AppLogger.debug("MusicService", new Object[]{"onPrepared called"});
		
		// Ignores callbacks from a player that has since been released and replaced.
		if(mp.equals(mediaPlayer)){
			mediaPlayer.start();
			state = State.PLAY;
			notifyStateChanged();
			notifyPlaybackStarted(currentTrack);
		}
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		AppLogger.debug("MusicService", new Object[]{"onError called, what is ",what," extra is ",extra});
		
		if(mp.equals(mediaPlayer)){
			// Messages are checked in order: missing storage first, then no network, then the
			// generic load error.
			if(!FileUtils.isStorageAvailable(true))
				AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.no_sdcard),0, 1);
			else if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
				AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
			} else AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.music_load_error),0, 1);
			releasePlayer(false);
			state = State.STOP;
			notifyStateChanged();
			notifyPlaybackStopped(currentTrack);
			// Here the stop event is sent before currentTrack is cleared, so the listener still
			// receives the failed track.
			currentTrack = null;
		}
		
		return false;
	}


	public boolean isCurrentFile(SyncFile file) {
		// Compares with SyncFile.equals, not with the ids that playFileWithLoop checks.
		return currentTrack!=null&&currentTrack.syncFile!=null&&currentTrack.syncFile.equals(file);
	}

}
