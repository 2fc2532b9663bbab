/*
 * Cycles a cover image through a list of photos. A self-reposting Runnable on the view's handler
 * advances one photo every CHANGE_INTERVAL while the changing flag is set. setPhotos shows the
 * first photo and starts the loop. stop, release, detaching and a pull on the PullToScaleView halt
 * it, and the end of a pull resumes it. Every photo shown is reported to the listener, so the
 * listener always matches the picture on screen.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;

/**
 * Cover image that shows a list of photos one after another, changing to the next one every few
 * seconds while its loop runs, and tells a listener which photo is on screen. While the cover is
 * being pulled to scale, the photo stays put.
 */
public class PhotoChangeLoadableImageView extends LoadableImageView implements PullToScaleView.PullingListener {

	/** Time each photo stays on screen while the loop runs. */
	private static final long CHANGE_INTERVAL = 5000;

	public static class PhotoItem {
		public String uri;
		/** The kind of file the photo stands for: 3 a picture, 5 the thumbnail of a video. */
		public int type;

		public PhotoItem(String uri, int type) {
			this.uri = uri;
			this.type = type;
		}
	}

	public interface OnPhotoChangeListener {
		void onPhotoChanged(PhotoItem photo);
	}

	private PhotoItem[] photos;
	/**
	 * -1 means no photo shown yet.
	 */
	private int current = -1;
	/**
	 * True while the Runnable is scheduled; it guards against posting it twice.
	 */
	private boolean changing = false;
	private OnPhotoChangeListener onPhotoChangeListener;

	private final Runnable changeRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag check covers a run that was already queued when stop was called.
			if (changing) {
				// Wraps round: with 3 photos and current 2, showPhoto(3) shows index 0.
				showPhoto(current + 1);
				postDelayed(this, CHANGE_INTERVAL);
			}
		}
	};

	public PhotoChangeLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoChangeLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoChangeLoadableImageView(Context context) {
		super(context);
	}

	public void setOnPhotoChangeListener(OnPhotoChangeListener listener) {
		this.onPhotoChangeListener = listener;
	}

	/**
	 * Shows the first photo at once; with more than one photo the loop starts.
	 */
	public void setPhotos(PhotoItem[] items) {
		// Stops an earlier loop first, so it cannot advance into the new array.
		stop();
		photos = items;
		current = -1;
		if (photos == null || photos.length == 0) {
			return;
		}
		// The first photo shows at once; startLoop then waits a full interval before the second.
		showPhoto(0);
		startLoop();
	}

	private void showPhoto(int index) {
		if (photos == null || photos.length == 0) {
			return;
		}
		current = index % photos.length;
		PhotoItem photo = photos[current];
		loadImage(photo.uri);
		if (onPhotoChangeListener != null) {
			onPhotoChangeListener.onPhotoChanged(photo);
		}
	}

	public void startLoop() {
		// One photo or none never loops, and a running loop is not posted again.
		if (changing || photos == null || photos.length < 2) {
			return;
		}
		changing = true;
		postDelayed(changeRunnable, CHANGE_INTERVAL);
	}

	public void stop() {
		changing = false;
		// Removes a run that is already queued, not just future ones.
		removeCallbacks(changeRunnable);
	}

	public boolean isChanging() {
		return changing;
	}

	/**
	 * Stops the loop and drops the photos, so a view that is gone keeps nothing running.
	 */
	public void release() {
		stop();
		// With photos null, startLoop and showPhoto both return early, so a later end of a pull
		// does not restart anything.
		photos = null;
		current = -1;
	}

	@Override
	public void onPullingChanged(boolean pulling) {
		// The photo stays put while the cover is being pulled to scale. When the pull ends the
		// loop restarts, but only if there are two or more photos.
		if (pulling) {
			stop();
		} else {
			startLoop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching stops the loop, and attaching again does not start it; startLoop must be
		// called.
		stop();
		super.onDetachedFromWindow();
	}
}
