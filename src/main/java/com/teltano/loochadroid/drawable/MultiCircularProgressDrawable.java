/*
 * Draws a ring of small dots that chase each other around a circle, with optional centred text.
 * The Builder fixes four dots and takes the stroke width from resources. The constructor sets up
 * white paints and one infinitely repeating ValueAnimator per dot. All animators share one
 * duration, but each ProgressInterpolator starts moving at a later offset, so after start() the
 * dots set off one after another. Each update stores a new angle through setAngle and invalidates,
 * and draw() renders the dots and text only while running.
 */
package com.teltano.loochadroid.drawable;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.animation.Interpolator;

import com.teltano.loochadroid.R;

/**
 * multi-loadding circle view .
 */
public class MultiCircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Rectangle the arcs are drawn on, inset from the drawable bounds in onBoundsChange.
     */
    private final RectF bounds = new RectF();
    private Paint paint;
    private TextPaint textPaint;
    private String text;
    private float strokeWidth;
    private boolean running;
    /**
     * Number of dots; it sizes both the angles and animators arrays.
     */
    private int count;
    private ValueAnimator[] animators;
    /**
     * Current start angle of each dot in Canvas degrees, written by setAngle and read by draw.
     */
    private float[] angles;
    private float textBaseline;

    private MultiCircularProgressDrawable(int count, float strokeWidth) {
        this.count = count;
        this.angles = new float[this.count];
        this.strokeWidth = strokeWidth;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xFFFFFFFF);//default white
        textPaint.setTextSize(12);
        // Offset from the vertical centre to the baseline, so y = centerY - textBaseline centres
        // the text vertically. It is computed once for the 12 px size, so changing the text size
        // would need it recomputed.
        textBaseline = textPaint.getFontMetrics().descent - ((textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2);

        createAnimators();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Each side moves in by half the stroke plus 0.5 px so the stroke stays inside the bounds.
        // For example, stroke 4 and left 0 give 2.5, and right 100 gives 97.5.
        this.bounds.left = bounds.left + (strokeWidth / 2) + 0.5f;
        this.bounds.right = bounds.right - (strokeWidth / 2) - 0.5f;
        this.bounds.top = bounds.top + (strokeWidth / 2) + 0.5f;
        this.bounds.bottom = bounds.bottom - (strokeWidth / 2) - 0.5f;
    }

    private void createAnimators() {
        animators = new ValueAnimator[count];
        for (int i = 0; i < count; i++) {
            animators[i] = createAnimator(i);
        }
    }

    @SuppressLint("NewApi")
    private ValueAnimator createAnimator(final int index) {
        // The dot's index and the last index (count - 1) together decide when this dot moves
        // within the shared cycle.
        ProgressInterpolator interpolator = new ProgressInterpolator(index, count - 1);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setInterpolator(interpolator);
        animator.setDuration(interpolator.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction is the interpolator's output, 0 to 1, so multiplying by
                // 360 gives the dot's progress in degrees.
                float angle = animation.getAnimatedFraction() * 360f;
                setAngle(index, angle);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        return animator;
    }

    public void setAngle(int index, float angle) {
        // Each dot is shifted back 16 degrees per index, and 90 more so that 0 lands at the top,
        // since Canvas angles run clockwise from 3 o'clock. At fraction 0, index 0 sits at -106
        // and index 3 at -154, spaced 16 degrees apart counter-clockwise from the top.
        this.angles[index] = angle - 16 * (index + 1) - 90;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The guard keeps a second start() from restarting animators that are already running.
        if (!isRunning()) {

            running = true;
            for (ValueAnimator animator : animators) {
                animator.start();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void stop() {
        if (isRunning()) {
            running = false;
            for (ValueAnimator animator : animators) {
                animator.cancel();
            }
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRunning()) {
            for (int i = 0; i < count; i++) {
                float angle = angles[i];
                // A 0.1 degree sweep drawn with the round cap shows up as a dot about one stroke
                // width across.
                canvas.drawArc(bounds, angle, 0.1f, false, paint);
            }
            if (text != null) {
                // The text is centred horizontally by shifting left half its measured width.
                float x = bounds.centerX() - (textPaint.measureText(text) / 2);
                float y = bounds.centerY() - textBaseline;
                canvas.drawText(text, x, y, textPaint);
            }
        }
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and colour filter apply to the dot paint only; the text paint is left unchanged.
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Maps the shared cycle to one dot's progress. With the builder's four dots, count is 3 and
     * unit is 1/13, giving a 1300 ms cycle. Dot i waits i units, accelerates for 7 units to 7/8 of
     * a lap, then eases out over 1 unit to a full lap. For the rest of the cycle it returns 0 and
     * so rests at its start angle until the repeat.
     */
    static class ProgressInterpolator implements Interpolator {

        private float startOffset;
        private float unit = 1.0f;
        private float firstSegment;
        private float secondSegment;
        private float step;
        private float twoUnit;
        private float heavyWeight = 1.0f;
        private float lightWeight = 1.0f;

        public ProgressInterpolator(int type, int count) {
            // The cycle spans the longest start offset (count units), 7 accelerating units, 1
            // easing unit and 2 spare units.
            unit = (1.0f / (count + 7.0f + 1.0f + 2.0f));
            heavyWeight = (7.0f / 8);
            lightWeight = 1.0f / 8;

            startOffset = unit * type;
            firstSegment = unit * 7;
            secondSegment = unit * 1;
            step = unit * (count - type);
            twoUnit = unit * 2;
        }

        public long getDuration() {
            // Each unit lasts 100 ms, so 13 units give 1300 ms.
            return (long) (100 * (1.0f / unit));
        }


        @Override
        public float getInterpolation(float input) {
            float result = 0f;

            // Before its offset the dot stays at 0.
            if (input < startOffset) {
                result = 0.0f;
            } else if (input < startOffset + firstSegment) {
                float a = (input - startOffset) / firstSegment;
                // Cubic ease-in over the first segment, reaching 7/8 (heavyWeight) at its end.
                result = a * a * a * heavyWeight;
            } else if (input < startOffset + firstSegment + secondSegment) {
                float a = (input - startOffset - firstSegment) / secondSegment;
                // Quadratic ease-out adds the last 1/8, reaching exactly 1 at the end. Input past
                // this segment leaves result at 0.
                result = (1 - (1 - a) * (1 - a)) * lightWeight + heavyWeight;
            }
            return result;
        }
    }

    public static class Builder {

        private int count;
        private float strokeWidth;

        public Builder(Context context) {
            init(context);
        }

        private void init(Context context) {
            this.strokeWidth = context.getResources().getDimension(R.dimen.stroke_width);
            // The dot count is fixed at 4 and cannot be changed through the builder.
            this.count = 4;
        }

        public MultiCircularProgressDrawable build() {
            return new MultiCircularProgressDrawable(count, strokeWidth);
        }
    }

}
