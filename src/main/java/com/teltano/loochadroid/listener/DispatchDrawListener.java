/*
 * One callback that paints on the Canvas it is handed.
 */
package com.teltano.loochadroid.listener;

import android.graphics.Canvas;

/**
 * Draws over a view after the view has drawn its children.
 */
public interface DispatchDrawListener {
    void dispatchDraw(Canvas canvas);
}
