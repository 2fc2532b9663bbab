package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.net.ConnectException;
import java.util.List;

/**
 * Space message base processor; saveMessage declares Exception, so callers must catch broadly.
 */
public interface SpaceMessageBaseDao<E extends SpaceMessageBase> extends SpaceMessageProcessor<E> {
   
    /**
     * Declares plain Exception, broader than the other methods here.
     */
    long saveMessage(String p0) throws Exception;
    
    void deleteMessage(String p0);
    
    int countMessages(String p0) throws ServerResponseException, ResponseCodeException, ConnectException;

    int countByType(String p0, int p1) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * Declares no exceptions, unlike saveMessage.
     */
    long saveMessageWithState(String p0, TopicCommentCache.CommentList p1);
    
    /**
     * Remote list fetch; the int argument is passed last after two Strings and a list.
     */
    List<TopicMessageCache> fetchMessageList(String p0, List<String> p1, String p2, int p3) throws ServerResponseException, ResponseCodeException, ConnectException;
    
}
