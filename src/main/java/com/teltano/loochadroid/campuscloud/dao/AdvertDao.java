/*
 * Adds an advert count to the EntityProcessor<AdvertInfo> operations. AdvertProcessor supplies the
 * implementation through ChatProcessorRegistry, and the count may fail with the three declared
 * checked exceptions.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface AdvertDao extends EntityProcessor<AdvertInfo> {

    int countAdverts() throws ConnectException,
            ResponseCodeException, ServerResponseException;
}
