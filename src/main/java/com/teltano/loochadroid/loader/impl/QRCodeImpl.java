/*
 * Encodes a string with ZXing's QRCodeWriter into a BitMatrix and copies that into a new ARGB_8888
 * bitmap, one pixel per matrix cell.
 */
package com.teltano.loochadroid.loader.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltano.loochadroid.loader.QRCodeInterface;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR code maker that the app loads by name (loochalibrary.jar's QRCodeImpl), on ZXing's
 * QRCodeWriter: a black on white square picture of the text; null when it cannot be encoded.
 */
public class QRCodeImpl implements QRCodeInterface {
    /**
     * Requested width and height in pixels. The bitmap takes the matrix's actual size, which is
     * read back below.
     */
    private static final int SIZE = 400;

    @Override
    public Bitmap generateQRCode(String url) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // The text is encoded as UTF-8; without this hint, ZXing's default character set would
            // apply.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major: with width 400, cell (x 3, y 2) goes to index 2*400+3 = 803.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride is width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any exception from encoding, such as text too long for a QR code, ends here and the
            // method returns null.
            e.printStackTrace();
            return null;
        }
    }
}
