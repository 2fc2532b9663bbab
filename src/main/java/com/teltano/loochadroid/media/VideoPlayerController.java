/*
 * Wraps one VideoView. The constructor attaches a MediaController and this completion listener,
 * sets the Uri and starts playing at once. onPause and onResume save and restore the position in
 * milliseconds around a pause.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teltano.loochadroid.LoochaNewGallery.R;

/**
 * Plays a video Uri in the VideoView of a movie_view layout, with a media controller; pausing
 * keeps the position so that resuming goes on from there.
 */
public class VideoPlayerController implements MediaPlayer.OnCompletionListener {
	private final VideoView videoView;
	/**
	 * Playback position in milliseconds. It is 0 until a pause saves one, and goes back to 0 when
	 * the video ends.
	 */
	private int position = 0;

	public VideoPlayerController(View rootView, Context context, Uri uri) {
		videoView = (VideoView) rootView.findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(context));
		videoView.setOnCompletionListener(this);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onCompletion();
	}

	/**
	 * Resetting to 0 makes a resume after the end start from the beginning instead of seeking to
	 * the last saved position.
	 */
	public void onCompletion() {
		position = 0;
	}

	public void onPause() {
		// Read before pausing, for example 12500 ms, so that onResume seeks back to 12500 ms.
		position = videoView.getCurrentPosition();
		videoView.pause();
	}

	public void onResume() {
		videoView.seekTo(position);
		videoView.start();
	}
}
