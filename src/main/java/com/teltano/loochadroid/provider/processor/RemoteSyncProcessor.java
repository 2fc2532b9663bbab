/*
 * Declares a full sync and a sync for one record given an int cs_id and a record id; both can fail
 * with server-response, response-code or connect exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;

import java.net.ConnectException;

public interface RemoteSyncProcessor extends ProcessorMarker {
    void sync() throws ServerResponseException, ResponseCodeException, ConnectException;

    void syncWithId(int cs_id, String recordId) throws ServerResponseException, ResponseCodeException, ConnectException;
}
