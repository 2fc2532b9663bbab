// Stand-in for an outside hash helper (util.hash.HashUtils): the MD5 digest of bytes, written in a
// given radix.
package util.hash;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * The MD5 digest of the bytes as a number written in the radix, padded with leading zeros to
     * the digest's full length (32 digits in radix 16).
     */
    public static String hashToString(byte[] data, int radix) throws IOException {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String text = new BigInteger(1, digest).toString(radix);
        int length = new BigInteger(1, new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1})
                .toString(radix).length();
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(text).toString();
    }
}
