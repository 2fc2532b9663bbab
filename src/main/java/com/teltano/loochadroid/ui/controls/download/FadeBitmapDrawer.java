/*
 * Draws a bitmap into part of a view, center-cropped to that area, while stepping its alpha up or
 * down once per draw. The alpha moves by the step of the chosen FadeSpeed each time a draw method
 * runs, so the fade length is counted in frames; getDuration only reports the speed's duration for
 * the caller.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FadeBitmapDrawer {
	public static enum FadeSpeed {
		FAST {
			@Override
			public long getDuration() {
				return 70;
			}
			@Override
			public int getStep() {
				return 25;
			}
		},
		SLOW {
			@Override
			public long getDuration() {
				return 250;
			}
			@Override
			public int getStep() {
				return 75;
			}
		},
		GENERAL {
			@Override
			public long getDuration() {
				return 150;
			}
			@Override
			public int getStep() {
				return 50;
			}
		};
		
		public abstract long getDuration();
		public abstract int getStep();
	}
	
	private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private int viewWidth;
	private int viewHeight;
	private Paint paint;
	private int alpha = 5;
	private FadeSpeed speed = FadeSpeed.GENERAL;
	private boolean fadingIn = true;
	
	public FadeBitmapDrawer(int viewWidth, int viewHeight) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		srcRect = new Rect();
        dstRect = new Rect();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setSpeed(FadeSpeed speed) {
		this.speed = speed;
	}
	
	/**
	 * A new bitmap restarts the fade: from nearly transparent when fading in, fully opaque when
	 * fading out.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.alpha = fadingIn ? 5 : 255;
	}
	
	/**
	 * Only flips the direction; the alpha continues from its current value on the next draw.
	 */
	public void startFadeOut() {
		fadingIn = false;
	}
	
	public boolean isTransparent() {
		return paint.getAlpha() != 255;
	}
	
	public boolean isVisible() {
		return bitmap != null && paint.getAlpha() != 0;
	}
	
	/**
	 * Crops the largest centered region of the bitmap that has the target aspect ratio, comparing
	 * cross-products instead of dividing. For a 400x300 bitmap and a 200x200 target, 60000 is less
	 * than 80000, so the full height is used: 300 wide, left 50, giving 50,0 to 350,300.
	 */
	private void computeSrcRect(final int desiredWidth, final int desiredHeight) {

		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		final int desiredAspect = desiredWidth * bitmapHeight;
		final int bitmapAspect = desiredHeight * bitmapWidth;

		int sy;
		int sx;
		if (desiredAspect >= bitmapAspect) {
			// Use full width
			sx = bitmapWidth;
			sy = bitmapWidth * desiredHeight / desiredWidth;
		} else {
			// Use full height
			sx = bitmapHeight * desiredWidth / desiredHeight;
			sy = bitmapHeight;
		}

		// Center the source rectangle in the bitmap
		final int left = (bitmapWidth - sx) / 2;
		final int top = (bitmapHeight - sy) / 2;

		// Extract the portion of the bitmap that we can draw
		srcRect.set(left, top, left + sx, top + sy);
	}
	
	public void drawFull(Canvas canvas) {
		if (bitmap != null) {
			dstRect.set(0, 0, viewWidth, viewHeight);
	        computeSrcRect(viewWidth, viewHeight);
	        stepAlpha();
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}
	
	public void drawTwoThirds(Canvas canvas) {
		if (bitmap != null) {
			final int width = viewWidth * 2 / 3;
			final int height = viewHeight;
			dstRect.set(0, 0, width, height);
	        computeSrcRect(width, height);
	        stepAlpha();
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}

	public void drawQuarter(Canvas canvas) {
		if (bitmap != null) {
			final int width = viewWidth / 3;
			final int height = viewHeight / 2;
			dstRect.set(0, 0, width, height);
	        computeSrcRect(width, height);
	        stepAlpha();
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}
	
	/**
	 * With GENERAL speed a fade-in goes 55, 105, 155, 205, 255; values below 5 snap to 0, so a
	 * fade-out ends fully invisible.
	 */
	private void stepAlpha() {
		if (fadingIn) {
			alpha += speed.getStep();
		} else {
			alpha -= speed.getStep();
		}
		
		if (alpha > 255) {
			alpha = 255;
		}
		if (alpha < 5) {
			alpha = 0;
		}
		paint.setAlpha(alpha);
	}
	
	/**
	 * Draw calls do nothing afterwards, since they check for a null bitmap.
	 */
	public void recycle() {
		if (bitmap != null) {
			srcRect = null;
			dstRect = null;
			bitmap = null;
		}
	}
	
	public long getDuration() {
		return speed.getDuration();
	}
}
