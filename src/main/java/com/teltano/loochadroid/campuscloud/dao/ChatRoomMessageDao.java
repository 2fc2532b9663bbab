/*
 * Declares the store for chat room messages over EntityProcessor<ChatRoomMessage>. queryMessages
 * reads rows as a Cursor, and sendMessage is the only call that declares the network exceptions.
 * The remaining calls change state without checked exceptions.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;

public interface ChatRoomMessageDao extends EntityProcessor<ChatRoomMessage> {
   
    Cursor queryMessages(String groupId, String key);
    
    /**
     * Callers read the result from the returned ChatRoomMessage; the signature does not say
     * whether the argument itself is changed.
     */
    ChatRoomMessage sendMessage(ChatRoomMessage message) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    void markRoomRead(String roomId);
    
    void addNoticeMessage(String ownerId, String text, long time);
    
    void clearRoomMessages(String roomId, boolean removeConversation);
    
    void syncMessages();
    
    void receiveMessage(ChatRoomMessage message);
    
    void deleteMessage(String msgId);
    
    /**
     * Returns a negative _id that no row of the message table holds yet, for a row made on the
     * device.
     */
    long newLocalMessageId();
}
