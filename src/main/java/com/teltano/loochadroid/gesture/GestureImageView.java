/*
 * Touches feed both a scale detector and a gesture detector. Zoom and pan build up in zoomMatrix
 * and the zoom factor, and drawContent applies the matrix before the ImageView draws. The listener
 * gets the first say on taps and long presses, and its true result stops the built-in reaction.
 * Setting a new drawable or turning touch off brings the image back to its normal size.
 */
package com.teltano.loochadroid.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 
 * description:
 * 支持手势缩放、拖动和双击的图片视图；放大后 CustomViewPager 不再拦截翻页
 *
 */
public class GestureImageView extends ImageView {

	/** 单击 */
	public static final long GESTURE_CLICK = 1;
	/** 双击 */
	public static final long GESTURE_DOUBLE_CLICK = 2;
	/** 长按 */
	public static final long GESTURE_LONG_PRESS = 3;

	/**
	 * Zoom always stays between 1 and 4.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix zoomMatrix = new Matrix();
	private float zoom = 1f;
	private boolean touchEnabled = true;
	private GestureListener gestureListener;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!notifyGesture(GESTURE_CLICK)) {
					performClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!notifyGesture(GESTURE_DOUBLE_CLICK)) {
					if (isZoomed()) {
						resetZoom();
					} else {
						// A double tap zooms twice around the tap point; another double tap while
						// zoomed goes back to 1.
						zoomBy(2f, e.getX(), e.getY());
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (!notifyGesture(GESTURE_LONG_PRESS)) {
					performLongClick();
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only while zoomed, and it is not limited to the image edges.
				if (isZoomed()) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					invalidate();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private boolean notifyGesture(long id) {
		return gestureListener != null && gestureListener.onGesture(this, id);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The factor is cut so that zoom stays within the limits. Example: at zoom 3, a factor of
		// 2 gives a target of 4, so the matrix scales by 4/3. At zoom 1.5, a factor of 0.5 gives a
		// target of 1, which resets the matrix.
		float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
		factor = target / zoom;
		zoom = target;
		// Resetting at 1 also removes any pan left over.
		if (zoom == 1f) {
			zoomMatrix.reset();
		} else {
			zoomMatrix.postScale(factor, factor, focusX, focusY);
		}
		invalidate();
	}

	public void resetZoom() {
		zoom = 1f;
		zoomMatrix.reset();
		invalidate();
	}

	/**
	 * 图片是否处于放大状态
	 */
	public boolean isZoomed() {
		return zoom > 1f;
	}

	public void setGestureListener(GestureListener listener) {
		this.gestureListener = listener;
	}

	/**
	 * 关闭时触摸事件交给父视图，图片不再缩放
	 */
	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
		if (!enabled) {
			resetZoom();
		}
	}

	/**
	 * 设置图片而不重置缩放
	 */
	public void setImageDrawableInner(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		zoom = 1f;
		// ImageView's constructor may call this before the field initializers run, and zoomMatrix
		// is still null then.
		if (zoomMatrix != null) {
			zoomMatrix.reset();
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event, so a pinch and a drag can share one gesture.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the event stream here, which the detectors need.
		return true;
	}

	/**
	 * 子类可以决定是否绘制当前图片
	 */
	protected boolean shouldDrawDrawable(Drawable drawable) {
		return drawable != null;
	}

	/**
	 * 按当前缩放绘制图片
	 * @return 是否已绘制
	 */
	protected boolean drawContent(Canvas canvas) {
		if (!shouldDrawDrawable(getDrawable())) {
			return false;
		}
		int saved = canvas.save();
		// The zoom matrix is added on top of the ImageView's own image matrix from super.onDraw.
		canvas.concat(zoomMatrix);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
	}
}
