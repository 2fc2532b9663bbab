/*
 * Draws a downloaded large image itself instead of through the ImageView drawable. A bitmap for
 * the current URL is stored in a field. On the first draw, the layout height is set from the
 * bitmap's aspect ratio and the source and destination rectangles are cached. The image then fades
 * in, with alpha starting at 55 and rising 50 per redraw every 150 ms. Until a bitmap exists, a
 * spinner and the progress are painted instead. A new URL or a finished full image clears the
 * cached rectangles, so the next draw recomputes them.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.DefaultSpinner;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.utils.BitmapUtils;

public class BigLoadableImageView extends LoadableBigImageView implements DownloadConstants {
	protected Paint paint2;
	protected Rect srcRect;
	protected Rect dstRect;
	protected Bitmap bitmap;
	/**
	 * Set once a load result arrives or a gif is handled, which stops the spinner while no bitmap
	 * is shown; cleared when a new local load begins.
	 */
	protected boolean waiting = false;
	/**
	 * Starting opacity of the fade-in; reset to 55 at every load start.
	 */
	protected int alpha = 55;

	public BigLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BigLoadableImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isCacheEnabled() {
		return true;
	}

	@Override
	protected int getDefaultImage() {
		return R.drawable.transparent;
	}

	@Override
	protected int getBrokenImage() {
		return R.drawable.ic_campus_waterfall_item_load_failure;
	}

	@Override
	public Bitmap decodeBitmap(String localPath, int maxWith, int maxHeight) {
		return BitmapUtils.decodeBitmapLimited(localPath, maxWith, maxHeight);

	}

	@Override
	public void setUrl(String url) {
		// Drops the old bitmap and its rectangles so the previous picture is not drawn while the
		// new URL loads.
		super.setUrl(url);
		resetBitmap();
	}

	@Override
	protected void applyMaxSize() {
	}

	@Override
	protected void setBitmapIfMatches(Bitmap bitmap, boolean force, String url) {
		// Results for any URL other than the current one are ignored, so a late download cannot
		// overwrite a reused view.
		if (matchesUrl(url)) {
			// For a gif the bitmap is only stored and waiting is set; no redraw or background
			// change happens in this branch.
			boolean gif = loadGif(url);
			if (gif) {
				waiting = true;
				this.bitmap = bitmap;
			} else if (bitmap != null && bitmap.isRecycled()) {
				// A recycled bitmap cannot be drawn, so the URL is cleared and the same full and
				// thumbnail URLs are loaded again.
				String fullUrl = this.url;
				setUrl(null);
				startLoad(fullUrl, thumbUrl);
			} else {
				this.bitmap = bitmap;
				// pictureType 0 lets drawContent paint the bitmap; drawContent skips painting when
				// it is 1.
				pictureType = 0;
				setBackgroundDrawable(new ColorDrawable());
				// A view 0 px high (wrap_content, and a cached bitmap arrives with no default image
				// before it) is never drawn, so drawContent would never size it to the bitmap.
				setMinimumHeight(1);
				postInvalidate();
			}


		}
	}

	@Override
	public void onLoadStart(String url) {
		super.onLoadStart(url);
		this.setScaleType(ScaleType.CENTER);
		alpha = 55;
	}

	@Override
	public void loadImage(String localPath) {
		waiting = false;
		super.loadImage(localPath);
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
		super.onLoaded(bitmap, isDirectLoad, url);
		// Marks that a result has arrived, so the no-bitmap branch of drawContent stops drawing
		// the spinner.
		waiting = true;
		this.setScaleType(ScaleType.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	@Override
	public int getMaxRequiredWidth() {
		return BaseApplication.getInstance().getScreenWidth();
	}
	protected void drawContent(Canvas canvas) {
		if (paint2 == null) {
			paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setFilterBitmap(true);
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			if (srcRect == null || dstRect == null) {
				adjustHeightToImage();
			}
			if (srcRect != null && dstRect != null && pictureType != 1) {
				// From 55 the steps run 105, 155, 205, 255, so the fade takes four redraws about
				// 150 ms apart; the clamp keeps any larger value within Paint's 0-255 range.
				if (alpha > 255) {
					alpha = 255;
				}
				paint2.setAlpha(alpha);
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint2);
				if (alpha < 255) {
					alpha += 50;
					postInvalidateDelayed(150);
				}
			}
			// When the thumbnail is shown but the full image is still loading, the spinner and
			// progress are painted over it.
			if (thumbLoaded && !fullImageLoaded && progress < 100) {
				drawLoadingIndicator(canvas);
				drawProgress(canvas);
			}
		} else {
			if (!waiting && progress < 100) {
				drawLoadingIndicator(canvas);
				drawProgress(canvas);
			}
		}
	}

	@Override
	protected void onFullImageLoaded() {
		srcRect = null;
		dstRect = null;
	}

	/**
	 * Sets the layout height to the measured width times the bitmap's height over its width, and
	 * caches rectangles mapping the whole bitmap onto that area. For example, a 400 px wide view
	 * with an 800x600 bitmap gets 400*600/800 = 300 px. Any early return leaves the rectangles
	 * null, so the next draw tries again.
	 */
	protected void adjustHeightToImage() {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		if (srcWidth == 0) {
			return;
		}
		if (this.getMeasuredWidth() == 0) {
			// measure(0, 0) passes UNSPECIFIED specs, so the view reports a preferred width even
			// before any layout pass.
			this.measure(0, 0);
			if (this.getMeasuredWidth() == 0) {
				return;
			}
		}

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// The product and division are done in int arithmetic, so the height is truncated.
		lp.height = (int) (float) (this.getMeasuredWidth() * srcHeight / srcWidth);
		if (lp.height <= 0) {
			return;
		}
		srcRect = new Rect(0, 0, srcWidth, srcHeight);
		dstRect = new Rect(0, 0, this.getMeasuredWidth(), lp.height);
		this.setLayoutParams(lp);
	}

	private void drawLoadingIndicator(Canvas canvas) {
		if (loadingDrawer == null) {
			loadingDrawer = new DefaultSpinner();
		}
		long currentTime = System.currentTimeMillis();
		// s is how far the time since the last advanced frame is past 150 ms; the condition
		// reduces to s < -5, so the spinner holds its frame until at least 145 ms have passed. For
		// example, 100 ms gives s = -50 and no advance.
		long s = currentTime - lastFrameTime - 150;
		boolean next = true;

		if (s < -5 && s < 0) {
			next = false;
		} else {
			lastFrameTime = currentTime;
		}

		loadingDrawer.drawSpinner(this, canvas, this.getMeasuredWidth(), this.getMeasuredHeight(), 0, 0, next);

	}

	/**
	 * Does nothing when no bitmap is held; otherwise the rectangles are dropped too, so a new
	 * bitmap gets fresh sizing.
	 */
	public void resetBitmap() {
		if (bitmap != null) {
			srcRect = null;
			dstRect = null;
			bitmap = null;
		}
	}

	private DefaultSpinner loadingDrawer;
	private long lastFrameTime;

}
