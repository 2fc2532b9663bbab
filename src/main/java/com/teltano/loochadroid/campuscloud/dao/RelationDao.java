/*
 * Declares relation lookups on a ProcessorMarker, with no entity type, and all six methods declare
 * ConnectException, ResponseCodeException and ServerResponseException. Two list calls take a
 * String pagingToken and one takes a long. The two calls with no arguments return Strings.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;
import java.util.List;

public interface RelationDao extends ProcessorMarker {
   
    String getRelationToken() throws ConnectException, ResponseCodeException, ServerResponseException;

    String getCurrentUserId() throws ConnectException, ResponseCodeException, ServerResponseException;

    List<Relation> fetchReverseRelations(String pagingToken) throws ConnectException, ResponseCodeException, ServerResponseException;

    List<Relation> fetchRelations(String pagingToken) throws ConnectException, ResponseCodeException, ServerResponseException;

    List<Relation> fetchRelationsById(long credit) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    /**
     * Takes the caller's careUserId, care flag and relationId, and returns a single Relation
     * rather than a list.
     */
    Relation fetchRelation(String careUserId, boolean care, String relationId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
}
