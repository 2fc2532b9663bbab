/*
 * Supplies the spinner bitmap from its own static cache, loaded from the same drawable resource,
 * and clearing empties both this cache and the base one.
 */
package com.teltano.loochadroid;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.teltano.loochadroid.LoochaNewGallery.R;

public class DefaultSpinner extends LoadingSpinner {
    private static Bitmap cachedBitmap;

    @Override
    public Bitmap loadBitmap() {
        if (cachedBitmap == null) {
            cachedBitmap = ((BitmapDrawable) BaseApplication.getInstance()
                    .getApplicationContext().getResources().getDrawable(R.drawable.ic_image_pager_loading)).getBitmap();
        }
        return cachedBitmap;
    }

    @Override
    public void clearCache() {
        super.clearCache();
        cachedBitmap = null;
    }
}
