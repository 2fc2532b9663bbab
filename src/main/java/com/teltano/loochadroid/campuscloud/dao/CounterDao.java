/*
 * Declares three server calls on a ProcessorMarker rather than an EntityProcessor, so the
 * interface carries no entity type. Each call declares ConnectException, ResponseCodeException and
 * ServerResponseException, which callers must catch or propagate.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;

public interface CounterDao extends ProcessorMarker {
   
    int countItems() throws ConnectException, ResponseCodeException, ServerResponseException;

    int countPending() throws ConnectException, ResponseCodeException, ServerResponseException;
    
    String fetchItemName(String itemId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
}
