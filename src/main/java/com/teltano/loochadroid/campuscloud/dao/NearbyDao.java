/*
 * Declares network lookups of nearby users and messages on a ProcessorMarker, so the interface has
 * no entity type. Every method declares ServerResponseException, ResponseCodeException and
 * ConnectException. The user lookups all return List<UserNearBy> and differ in the filters they
 * accept, while fetchNearbyMessages returns a single MessagesNearBy.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.MessagesNearBy;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;
import java.util.List;

public interface NearbyDao extends ProcessorMarker {
   
    List<UserNearBy> fetchNearbyUsersByPage(int type, int sex) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    List<UserNearBy> fetchNearbyUsers(int sex, double lng, double lat) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    List<UserNearBy> fetchNearbyUsersPaged(int sex, double lng, double lat, int restriction, int updateV, String updateTime) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    List<UserNearBy> fetchNearbyUsersLimited(int sex, double lng, double lat, int type) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * Takes sex, longitude, latitude and maxId all as Strings, unlike the user lookups, which take
     * int and double, so callers format these values before the call.
     */
    MessagesNearBy fetchNearbyMessages(String userSex, String lng, String lat, String maxId) throws ServerResponseException, ResponseCodeException, ConnectException;

    /**
     * Returns nothing, so a failure shows only through the three declared exceptions.
     */
    void uploadNearbyStatus(List<Object> contents, List<String> receivers, int type) throws ServerResponseException, ResponseCodeException, ConnectException;
}
