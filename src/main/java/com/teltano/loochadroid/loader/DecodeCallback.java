/*
 * One call per decoded code, with its text, a Bitmap and a scale factor.
 */
package com.teltano.loochadroid.loader;

import android.graphics.Bitmap;

/**
 * Receives each barcode that the scanner decodes.
 */
public interface DecodeCallback {
    void handleBarcode(String bcodestr, Bitmap barcodeImg, float scaleFactor);
}
