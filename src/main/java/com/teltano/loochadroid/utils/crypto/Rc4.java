/*
 * Applies the RC4 stream cipher: setKey builds the 256-entry permutation, and crypt XORs the data
 * with the keystream from nextByte. crypt resets both indices and restores the keyed table
 * afterward, so each call starts fresh and running it twice gives back the input.
 */
package com.teltano.loochadroid.utils.crypto;

public class Rc4 {

    private int index = 0;
    private int jIndex = 0;

    private byte[] sbox = new byte[256];

    public void setKey(byte[] key) {
        for (int i=0; i<256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i=0; i<256; i++) {
            // Signed bytes do no harm here because & 0xff keeps only the sum modulo 256, and an
            // empty key throws ArithmeticException.
            j = (j + key[i % key.length] + sbox[i]) & 0xff;
            swap(sbox, i, j);
        }
    }

    private byte nextByte() {
        index =     (index + 1) & 0xff;
        jIndex = (jIndex + sbox[index]) & 0xff;
        swap(sbox, index, jIndex);
        return sbox[(sbox[index] + sbox[jIndex]) & 0xff];
    }

    public byte[] crypt(byte[] data) {
        jIndex = 0;
        index = 0;
        byte[] saved = sbox.clone();
        byte[] out = new byte[data.length];
        for (int i=0; i<data.length; i++) {
            out[i] = (byte) (data[i] ^ nextByte());
        }
        sbox = saved;
        return out;
    }

    private void swap(byte[] arr, int i, int j) {
        byte tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    /**
     * Both static forms key a new instance on every call and read strings in the platform charset.
     */
    public static byte[] crypt(byte[] data, String key) {
        Rc4 rc4 = new Rc4();
        rc4.setKey(key.getBytes());
        return rc4.crypt(data);
    }

    public static byte[] crypt(String data, String key) {
        return crypt(data.getBytes(), key);
    }

    public static String cryptToString(byte[] data, String key) {
        byte[] out = crypt(data, key);
        return new String(out);
    }
}
