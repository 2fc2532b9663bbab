/*
 * Draws a downloaded image so that it fills the whole view. The bitmap for the current URL is
 * stored, and on draw the largest region of it with the view's aspect ratio, anchored at the
 * top-left corner, is scaled onto the full view bounds. Decoding is capped at the screen size. The
 * rectangles are recomputed after any bitmap change or full-image load.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.utils.BitmapUtils;

public class BitmapImageView extends LoadableImageView{
	public BitmapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BitmapImageView(Context context) {
		super(context);
	}

	@Override
	protected void initPaint() {
		super.initPaint();
		// The decode limits are set here, so every load from this view is capped at the screen
		// size.
		setMaxRequiredWidth(BaseApplication.getInstance().getScreenWidth());
		setMaxRequiredHeight(BaseApplication.getInstance().getScreenHeight());
	}

	@Override
	public void setUrl(String url) {
		super.setUrl(url);
		// Forgets the old bitmap so it is not drawn under the new URL.
		setBitmap(null);

	}

	@Override
	public Bitmap decodeBitmap(String localPath, int maxWith, int maxHeight) {
		return BitmapUtils.decodeBitmapLimited(localPath, maxWith, maxHeight);
	}

	@Override
	protected void setBitmapIfMatches(Bitmap bitmap, boolean force, String url) {
		if (matchesUrl(url)) {
			boolean gif = loadGif(url);
			if (gif) {
				setBitmap(bitmap);
			} else if (bitmap != null && bitmap.isRecycled()) {
				String fullUrl = this.url;
				setUrl(null);
				startLoad(fullUrl, thumbUrl);
			} else {
				setBitmap(bitmap);
				postInvalidate();
			}
		}
	}

	/**
	 * Every bitmap change drops the cached rectangles, which forces drawContent to recompute the
	 * crop for the new size.
	 */
	private void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
		this.srcRect = null;
		this.dstRect = null;
	}

	@Override
	public void onLoadStart(String url) {
		super.onLoadStart(url);
		this.setScaleType(ScaleType.CENTER);
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
		super.onLoaded(bitmap, isDirectLoad, url);
		this.setScaleType(ScaleType.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	protected void drawContent(Canvas canvas) {
		if (paint3 == null) {
			paint3 = new Paint();
			paint3.setAntiAlias(true);
			paint3.setFilterBitmap(true);
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			if (srcRect == null || dstRect == null) {
				int w0 = bitmap.getWidth();
				int h0 = bitmap.getHeight();
				int w = this.getMeasuredWidth();
				int h = this.getMeasuredHeight();
				// Compares aspect ratios by cross-multiplying: w0/h0 > w/h exactly when w0*h >
				// w*h0. For example, a 1000x500 bitmap in a 300x300 view gives 300000 > 150000, so
				// the source width becomes 150000/300 = 500, and the left 500x500 square is drawn.
				int p01 = w0 * h;
				int p02 = w * h0;
				// crop the source to the view's aspect ratio
				if (p01 > p02) {
					int w1 = p02 / h;
					srcRect = new Rect(0, 0, w1,h0);
				} else {
					int h1 = p01 / w;
					srcRect = new Rect(0, 0, w0, h1);
				}
				dstRect = new Rect(0, 0, w, h);
			}
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint3);
		}
	}

	@Override
	protected void onFullImageLoaded() {
		srcRect = null;
		dstRect = null;
	}

	protected Paint paint3;
	protected Rect srcRect;
	protected Rect dstRect;
	protected Bitmap bitmap;
}
