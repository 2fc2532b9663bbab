/*
 * Declares a comment store generic over any Comment subtype E, building on CommentProcessor<E>.
 * countComments and fetchRealtimeInfo declare the network exceptions, while queryComments and
 * fetchCommentIds declare none.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;
import android.util.Pair;

import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.CommentProcessor;

import java.net.ConnectException;
import java.util.Set;

public interface CommentDao<E extends Comment> extends CommentProcessor<E> {
   
    int countComments(String messageId, String index, String comment) throws ServerResponseException, ResponseCodeException, ConnectException;

    Cursor queryComments(TopicCommentCache comment, boolean isLatest);
    
    /**
     * android.util.Pair permits null elements, so callers should check the Boolean before unboxing
     * it.
     */
    Pair<SpaceRealtimeInfo, Boolean> fetchRealtimeInfo(String messageId, String afterStr) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * Returns a Set, so duplicate ids appear as one entry.
     */
    Set<String> fetchCommentIds(String messageId);
    
}
