/*
 * Declares two void calls that add or remove the pairing of a long photo id with a long tag id,
 * over EntityProcessor<PhotoTag>. A failure shows only as one of the three declared network
 * exceptions.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface PhotoTagDao extends EntityProcessor<PhotoTag> {
   
    void removePhotoTag(long photoId, long tagId) throws ConnectException, ResponseCodeException, ServerResponseException;

    void addPhotoTag(long photoId, long tagId) throws ConnectException, ResponseCodeException, ServerResponseException;

}
