/*
 * Entity processor for personal messages with String ids. Counting, fetching, sending, resending,
 * forwarding, recalling, reading, flagging, marking and deleting declare connect, response-code
 * and server-response exceptions. Applying records, saving, caching a field value, clearing,
 * flushing and querying declare none, and the progress listener is set separately.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PMessages;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public interface PersonalMessageProcessor<E extends ServerEntity<String>> extends EntityProcessor<E> {
    int countMessages(int messageNum, String userId) throws ConnectException, ResponseCodeException, ServerResponseException;

    int countMessagesBy(String chatId, String fromId, String toId, String topId) throws ConnectException, ResponseCodeException, ServerResponseException;

    PMessages fetchMessages(String fromId, String toId, int count) throws ServerResponseException, ResponseCodeException, ConnectException;

    /**
     * Returns a RecordIDList built from the MessageSent, as resendMessage also does.
     */
    RecordIDList sendMessage(MessageSent sent) throws ServerResponseException, ResponseCodeException, ConnectException;

    /**
     * Takes both the database and the SQL text, so the caller chooses the connection and the
     * statement that clears messages.
     */
    void clearMessages(SQLiteDatabase db, String sql);

    /**
     * Registers a PairListener that receives current-of-total progress.
     */
    void setProgressListener(EntityProcessor.PairListener progressListener);

    void deleteMessage(String messageId) throws ConnectException, ResponseCodeException, ServerResponseException;

    void markMessage(String messageId, String field, String value) throws ConnectException, ResponseCodeException, ServerResponseException;

    /**
     * Takes the request parameters and record pairs together with the MessageSent, and returns
     * nothing.
     */
    void applyRecords(HashMap<String, String> paramsMap, List<RecordPair> records, MessageSent messageSent);

    void saveMessages(List<PersonalMessage> messages);

    RecordIDList resendMessage(MessageSent sent) throws ServerResponseException, ResponseCodeException, ConnectException;

    void cacheMessage(String id, String field, String value);

    void forwardMessage(String sourceId, String targetId, String comment) throws ServerResponseException, ConnectException, ResponseCodeException;

    void recallMessage(String messageId) throws ConnectException, ResponseCodeException, ServerResponseException;

    void readMessage(String messageId) throws ServerResponseException, ConnectException, ResponseCodeException;

    void flagMessage(String userId) throws ServerResponseException, ConnectException, ResponseCodeException;

    void flushMessages();

    /**
     * Returns a Cursor, which the caller closes when done.
     */
    Cursor queryMessages();
}
