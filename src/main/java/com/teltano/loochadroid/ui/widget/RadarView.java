/*
 * Draws three expanding, fading circles around the point given to setCenter, animated by redrawing
 * itself about every 40 ms while it is visible.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread out from a point (the user's place on a map) while the view is shown.
 */
public class RadarView extends View {

	private static final long PERIOD = 2000;
	private static final int RINGS = 3;

	private float centerX;
	private float centerY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		paint.setColor(Color.rgb(46, 123, 214));
	}

	public void setCenter(float x, float y) {
		this.centerX = x;
		this.centerY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float maxRadius = Math.max(getWidth(), getHeight()) / 2f;
		// The rings are spaced a third of the cycle apart: 500 ms into the 2000 ms cycle, phase is
		// 0.25 and the rings sit at 0.25, 0.58 and 0.92 of the maximum radius, each fainter as it
		// grows.
		float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
		for (int i = 0; i < RINGS; i++) {
			float f = (phase + i / (float) RINGS) % 1f;
			paint.setAlpha((int) (255 * (1f - f)));
			canvas.drawCircle(centerX, centerY, f * maxRadius, paint);
		}
		if (getVisibility() == VISIBLE) {
			// Redrawing stops once the view is not VISIBLE and resumes at the next invalidate, for
			// example from setCenter.
			postInvalidateDelayed(40);
		}
	}
}
