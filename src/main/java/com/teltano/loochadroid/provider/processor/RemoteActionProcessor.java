/*
 * Declares one server request taking a password, a code and a mobile value; it can fail with
 * server-response, connect or response-code exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;

import java.net.ConnectException;

public interface RemoteActionProcessor extends ProcessorMarker {
    void submitRequest(String password, String code, String mobile) throws ServerResponseException, ConnectException, ResponseCodeException;
}
