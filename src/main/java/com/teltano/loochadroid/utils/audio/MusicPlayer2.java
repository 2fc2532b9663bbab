/*
 * Plays one audio file at a time through a single MediaPlayer held in a static field, so every
 * MusicPlayer2 instance drives the same player. play resets or creates that player, loads and
 * prepares the path synchronously, pauses MusicService and then starts playback. stop releases the
 * player, so the next play builds a fresh one. pauseIfPlaying stops playback from a static context
 * and sets a flag that wasInterrupted reports until the next play clears it.
 */
package com.teltano.loochadroid.utils.audio;

import android.media.MediaPlayer;

import com.teltano.loochadroid.service.MusicService;

import java.io.IOException;

public class MusicPlayer2 {
	private static MediaPlayer player = null;
	private static boolean completed = false;
	private String path = null;
	public boolean play(String path,MediaPlayer.OnCompletionListener l){
		if(player != null){
			player.reset();
		}else{
			player = new MediaPlayer();
			// The listener is attached only when the player is created, so after a reset the
			// listener passed to that first play stays in effect.
			player.setOnCompletionListener(l);
		}
		completed = false;
		player.setLooping(false);
		try {
			this.path = path;
			player.setDataSource(this.path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		MusicService.getInstance().pause();
		player.start();
        return true;
	}
	public void stop(){
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
	}
	public boolean isPlaying(){
		return player==null? false : player.isPlaying();
	}
	public int getDuration(){
		return player==null? -1 : player.getDuration();
	}
	public int getPosition(){
		return player==null? -1 : player.getCurrentPosition();
	}
	public static void pauseIfPlaying() {
		if(player != null){
			if(player.isPlaying()){
				player.stop();
				completed = true;
			}
		}
	}
	public static boolean wasInterrupted() {
		return completed;
	}
}
