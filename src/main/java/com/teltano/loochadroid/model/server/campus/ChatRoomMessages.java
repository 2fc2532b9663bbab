/*
 * Server reply wrapping chat room messages for CollectionBase handling, with unknown JSON fields
 * ignored.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMessages extends CollectionBase<ChatRoomMessage> {
    private List<ChatRoomMessage> messages;

    /**
     * Copies messages into a new list on each call. A null field yields an empty list instead of
     * null.
     */
    @Override
    public List<ChatRoomMessage> getList() {
        List<ChatRoomMessage> chatRoomMessages = new ArrayList<>();
        if (messages != null)
            chatRoomMessages.addAll(messages);

        return chatRoomMessages;
    }
}
