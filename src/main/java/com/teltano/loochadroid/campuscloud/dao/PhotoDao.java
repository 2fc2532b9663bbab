/*
 * Declares photo reads over EntityProcessor<PhotoInfo>, each declaring the three network
 * exceptions. Two list calls take a pagingToken and return wrapper types. Two calls take a long id
 * and return either a PhotoInfo or a PhotoDetail.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoInfos;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfos;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface PhotoDao extends EntityProcessor<PhotoInfo> {
   
    /**
     * lat and lon are Strings here, while type, gender and distance are ints; the caller passes
     * pagingToken to pick the page.
     */
    PhotoInfos fetchPhotoList(int type, int gender, String schoolName, String tag, int distance, String lat, String lon, String pagingToken) throws ServerResponseException, ResponseCodeException, ConnectException;

    PhotoSimpleInfos fetchPhotoSimpleList(String userId, String pagingToken) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    PhotoInfo fetchPhoto(long id) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    PhotoDetail fetchPhotoDetail(long id) throws ServerResponseException, ResponseCodeException, ConnectException;
    
}
