/*
 * Contract for turning a URL string into a QR code Bitmap.
 */
package com.teltano.loochadroid.loader;

import android.graphics.Bitmap;

public interface QRCodeInterface {
    Bitmap generateQRCode(String url);
}
