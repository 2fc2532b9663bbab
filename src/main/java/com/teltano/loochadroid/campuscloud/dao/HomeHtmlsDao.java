/*
 * Adds to EntityProcessor<HomeHtmls> a single count with no parameters that declares the same
 * three network exceptions; unlike HomeHtmlDao, it takes no parentId.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.HomeHtmls;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface HomeHtmlsDao extends EntityProcessor<HomeHtmls> {
   
    int countHomeHtmls() throws ServerResponseException, ResponseCodeException, ConnectException;
    
}
