/*
 * Draws a short clip as a series of bitmaps pushed in through the VideoCachable callbacks. setUrl
 * picks the clip, setBitmap and onProgress accept frames and progress only while their url matches
 * the current one, and onStop or onFail end playback. onDraw shows the latest frame, or the
 * thumbnail from setThumb while no frame has arrived, stretched over the whole view, with an
 * optional tag text in the top right corner.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoCachable;

import java.io.File;

/**
 * Plays a short video without sound by drawing the frames that MicroVideoManager decodes for it;
 * before the first frame it shows the thumbnail.
 */
public class MicroVideoView extends View implements VideoCachable {

	private String url;
	private String thumbPath;
	private Bitmap thumb;
	private Bitmap frame;
	private boolean playing;
	/**
	 * Last status from statusChanged; a new url resets it to STATUS_NEW and onFail sets
	 * STATUS_FAILED.
	 */
	private int status = MicroVideoManager.STATUS_NEW;
	private int progress;
	private boolean forWaterfall;
	private BitmapDownloadTask pictureThumb;
	private String rightTag;
	private final Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect dest = new Rect();

	public MicroVideoView(Context context) {
		super(context);
		init();
	}

	public MicroVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MicroVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		tagPaint.setColor(Color.WHITE);
		tagPaint.setTextAlign(Paint.Align.RIGHT);
		tagPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	/** A new url drops the frames of the old one. */
	public void setUrl(String url) {
		if (!TextUtils.equals(this.url, url)) {
			this.url = url;
			// Clearing the frame makes onDraw fall back to the thumbnail until the new clip
			// delivers its first frame.
			frame = null;
			playing = false;
			progress = 0;
			status = MicroVideoManager.STATUS_NEW;
			invalidate();
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	/** Shows the picture at the local path until the video plays. */
	public void setThumb(String path) {
		if (!TextUtils.equals(thumbPath, path)) {
			thumbPath = path;
			String file = path != null && path.startsWith("file://") ? path.substring(7) : path;
			thumb = file != null && new File(file).exists() ? BitmapFactory.decodeFile(file) : null;
			invalidate();
		}
	}

	public void setForWaterfall(boolean forWaterfall) {
		this.forWaterfall = forWaterfall;
	}

	/** The loader that already holds the thumbnail of a waterfall cell. */
	public void setPictureThumb(BitmapDownloadTask pictureThumb) {
		this.pictureThumb = pictureThumb;
	}

	/** A text drawn in the upper right corner; null draws none. */
	public void setRightTag(String tag) {
		this.rightTag = tag;
		invalidate();
	}

	/** Whether frames are coming in. */
	public boolean isLoaded() {
		return playing;
	}

	public boolean isPlaying() {
		return playing;
	}

	public Bitmap getVideoBitmap() {
		return frame;
	}

	@Override
	public boolean isVisible() {
		return isShown();
	}

	@Override
	public int getDisplayWidth() {
		return getWidth();
	}

	@Override
	public int getDisplayHeight() {
		return getHeight();
	}

	@Override
	public void setBitmap(Bitmap bitmap, String url) {
		// Frames for any other url are dropped, so a late frame from a previous clip cannot
		// replace the current one; postInvalidate, unlike invalidate, may be called from any
		// thread.
		if (TextUtils.equals(this.url, url)) {
			frame = bitmap;
			playing = true;
			postInvalidate();
		}
	}

	@Override
	public void onProgress(String url, int progress) {
		if (TextUtils.equals(this.url, url)) {
			this.progress = progress;
			postInvalidate();
		}
	}

	@Override
	public void statusChanged(int status) {
		this.status = status;
	}

	@Override
	public void downloadComplete(String localPath) {
		progress = 100;
	}

	@Override
	public void onStop(String url) {
		if (TextUtils.equals(this.url, url)) {
			playing = false;
			postInvalidate();
		}
	}

	@Override
	public void onFail(String url) {
		if (TextUtils.equals(this.url, url)) {
			playing = false;
			status = MicroVideoManager.STATUS_FAILED;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once a frame has arrived it is drawn instead of the thumbnail; a recycled bitmap is
		// skipped because drawing it would throw.
		Bitmap shown = frame != null ? frame : thumb;
		if (shown != null && !shown.isRecycled()) {
			dest.set(0, 0, getWidth(), getHeight());
			// A null source rect draws the whole bitmap stretched to the view's bounds, ignoring
			// aspect ratio and padding.
			canvas.drawBitmap(shown, null, dest, null);
		}
		if (rightTag != null) {
			// With right alignment, x is the right padding edge; subtracting the ascent, which is
			// negative, puts the top of the text at the top padding.
			canvas.drawText(rightTag, getWidth() - getPaddingRight(), getPaddingTop() - tagPaint.ascent(), tagPaint);
		}
	}
}
