/*
 * Returns Apache HttpClient's default SSLSocketFactory as it is, with no setup of its own.
 */
package com.teltano.loochadroid.http.method;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Gives HttpManager the socket factory for its https scheme.
 */
public class SslSocketFactoryProvider {

    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
