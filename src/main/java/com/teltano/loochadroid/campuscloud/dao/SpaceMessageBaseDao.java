/*
 * Declares the store for space messages, generic over SpaceMessageBase subtypes, on
 * SpaceMessageProcessor<E>. The counts and fetchMessageList declare the three network exceptions,
 * and fetchMessageList returns TopicMessageCache beans. saveMessage declares plain Exception,
 * while deleteMessage and saveMessageWithState declare none.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.net.ConnectException;
import java.util.List;

public interface SpaceMessageBaseDao<E extends SpaceMessageBase> extends SpaceMessageProcessor<E> {
   
    /**
     * Declares the broad Exception, so callers must catch Exception, which also catches runtime
     * exceptions, rather than the three specific network types.
     */
    long saveMessage(String messageId) throws Exception;
    
    void deleteMessage(String messageId);
    
    int countMessages(String start) throws ServerResponseException, ResponseCodeException, ConnectException;

    int countByType(String start, int mId) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    long saveMessageWithState(String messageId, TopicCommentCache.CommentList comments);
    
    /**
     * tags is a List of Strings, passed together with the same start and mId arguments that
     * countByType takes.
     */
    List<TopicMessageCache> fetchMessageList(String messageId, List<String> tags, String start, int mId) throws ServerResponseException, ResponseCodeException, ConnectException;
    
}
