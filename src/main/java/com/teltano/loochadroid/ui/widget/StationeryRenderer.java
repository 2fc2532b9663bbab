/*
 * The host view passes its Stationery to setStationery and calls draw from its own drawing; draw
 * fills the host with a pale paper colour and rules a line every 24 dp. A null stationery draws
 * nothing.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.teltano.loochadroid.model.server.Stationery;

/**
 * Paints a stationery (letter paper) behind the children of its host layout: a paper colour that
 * tells stationeries apart by name, ruled in the stationery's text colour.
 */
public class StationeryRenderer {

	private final View host;
	private Stationery stationery;
	private final Paint paperPaint = new Paint();
	private final Paint linePaint = new Paint();

	public StationeryRenderer(View host) {
		this.host = host;
		// Without clearing willNotDraw, a ViewGroup host would skip its own drawing and the paper
		// would never appear.
		host.setWillNotDraw(false);
		linePaint.setStrokeWidth(1);
	}

	public void setStationery(Stationery stationery) {
		this.stationery = stationery;
		if (stationery != null) {
			// Masking the sign bit keeps the hash non-negative, so the hue falls in 0 to 359; a
			// hash of 725 gives hue 5, and the same name always gives the same colour.
			int hue = stationery.name == null ? 0 : (stationery.name.hashCode() & 0x7fffffff) % 360;
			paperPaint.setColor(Color.HSVToColor(new float[] { hue, 0.12f, 1f }));
			linePaint.setColor(StationeryHelper.parseColor(stationery.textColor, Color.GRAY));
			linePaint.setAlpha(60);
		}
		host.invalidate();
	}

	public Stationery getStationery() {
		return stationery;
	}

	public void recycle() {
		stationery = null;
		host.invalidate();
	}

	public void draw(Canvas canvas) {
		if (stationery == null) {
			return;
		}
		int width = host.getWidth();
		int height = host.getHeight();
		canvas.drawRect(0, 0, width, height, paperPaint);
		float gap = host.getResources().getDisplayMetrics().density * 24;
		for (float y = gap; y < height; y += gap) {
			canvas.drawLine(0, y, width, y, linePaint);
		}
	}
}
