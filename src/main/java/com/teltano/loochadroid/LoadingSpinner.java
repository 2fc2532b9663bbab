/*
 * Draws a bitmap centred in its parent and, while asked to continue, turns it by a fixed step each
 * frame and schedules the next frame itself. The bitmap and paint are static, so all instances
 * share them. The rotation matrix, scale and bitmap half-sizes belong to one instance and are
 * reset by stop.
 */
package com.teltano.loochadroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.teltano.loochadroid.LoochaNewGallery.R;

public class LoadingSpinner {
    private static Bitmap spinnerBitmap;

    private float scale;

    private static Paint paint;

    private Matrix matrix = null;
    private int halfWidth;
    private int halfHeight;

    public LoadingSpinner() {
        loadBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public final void drawSpinner(View view, Canvas canvas, int parentWidth, int parentHeight, int width, int height,
                                  boolean needContinue) {
        Bitmap bitmap = loadBitmap();
        // On the first draw halfWidth is still 0, so this is just the parent width.
        int drawWidth = Math.max(parentWidth, halfWidth * 2);
        int drawHeight = Math.max(parentHeight, halfHeight * 2);
        if (width <= 0) {
            width = bitmap.getWidth();
        }
        if (height <= 0) {
            height = bitmap.getHeight();
        }
        if (matrix == null) {
            matrix = new Matrix();
            halfWidth = bitmap.getWidth() / 2;
            halfHeight = bitmap.getHeight() / 2;
            // The scale is fixed when the matrix is created: a width of 100 for a 50 px bitmap
            // gives 2. Later width changes take effect only after stop.
            scale = (float) width / (float) bitmap.getWidth();
        }

        if (needContinue) {
            // rotation speed
            // NOTE:
            // this depend on the draw duration
            matrix.postRotate(25.0f, halfWidth, halfHeight);
        }

        canvas.save();
        canvas.scale(scale, scale);
        // The translation is in pre-scale units. With a parent of 400, scale 2 and halfWidth 25 it
        // is 75, so the scaled bitmap spans 150 to 250 around the centre at 200.
        canvas.translate(drawWidth / 2 / scale - halfWidth, drawHeight / 2 / scale - halfHeight);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();

        // need continue rotation
        if (needContinue) {
            // At 25 degrees every 150 ms, one full turn takes about 2.2 s.
            view.postInvalidateDelayed(150);
        }
    }

    public Bitmap loadBitmap() {
        if (spinnerBitmap == null) {
            spinnerBitmap = ((BitmapDrawable) BaseApplication.getInstance()
                    .getApplicationContext().getResources().getDrawable(R.drawable.ic_image_pager_loading)).getBitmap();
        }
        return spinnerBitmap;
    }

    /**
     * Resets the rotation, so the next draw starts the spinner from its first frame.
     */
    public void stop() {
        matrix = null;
    }

    public void clearCache() {
        // Only the shared bitmap is dropped, and the next loadBitmap reloads it; the matrix and
        // half-sizes keep their values.
        spinnerBitmap = null;
    }
}
