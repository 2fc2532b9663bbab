/*
 * Wraps a bitmap for pixel filters: the constructor copies the source's pixels into the buffer and
 * allocates an empty ARGB_8888 output of the same size. Filters change the buffer,
 * copyPixelsFromBuffer writes it to the output, and clean and recycle release the buffer and the
 * output. copyPixelsFromBuffer must run before clean, because clean nulls the buffer that it
 * reads.
 */
package com.teltano.loochadroid.photoedit.filter;

import android.graphics.Bitmap;

/**
 * The picture a filter works on: the source bitmap, a working buffer of its pixels (ARGB, one int
 * a pixel, row by row) that a filter changes, and the bitmap the buffer is copied to.
 */
public class Image {

    private final Bitmap image;
    private Bitmap destImage;
    private int[] colorArray;
    private final int width;
    private final int height;

    public Image(Bitmap image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // For example, a 100×50 bitmap gives a buffer of 5000 ints.
        this.colorArray = new int[width * height];
        image.getPixels(colorArray, 0, width, 0, 0, width, height);
    }

    /** The source picture. */
    public Bitmap getImage() {
        return image;
    }

    /** The processed picture; copyPixelsFromBuffer fills it from the working buffer. */
    public Bitmap getDestImage() {
        return destImage;
    }

    public void copyPixelsFromBuffer() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
    }

    /** Frees the processed picture; the source belongs to the view that shows it. */
    public void recycle() {
        if (destImage != null && !destImage.isRecycled()) {
            destImage.recycle();
        }
    }

    /** Drops the working buffer. */
    public void clean() {
        colorArray = null;
    }
}
