package com.teltano.loochadroid.photoedit.filter;

import android.graphics.Bitmap;

/**
 * The picture a filter works on: the source bitmap and the bitmap a filter writes its result to.
 */
public class Image {

    private final Bitmap image;
    private Bitmap destImage;

    public Image(Bitmap image) {
        this.image = image;
        this.destImage = image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The source picture. */
    public Bitmap getImage() {
        return image;
    }

    /** The processed picture. */
    public Bitmap getDestImage() {
        return destImage;
    }

    public void setDestImage(Bitmap destImage) {
        this.destImage = destImage;
    }
}
