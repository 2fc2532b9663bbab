/*
 * Decodes a small preview for a local picture or video. One view handles both kinds: a flag set
 * just before loadImage chooses which decoder decodeBitmap uses. Pictures are decoded within the
 * bounds that the base view passes in. Videos give a MINI_KIND frame from ThumbnailUtils.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.teltano.loochadroid.utils.BitmapUtils;

/**
 * Small preview of a local picture or video, decoded no bigger than the view needs.
 */
public class LoadableThumbView extends LoadableImageView {
	/**
	 * Read by decodeBitmap. Each load method sets it before loading, so the decoder matches the
	 * kind of path.
	 */
	private boolean videoThumb = false;

	public LoadableThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadableThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadableThumbView(Context context) {
		super(context);
	}

	public void loadThumbnail(String path) {
		videoThumb = false;
		loadImage(path);
	}

	/**
	 * Shows a frame of the video at path.
	 */
	public void loadVideoThumb(String path) {
		videoThumb = true;
		loadImage(path);
	}

	@Override
	public Bitmap decodeBitmap(String localPath, int maxWith, int maxHeight) {
		if (videoThumb) {
			// The size limits are not used for video; the frame's size comes from MINI_KIND.
			return ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		// Picture path: the decode is limited to the requested width and height.
		return BitmapUtils.decodeBitmapLimited(localPath, maxWith, maxHeight);
	}
}
