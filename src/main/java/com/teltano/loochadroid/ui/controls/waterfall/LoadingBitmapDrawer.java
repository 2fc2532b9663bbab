/*
 * Draws a shared loading bitmap centred in a view and, while an image is still loading, turns it
 * 25 degrees per frame and asks for another redraw. One bitmap and one Paint are static and shared
 * by every drawer, while each drawer keeps its own Matrix, centre and scale, fixed on its first
 * draw. Redraw requests go into a static ViewInvalidator that invalidates the queued views 150 ms
 * later on its Handler's thread.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;

import java.util.HashSet;
import java.util.Set;

public class LoadingBitmapDrawer {
    private float scale;
    private int centerX;
    private int centerY;
    @SuppressWarnings("unused")
    private static final String TAG = LoadingBitmapDrawer.class.getSimpleName();
    private Matrix matrix = null;
    private static Paint paint;
    private static Bitmap loadingBitmap;
    private static ViewInvalidator invalidator = new ViewInvalidator();

    /**
     * Queued views go into a set, so a view queued several times before a flush is invalidated
     * once. The no-argument Handler binds to the Looper of the thread that first loads this class.
     */
    private static class ViewInvalidator {
        private boolean posted = false;
        private Handler handler = new Handler();
        private Set<View> pendingViews = new HashSet<View>();
        private Runnable flushTask = new Runnable() {

            public void run() {

                // Holds the same monitor as queueInvalidate, so views queued during a flush wait
                // until the set is cleared.
                synchronized (ViewInvalidator.this) {
                    for (View view : pendingViews) {
                        if (view instanceof WaterFallGridCell) {
                            ((WaterFallGridCell) view).invalidatePic();
                        } else {
                            view.invalidate();
                        }
                    }
                    pendingViews.clear();
                }

            }

        };

        public void queueInvalidate(View v) {
            synchronized (this) {
                pendingViews.add(v);
                if (!posted) {
                    handler.postDelayed(flushTask, 150);
                }
            }
        }
    }

    public LoadingBitmapDrawer() {
        getLoadingBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

    }

    public final void drawLoading(View view, Canvas canvas, int measuredWidth, int measuredHeight, int targetWidth, int targetHeight, boolean willInvalidate) {
        Bitmap loading = getLoadingBitmap();
        int desireOffsetX = Math.max(measuredWidth, centerX * 2);
        int desireOffsetY = Math.max(measuredHeight, centerY * 2);

        targetWidth = targetWidth > 0 ? targetWidth : loading.getWidth();
        targetHeight = targetHeight > 0 ? targetHeight : loading.getHeight();

        // Centre and scale are fixed on the first draw, so later targetWidth values have no
        // effect. Example: a 64 px wide bitmap with targetWidth 128 gives scale 2.0 and centreX
        // 32.
        if (matrix == null) {
            matrix = new Matrix();
            centerX = loading.getWidth() / 2;
            centerY = loading.getHeight() / 2;
            scale = ((float) targetWidth) / loading.getWidth();
        }
        if (willInvalidate) { // 在图片正在加载的时候还需要继续变化，否则不需要了
            // The rotation builds up on the shared matrix, so each frame turns 25 degrees further
            // about the bitmap centre.
            matrix.postRotate(25, centerX, centerY);
        }
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate((desireOffsetX / 2) - centerX, (desireOffsetY / 2) - centerY);
        canvas.drawBitmap(loading, matrix, paint);
        canvas.restore();
        if (willInvalidate) { // 在图片正在加载的时候还需要继续变化，否则不需要了
            invalidator.queueInvalidate(view);
        }
    }

    /**
     * Loaded once and kept in a static field; after clearLoadingBitmap the next call loads it
     * again.
     */
    public final Bitmap getLoadingBitmap() {
        if (loadingBitmap == null)
            loadingBitmap = ((BitmapDrawable) BaseApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.loading)).getBitmap();
        return loadingBitmap;
    }

    public void clearLoadingBitmap() {
        loadingBitmap = null;
    }
}
