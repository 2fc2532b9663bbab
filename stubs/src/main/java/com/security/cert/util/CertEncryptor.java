// Stand-in for an outside certificate encryption helper (CertEncryptor): encrypts with the public
// key of an X.509 certificate, through the platform's own security providers.
package com.security.cert.util;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class CertEncryptor {
    /** Encrypts the data by RSA with PKCS#1 padding under the key of the certificate read from the stream. */
    public static byte[] encrypt(byte[] data, InputStream certificate) throws GeneralSecurityException {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        return cipher.doFinal(data);
    }
}
