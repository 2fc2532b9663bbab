/*
 * Draws a circular progress ring: a full circle in the background colour, with an arc in the
 * progress colour laid over it. The arc starts at twelve o'clock and sweeps clockwise in
 * proportion to progress over maxProgress. Stroke width, both colours, the maximum and the
 * starting progress can come from layout attributes. setProgress triggers a redraw, and onDraw
 * reads the current field values each time it runs.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;

public class CircleProgressBar extends View {

    /**
     * Default stroke is two one-dp units. initAttributes replaces it when the styled attributes
     * supply a dimension at index 0.
     */
    private int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp) * 2;
    private int backgroundColor = getResources().getColor(R.color.theme_color_background);
    private int progressColor = getResources().getColor(R.color.black);

    private int maxProgress = 100;
    private int progress = 0;

    private Paint paint;
    private RectF rect;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        if (array != null) {
            strokeWidth = array.getDimensionPixelOffset(0, strokeWidth);
            // Once the attributes are read, both colour fields hold colour resource ids rather
            // than colour values. onDraw resolves them through getResources().getColor on every
            // draw.
            backgroundColor = array.getResourceId(1, R.color.theme_color_background);
            progressColor = array.getResourceId(2, R.color.black);
            maxProgress = array.getInteger(3, 100);
            progress = array.getInteger(4, 0);

            array.recycle();
        }

        paint = new Paint();
        rect = new RectF();
    }

    /**
     * Does not invalidate, so a new maximum shows only on the next draw, for example the one
     * setProgress triggers.
     */
    public void setMaxProgress(int max){
        maxProgress = max;
    }

    public void setProgress(int progress){
        this.progress = progress;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int realWidth = this.getWidth();
        int realHeight = this.getHeight();
        // Uses the shorter side for both dimensions so the ring stays circular, anchored at the
        // top-left corner. A 200x120 view draws a 120x120 ring.
        if(realWidth != realHeight) {
            realWidth = realHeight = Math.min(realWidth, realHeight);
        }

        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(backgroundColor));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insets the arc bounds by half the stroke so the stroke stays inside the view. A 100 px
        // side with a 4 px stroke gives bounds from 2 to 98.
        rect.left = strokeWidth / 2;
        rect.top = strokeWidth / 2;
        rect.right = realWidth - strokeWidth / 2;
        rect.bottom = realHeight - strokeWidth / 2;
        canvas.drawArc(rect, -90f, 360f, false, paint);

        paint.setColor(getResources().getColor(progressColor));
        // The sweep is 360 times the progress fraction, computed in float. Progress 25 of 100
        // sweeps 90 degrees, from the top to three o'clock.
        canvas.drawArc(rect, -90f, 360f * ((float)progress / (float)maxProgress), false, paint);
    }
}
