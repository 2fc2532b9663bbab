package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.MessagesNearBy;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;
import java.util.List;

/**
 * Nearby lookups; every call is remote and declares the same three exceptions.
 */
public interface NearbyDao extends ProcessorMarker {
   
    List<UserNearBy> fetchNearbyUsersByPage(int p0, int p1) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * The two doubles are passed together as a coordinate-like pair in each overload that takes
     * them.
     */
    List<UserNearBy> fetchNearbyUsers(int p0, double p1, double p2) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * Widest variant, adding two ints and a String to the int-and-doubles form.
     */
    List<UserNearBy> fetchNearbyUsersPaged(int p0, double p1, double p2, int p3, int p4, String p5) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    List<UserNearBy> fetchNearbyUsersLimited(int p0, double p1, double p2, int p3) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    MessagesNearBy fetchNearbyMessages(String p0, String p1, String p2, String p3) throws ServerResponseException, ResponseCodeException, ConnectException;

    /**
     * Accepts untyped Objects, so element types are checked only by the implementation.
     */
    void uploadNearbyStatus(List<Object> p0, List<String> p1, int p2) throws ServerResponseException, ResponseCodeException, ConnectException;
}
