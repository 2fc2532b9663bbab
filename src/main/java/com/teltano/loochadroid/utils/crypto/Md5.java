/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * digest pads the bytes into 16-word blocks through toWordArray. It then runs four rounds of
 * sixteen steps per block through ff, gg, hh and ii, which each pick a mixing function and pass it
 * to md5Core, with safeAdd doing every addition. Each block's result is added back onto the state
 * it started from, and toHex prints the four words. An instance holds no state, so md5 creates one
 * per call.
 */
package com.teltano.loochadroid.utils.crypto;

import java.nio.charset.Charset;

public class Md5 {

	public Md5() {
	}

	/**
	 * Prints the word byte by byte from the lowest byte up, high nibble first, so 0x12345678
	 * becomes 78563412.
	 */
	private String toHex(int number) {
		String str = "";
		for (int i = 0; i <= 3; i++) {
			str = str + "0123456789abcdef".charAt((number >> i * 8 + 4) & 0xF) + "0123456789abcdef".charAt((number >> i * 8) & 0xF);
		}
		return str;
	}

	// Packs the string into little-endian words, appends the 0x80 padding bit and the bit length.
	private int[] toWordArray(String str) {
		byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
		int strLen = bytes.length;
		// The block count must leave room for the bytes, the 0x80 byte and the eight-byte length:
		// 55 bytes give (63>>6)+1 = 1 block, and 56 bytes give (64>>6)+1 = 2.
		int wordLen = (strLen + 8 >> 6) + 1;
		int[] word = new int[wordLen * 16];
		for (int k = 0; k < wordLen * 16; k++) {
			word[k] = 0;
		}
		int k = 0;
		for (; k < strLen; k++) {
			// Byte k goes into word k/4 at bit offset (k%4)*8, and the mask keeps a negative byte
			// from filling the word with sign bits.
			word[k >> 2] |= (bytes[k] & 0xFF) << k % 4 * 8;
		}
		// k now equals strLen, so the marker lands right after the last byte, and an empty string
		// gets word[0] = 0x80.
		word[k >> 2] |= 128 << k % 4 * 8;
		// Only the low 32 bits of the bit count are stored, and the last word stays zero.
		word[wordLen * 16 - 2] = strLen * 8;
		return word;
	}

	// 32-bit addition done on the low 31 bits, with the sign bits combined separately.
	private int safeAdd(int i, int j) {
		// The low parts can carry into bit 31, and XOR-ing in both sign bits adds them modulo
		// 2^32, so the result equals plain wrapping int addition.
		int k = (i & 0x7fffffff) + (j & 0x7fffffff);
		return k ^ i & 0x80000000 ^ j & 0x80000000;
	}

	private int rotateLeft(int i, int j) {
		// The unsigned shift stops the bits moved out on the left from coming back as copies of
		// the sign bit.
		return i << j | i >>> 32 - j;
	}

	/**
	 * One MD5 step: x is the round function value, y the word being replaced, z the word added at
	 * the end, k the message word, i the shift and j the step constant.
	 */
	private int md5Core(int x, int y, int z, int k, int i, int j) {
		int q = safeAdd(safeAdd(y, x), safeAdd(k, j));
		i = rotateLeft(q, i);
		return safeAdd(i, z);
	}

	private int ff(int i, int y, int ff, int ii, int k, int q, int w) {
		int x = y & ff | ~y & ii;
		return md5Core(x, i, y, k, q, w);
	}

	private int gg(int i, int y, int ff, int ii, int k, int q, int w) {
		int x = y & ii | ff & ~ii;
		return md5Core(x, i, y, k, q, w);
	}

	private int hh(int i, int y, int ff, int ii, int k, int q, int w) {
		int x = y ^ ff ^ ii;
		return md5Core(x, i, y, k, q, w);
	}

	private int ii(int i, int y, int ff, int ii, int k, int q, int w) {
		int x = ff ^ (y | ~ii);
		return md5Core(x, i, y, k, q, w);
	}

	public String digest(String str) {
		int[] word = toWordArray(str);
		int a = 0x67452301;
		int b = 0xefcdab89;
		int c = 0x98badcfe;
		int d = 0x10325476;
		// Each pass handles one 16-word block; the rounds read the message words in different
		// orders, and the four variables swap roles at each step.
		for (int i = 0; i < word.length; i += 16) {
			int olda = a;
			int oldb = b;
			int oldc = c;
			int oldd = d;
			a = ff(a, b, c, d, word[i + 0], 7, 0xd76aa478);
			d = ff(d, a, b, c, word[i + 1], 12, 0xe8c7b756);
			c = ff(c, d, a, b, word[i + 2], 17, 0x242070db);
			b = ff(b, c, d, a, word[i + 3], 22, 0xc1bdceee);
			a = ff(a, b, c, d, word[i + 4], 7, 0xf57c0faf);
			d = ff(d, a, b, c, word[i + 5], 12, 0x4787c62a);
			c = ff(c, d, a, b, word[i + 6], 17, 0xa8304613);
			b = ff(b, c, d, a, word[i + 7], 22, 0xfd469501);
			a = ff(a, b, c, d, word[i + 8], 7, 0x698098d8);
			d = ff(d, a, b, c, word[i + 9], 12, 0x8b44f7af);
			c = ff(c, d, a, b, word[i + 10], 17, 0xffff5bb1);
			b = ff(b, c, d, a, word[i + 11], 22, 0x895cd7be);
			a = ff(a, b, c, d, word[i + 12], 7, 0x6b901122);
			d = ff(d, a, b, c, word[i + 13], 12, 0xfd987193);
			c = ff(c, d, a, b, word[i + 14], 17, 0xa679438e);
			b = ff(b, c, d, a, word[i + 15], 22, 0x49b40821);
			a = gg(a, b, c, d, word[i + 1], 5, 0xf61e2562);
			d = gg(d, a, b, c, word[i + 6], 9, 0xc040b340);
			c = gg(c, d, a, b, word[i + 11], 14, 0x265e5a51);
			b = gg(b, c, d, a, word[i + 0], 20, 0xe9b6c7aa);
			a = gg(a, b, c, d, word[i + 5], 5, 0xd62f105d);
			d = gg(d, a, b, c, word[i + 10], 9, 0x02441453);
			c = gg(c, d, a, b, word[i + 15], 14, 0xd8a1e681);
			b = gg(b, c, d, a, word[i + 4], 20, 0xe7d3fbc8);
			a = gg(a, b, c, d, word[i + 9], 5, 0x21e1cde6);
			d = gg(d, a, b, c, word[i + 14], 9, 0xc33707d6);
			c = gg(c, d, a, b, word[i + 3], 14, 0xf4d50d87);
			b = gg(b, c, d, a, word[i + 8], 20, 0x455a14ed);
			a = gg(a, b, c, d, word[i + 13], 5, 0xa9e3e905);
			d = gg(d, a, b, c, word[i + 2], 9, 0xfcefa3f8);
			c = gg(c, d, a, b, word[i + 7], 14, 0x676f02d9);
			b = gg(b, c, d, a, word[i + 12], 20, 0x8d2a4c8a);
			a = hh(a, b, c, d, word[i + 5], 4, 0xfffa3942);
			d = hh(d, a, b, c, word[i + 8], 11, 0x8771f681);
			c = hh(c, d, a, b, word[i + 11], 16, 0x6d9d6122);
			b = hh(b, c, d, a, word[i + 14], 23, 0xfde5380c);
			a = hh(a, b, c, d, word[i + 1], 4, 0xa4beea44);
			d = hh(d, a, b, c, word[i + 4], 11, 0x4bdecfa9);
			c = hh(c, d, a, b, word[i + 7], 16, 0xf6bb4b60);
			b = hh(b, c, d, a, word[i + 10], 23, 0xbebfbc70);
			a = hh(a, b, c, d, word[i + 13], 4, 0x289b7ec6);
			d = hh(d, a, b, c, word[i + 0], 11, 0xeaa127fa);
			c = hh(c, d, a, b, word[i + 3], 16, 0xd4ef3085);
			b = hh(b, c, d, a, word[i + 6], 23, 0x04881d05);
			a = hh(a, b, c, d, word[i + 9], 4, 0xd9d4d039);
			d = hh(d, a, b, c, word[i + 12], 11, 0xe6db99e5);
			c = hh(c, d, a, b, word[i + 15], 16, 0x1fa27cf8);
			b = hh(b, c, d, a, word[i + 2], 23, 0xc4ac5665);
			a = ii(a, b, c, d, word[i + 0], 6, 0xf4292244);
			d = ii(d, a, b, c, word[i + 7], 10, 0x432aff97);
			c = ii(c, d, a, b, word[i + 14], 15, 0xab9423a7);
			b = ii(b, c, d, a, word[i + 5], 21, 0xfc93a039);
			a = ii(a, b, c, d, word[i + 12], 6, 0x655b59c3);
			d = ii(d, a, b, c, word[i + 3], 10, 0x8f0ccc92);
			c = ii(c, d, a, b, word[i + 10], 15, 0xffeff47d);
			b = ii(b, c, d, a, word[i + 1], 21, 0x85845dd1);
			a = ii(a, b, c, d, word[i + 8], 6, 0x6fa87e4f);
			d = ii(d, a, b, c, word[i + 15], 10, 0xfe2ce6e0);
			c = ii(c, d, a, b, word[i + 6], 15, 0xa3014314);
			b = ii(b, c, d, a, word[i + 13], 21, 0x4e0811a1);
			a = ii(a, b, c, d, word[i + 4], 6, 0xf7537e82);
			d = ii(d, a, b, c, word[i + 11], 10, 0xbd3af235);
			c = ii(c, d, a, b, word[i + 2], 15, 0x2ad7d2bb);
			b = ii(b, c, d, a, word[i + 9], 21, 0xeb86d391);
			// Adding the saved state chains each block's result into the next block.
			a = safeAdd(a, olda);
			b = safeAdd(b, oldb);
			c = safeAdd(c, oldc);
			d = safeAdd(d, oldd);
		}
		return toHex(a) + toHex(b) + toHex(c) + toHex(d);
	}

	public static String md5(String str) {
		return new Md5().digest(str);
	}
}
