/*
 * start schedules run through the drawable's callback. Each run advances the angle, invalidates,
 * and schedules the next frame until stop clears the flag and unschedules it. draw rotates the
 * canvas by the current angle about the centre of the bounds, then draws the wrapped drawable.
 */
package com.teltano.loochadroid.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Loading indicator: turns the given drawable round its centre while started.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    /**
     * At 50 ms and 30° per frame, a full turn takes 12 frames, which is 600 ms.
     */
    private static final long FRAME_DELAY = 50;
    private static final float DEGREES_PER_FRAME = 30f;

    private final Drawable drawable;
    private float degrees;
    private boolean running;

    public LoadingDrawable(Resources resources, int resId) {
        drawable = resources.getDrawable(resId);
        // By default the bounds are the wrapped drawable's own size; onBoundsChange passes any
        // later bounds on to it.
        setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saved = canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void start() {
        // The guard stops a second start from queuing a second frame chain that would double the
        // speed.
        if (!running) {
            running = true;
            // scheduleSelf does nothing while no Callback, such as a View, is attached, so the
            // drawable stays still until it is attached and started.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (running) {
            // The modulo keeps the angle between 0 and 330; for example, 330 becomes 0.
            degrees = (degrees + DEGREES_PER_FRAME) % 360;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }
}
