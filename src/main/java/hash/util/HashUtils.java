/*
 * One static helper hashes bytes with MD5 and writes the digest as fixed-width text in any radix.
 */
package hash.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests written as text, used to name cached files after their source.
 */
public class HashUtils {

    /**
     * The MD5 digest of the bytes written in the given radix (16 gives 32 hex digits); an
     * IOException when the digest cannot be made.
     */
    public static String encodeHex(byte[] data, int radix) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            // Signum 1 keeps the 16 bytes non-negative; toString drops leading zeros, and the loop
            // below puts them back.
            String text = new BigInteger(1, digest).toString(radix);
            // The digit count for 128 bits: for radix 8 it is ceil(128 / 3) = 43.
            int width = (int) Math.ceil(digest.length * 8 / (Math.log(radix) / Math.log(2)));
            StringBuilder sb = new StringBuilder();
            for (int i = text.length(); i < width; i++) {
                sb.append('0');
            }
            return sb.append(text).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
