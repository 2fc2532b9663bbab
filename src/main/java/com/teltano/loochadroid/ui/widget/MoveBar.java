/*
 * A SeekBar that draws a caption above its thumb after drawing the bar itself: onDraw maps the
 * progress to an x position across the padded width, then clamps it so the centred text is never
 * cut off at either end.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that writes a text (such as the chosen distance) above its thumb.
 */
public class MoveBar extends SeekBar {

	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MoveBar(Context context) {
		this(context, null);
	}

	public MoveBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// For example, width 300 with padding 20 on each side and progress 50 of 100 gives x = 20
		// + 260 * 0.5 = 150; a max of 0 keeps x at the left padding.
		float x = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
		// Centred on the thumb, but kept whole inside the bar at either end.
		float half = textPaint.measureText(text) / 2;
		x = Math.max(half, Math.min(x, getWidth() - half));
		canvas.drawText(text, x, -textPaint.ascent(), textPaint);
	}
}
