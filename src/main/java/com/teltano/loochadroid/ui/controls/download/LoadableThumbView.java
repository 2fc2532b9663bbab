package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A small picture of a local image or video, as the pickers' grids show them.
 */
public class LoadableThumbView extends LoadableImageView {

	/** The longest side a thumbnail is decoded to. */
	private static final int THUMB_SIZE = 240;

	public LoadableThumbView(Context context) {
		super(context);
		initSize();
	}

	public LoadableThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize();
	}

	public LoadableThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSize();
	}

	private void initSize() {
		setMaxRequiredWidth(THUMB_SIZE);
		setMaxRequiredHeight(THUMB_SIZE);
	}

	/** Shows the image at the local path, decoded small. */
	public void loadThumbnail(String path) {
		loadImage(path);
	}

	/** Shows a frame of the video at the local path. */
	public void loadVideoThumb(final String path) {
		if (TextUtils.equals(path, url)) {
			return;
		}
		setUrl(path);
		setImageResource(getDefaultImage());
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The view may have been given another path meanwhile.
				if (bitmap != null && TextUtils.equals(path, url)) {
					setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
