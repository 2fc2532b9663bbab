/*
 * Draws one bar as a rectangle spanning from left to left + barWidth and from bottom - barHeight
 * to bottom - 3.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ChartBarDrawer {

	public int left;
	public int bottom;
	public int barWidth;
	public int barHeight;

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom - 3, paint);	
	}
}
