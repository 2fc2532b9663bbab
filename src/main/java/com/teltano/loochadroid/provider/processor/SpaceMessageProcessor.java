/*
 * Entity processor for SpaceMessageBase types. It adds a message under a selection, fetches one by
 * parent id and last id, removes one, counts replies to a message id, and likes or unlikes by id.
 * Only fetching and counting declare network exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.SpaceMessageBase;

import java.net.ConnectException;

public interface SpaceMessageProcessor<E extends SpaceMessageBase> extends EntityProcessor<E> {
    void addMessage(E message, String selection);

    E fetchMessage(String parentId, String lastId) throws ServerResponseException, ResponseCodeException, ConnectException;

    void remove(E e);

    int countReplies(String messageId) throws ServerResponseException, ResponseCodeException, ConnectException;

    void likeMessage(String messageId);

    void unlikeMessage(String messageId);
}
