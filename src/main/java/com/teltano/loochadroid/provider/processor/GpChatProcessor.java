/*
 * Entity processor for group chats. It creates a chat from a directly flag, a GpChat and a
 * password, stores a GpChatCache, merges two GpChat objects, removes a chat or sets one field by
 * chat id, and joins with a password and card info. Only createChat and joinChat declare server
 * and network exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;

public interface GpChatProcessor<E extends ServerEntity> extends EntityProcessor<E> {
    GpChat createChat(boolean directly, GpChat chat, String chatPwd) throws ServerResponseException, ResponseCodeException, ConnectException;

    void saveChat(GpChatCache chatCache);

    void mergeChats(GpChat oldChat, GpChat gpChat);

    void removeChat(String chatId);

    void updateChat(String chatId, String field, String value);

    void joinChat(String chatId, String chatPwd, String cardInfo) throws ServerResponseException, ResponseCodeException, ConnectException;

}
