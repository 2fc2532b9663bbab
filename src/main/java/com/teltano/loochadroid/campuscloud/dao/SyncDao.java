/*
 * Declares one void call with no arguments, syncAll; it signals failure only through
 * ConnectException, ResponseCodeException or ServerResponseException.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;

public interface SyncDao extends ProcessorMarker {
   
    void syncAll() throws ConnectException, ResponseCodeException, ServerResponseException;
    
}
