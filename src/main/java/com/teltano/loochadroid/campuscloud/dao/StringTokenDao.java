/*
 * Declares one network call that takes a String signature and returns a String token, declaring
 * ConnectException, ResponseCodeException and ServerResponseException.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;

public interface StringTokenDao extends ProcessorMarker {
   
    String fetchTokenByKey(String signature) throws ConnectException, ResponseCodeException, ServerResponseException;
    
}
