package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

/**
 * Message store for chat rooms, with one network call, sendMessage, and otherwise local-only
 * operations.
 */
public interface ChatRoomMessageDao extends EntityProcessor<ChatRoomMessage> {
   
    Cursor queryMessages(String p0, String p1);
    
    /**
     * Can fail on connection or server response, so callers must handle all three declared
     * exceptions.
     */
    ChatRoomMessage sendMessage(ChatRoomMessage p0) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    void deleteMessages(String p0);
    
    void updateMessageStatus(String p0, String p1, long p2);
    
    void setRoomMuted(String p0, boolean p1);
    
    void clearAllMessages();
    
    void deleteMessage(ChatRoomMessage p0);
    
    void clearRoom(String p0);
    
    /**
     * Returns a long, so the count is not capped at int range.
     */
    long countUnread();
}
