/*
 * Draws one half of a side-by-side challenge picture. ChallengeImageView sets the height through
 * setViewHeight, and onMeasure forces it. Requested decode width is capped at half the screen.
 * adjustHeightToImage does not resize the view; it only computes a centre crop of the bitmap to
 * fill the measured box. A finished flag stops an empty view from drawing its loading state.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Canvas;

import com.teltano.loochadroid.BaseApplication;

/**
 * One side of a challenge (PK) picture: ChallengeImageView puts a left (0) and a right (1) one
 * next to each other and gives both the height it worked out.
 */
public class PkLoadableImageView extends BigLoadableImageView {
	/**
	 * 0 for the left side, 1 for the right; set once in the constructor.
	 */
	private int side;
	/**
	 * Zero leaves the measured height from super.onMeasure in place.
	 */
	private int viewHeight;
	private int imageWidth;
	private int imageHeight;
	private boolean finished = false;

	public PkLoadableImageView(Context context, int side) {
		super(context);
		this.side = side;
		setScaleType(ScaleType.CENTER_CROP);
	}

	public int getSide() {
		return side;
	}

	public void setViewHeight(int height) {
		this.viewHeight = height;
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}

	/**
	 * A finished view draws no loading state, even with no picture.
	 */
	public void setFinishFlag(boolean finished) {
		this.finished = finished;
	}

	@Override
	public void loadImage(String localPath) {
		// The base load may reset the flag, so it is captured first. It survives only a null path,
		// and any real load clears it.
		boolean keepFinished = finished && localPath == null;
		super.loadImage(localPath);
		finished = keepFinished;
		if (finished) {
			// Keeps the view in its waiting state after a finished view is loaded with null.
			waiting = true;
		}
	}

	@Override
	public int getMaxRequiredHeight() {
		return BaseApplication.getInstance().getScreenHeight();
	}

	@Override
	public int getMaxRequiredWidth() {
		if (imageWidth > 0) {
			// Half the screen, capped by the picture's width: on a 1080 screen, 400 gives 400 and
			// 800 gives 540.
			return Math.min(imageWidth, BaseApplication.getInstance().getScreenWidth() / 2);
		}
		return BaseApplication.getInstance().getScreenWidth() / 2;
	}

	@Override
	protected void adjustHeightToImage() {
		// The height comes from ChallengeImageView, so only the drawing rectangles are set here.
		if (bitmap == null || bitmap.getWidth() == 0 || getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Crops the centre of the bitmap to the view's aspect ratio.
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		// Compares aspect ratios without division. For an 800x600 bitmap in a 540x600 view, 480000
		// > 324000, so the sides are cut: cropWidth 540, left 130, source 130..670.
		if (srcWidth * height > srcHeight * width) {
			int cropWidth = srcHeight * width / height;
			int left = (srcWidth - cropWidth) / 2;
			srcRect = new android.graphics.Rect(left, 0, left + cropWidth, srcHeight);
		} else {
			// The taller bitmap loses equal bands at top and bottom instead.
			int cropHeight = srcWidth * height / width;
			int top = (srcHeight - cropHeight) / 2;
			srcRect = new android.graphics.Rect(0, top, srcWidth, top + cropHeight);
		}
		dstRect = new android.graphics.Rect(0, 0, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (viewHeight > 0) {
			// The width from super.onMeasure is kept and only the height is replaced.
			setMeasuredDimension(getMeasuredWidth(), viewHeight);
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// A finished view with no bitmap draws nothing, not even the loading state.
		if (finished && bitmap == null) {
			return;
		}
		super.drawContent(canvas);
	}
}
