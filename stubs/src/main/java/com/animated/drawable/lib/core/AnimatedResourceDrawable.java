// Stand-in for an outside animated-drawable library (AnimatedResourceDrawable): turns a drawable resource while it
// is started.
package com.animated.drawable.lib.core;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Draws a drawable resource. Between start() and stop() an animated resource plays, and any
 * other is turned round its centre, one twelfth of a turn every 80 ms.
 */
public class AnimatedResourceDrawable extends Drawable implements Animatable, Runnable {
    private static final int STEP_DEGREES = 30;
    private static final long FRAME_MS = 80;
    private final Drawable image;
    private int degrees;
    private boolean running;

    public AnimatedResourceDrawable(Resources res, int resId) {
        image = res.getDrawable(resId, null);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        if (!(image instanceof Animatable)) {
            canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        }
        image.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        image.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (image instanceof Animatable) {
            ((Animatable) image).start();
        } else {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (image instanceof Animatable) {
            ((Animatable) image).stop();
        } else {
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        degrees = (degrees + STEP_DEGREES) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }
}
