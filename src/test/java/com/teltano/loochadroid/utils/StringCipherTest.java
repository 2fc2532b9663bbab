/*
 * Checks StringCipher.process against the Rc4 and CryptoHelper classes. The hex output, decoded
 * and run through RC4 under the key given to init, must give back the input. After initDefault,
 * the same input must give a different output.
 */
package com.teltano.loochadroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.teltano.loochadroid.utils.crypto.CryptoHelper;
import com.teltano.loochadroid.utils.crypto.Rc4;

import org.junit.Test;

public class StringCipherTest {

    @Test
    public void loginExtraIsRc4OfTheTextInHexUnderTheKey() throws Exception {
        StringCipher.init("key-one");
        String hex = StringCipher.process("13800000000:abc");
        Rc4 rc4 = new Rc4();
        rc4.setKey("key-one".getBytes("UTF-8"));
        // RC4 applies the same keystream XOR in both directions, so crypting the decoded bytes
        // again with the same key restores the text.
        assertEquals("13800000000:abc", new String(rc4.crypt(CryptoHelper.fromHex(hex.getBytes())), "UTF-8"));

        StringCipher.initDefault();
        assertNotEquals(hex, StringCipher.process("13800000000:abc"));
    }
}
