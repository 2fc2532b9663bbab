/*
 * Apache DefaultHttpClient built on the connection manager and parameters that the caller
 * supplies, so all requests share those connections; it adds nothing else.
 */
package com.teltano.loochadroid.http.method;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client that HttpManager sends every request through, over its pooled connection
 * manager.
 */
public class HttpExecutor extends DefaultHttpClient {

    public HttpExecutor(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }
}
