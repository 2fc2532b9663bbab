/*
 * Adds to EntityProcessor<HomeHtml> one count keyed by a long parentId. It declares
 * ServerResponseException, ResponseCodeException and ConnectException, which callers must catch or
 * rethrow.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.HomeHtml;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface HomeHtmlDao extends EntityProcessor<HomeHtml> {
   
    int countHomeHtml(long parentId) throws ServerResponseException, ResponseCodeException, ConnectException;
    
}
