/*
 * Declares visitor operations over Visitor entities, implemented by the chatroom-package
 * VisitorCache class. fetchVisitor returns the cachebean VisitorCache and declares no checked
 * exceptions. Adding, updating and removing a visitor may fail with ConnectException,
 * ResponseCodeException or ServerResponseException.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface VisitorDao extends EntityProcessor<Visitor> {
    void addVisitor(String userId) throws ConnectException,
            ResponseCodeException, ServerResponseException;
    void updateVisitor(String userId,int type) throws ConnectException,
            ResponseCodeException, ServerResponseException;
    VisitorCache fetchVisitor(String userId);
    void removeVisitor(String userId) throws ConnectException,
            ResponseCodeException, ServerResponseException;
}
