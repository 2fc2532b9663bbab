/*
 * Encrypts strings with a DES key, writes the result as uppercase hex, and turns such hex back
 * into text. A key must be set through setKey or initCiphers before encrypt or decrypt is used.
 * Both ciphers live in fields and are reused, and every method that touches them is synchronized
 * so calls don't interleave.
 */
package com.teltano.loochadroid.utils.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoHelper {

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	/**
	 * Builds only the ciphers that are still null, so a second call with another key changes
	 * nothing. DESKeySpec reads the first eight bytes of the key in the platform charset and
	 * throws if there are fewer.
	 */
	public synchronized void initCiphers(String key) throws Exception {
		if (encryptCipher == null) {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			encryptCipher = cipher;
		}
		if (decryptCipher == null) {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
			decryptCipher = cipher;
		}
	}

	/**
	 * Clearing both fields first makes initCiphers rebuild them with the new key.
	 */
	public synchronized void setKey(String key) throws Exception {
		encryptCipher = null;
		decryptCipher = null;
		initCiphers(key);
	}

	public final synchronized String decrypt(String input) {
		try {
			// Returns null on any failure, including odd-length or non-hex input and a cipher that
			// was never set up.
			return new String(decryptCipher.doFinal(fromHex(input.getBytes())), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public final synchronized String encrypt(String input) {
		try {
			return toHex(encryptCipher.doFinal(input.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toHex(byte[] bytes) {
		String hs = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0..255, so -1 gives ff, and a single
			// digit gets a leading zero, so 0x0A becomes 0A.
			String stmp = (java.lang.Integer.toHexString(bytes[i] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

	public static byte[] fromHex(byte[] bytes) {
		if (bytes.length % 2 != 0) {
			throw new IllegalArgumentException("byte array length % 2 != 0");
		}
		byte[] bytesDecoded = new byte[bytes.length / 2];
		for (int i = 0; i < bytes.length; i += 2) {
			String temp = new String(bytes, i, 2);
			bytesDecoded[i / 2] = (byte) Integer.parseInt(temp, 16);
		}
		return bytesDecoded;
	}
}
