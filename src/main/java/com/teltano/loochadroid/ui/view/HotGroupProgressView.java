/*
 * Draws a rounded grey track across the whole view and an orange bar over it from the left edge,
 * sized by the stored score as a share of 100; setProgress clamps the score and asks for a redraw.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * How active a group is: a bar filled to the group's score, out of 100.
 */
public class HotGroupProgressView extends View {

	private static final int MAX = 100;

	private int progress;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public HotGroupProgressView(Context context) {
		this(context, null);
	}

	public HotGroupProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(Color.rgb(230, 230, 230));
		barPaint.setColor(Color.rgb(255, 120, 40));
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; onDraw relies on this to keep the
		// bar inside the track.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// A width of 300 and a progress of 40 put the right edge at 120; the float divisor keeps
		// fractional pixels.
		rect.right = getWidth() * progress / (float) MAX;
		canvas.drawRoundRect(rect, radius, radius, barPaint);
	}
}
