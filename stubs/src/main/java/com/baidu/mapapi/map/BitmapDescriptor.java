// Stand-in for the Baidu map SDK (BitmapDescriptor): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** The image of a marker: a bitmap, or a drawable resource id. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Frees the bitmap; a resource-id descriptor holds none. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
