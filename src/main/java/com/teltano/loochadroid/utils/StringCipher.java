/*
 * Encrypts text with RC4 under a settable key and returns the bytes as hex through CryptoHelper;
 * init and initDefault swap the key, and process uses whichever is set when it runs.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.utils.crypto.CryptoHelper;
import com.teltano.loochadroid.utils.crypto.Rc4;

import java.io.UnsupportedEncodingException;

/**
 * RC4 over a text, written as upper-case hex: what the login request carries in its "ex" field.
 * init sets the key; initDefault the key the app and its server share.
 */
public class StringCipher {

    private static final String DEFAULT_KEY = "loocha_ex_key";
    private static String key = DEFAULT_KEY;

    public static synchronized void init(String newKey) {
        key = newKey;
    }

    public static synchronized void initDefault() {
        key = DEFAULT_KEY;
    }

    public static synchronized String process(String text) {
        try {
            // A fresh Rc4 per call means each call starts from the key alone; process, init and
            // initDefault share one lock, so the key cannot change mid-call.
            Rc4 rc4 = new Rc4();
            rc4.setKey(key.getBytes("UTF-8"));
            return CryptoHelper.toHex(rc4.crypt(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
