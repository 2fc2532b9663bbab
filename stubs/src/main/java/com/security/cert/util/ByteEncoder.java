// Stand-in for an outside certificate encryption helper (ByteEncoder): writes bytes as Base64 text.
package com.security.cert.util;

import android.util.Base64;

public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
