// Stand-in for an outside hash helper (hash.util.HashUtils): the same helper under another name;
// util.hash.HashUtils does the work.
package hash.util;

import java.io.IOException;

public class HashUtils {
    public static String encodeHex(byte[] data, int radix) throws IOException {
        return util.hash.HashUtils.hashToString(data, radix);
    }
}
