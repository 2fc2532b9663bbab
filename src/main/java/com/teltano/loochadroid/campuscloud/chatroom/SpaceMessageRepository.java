/*
 * Fetches one space message from the server using the request logic inherited from
 * SpaceMessageProcessor. It stores nothing itself: hasData reports false and getTableName returns
 * null.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;

import com.teltano.loochadroid.campuscloud.dao.SpaceMessageDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.provider.processor.conversation.SpaceMessageProcessor;

import java.net.ConnectException;

public class SpaceMessageRepository extends SpaceMessageProcessor implements SpaceMessageDao {
    @Override
    protected ContentValues toContentValues(SpaceMessageBase base) {
        // Casts to SpaceMessage, so any other SpaceMessageBase subtype throws ClassCastException;
        // the result is whatever toMessageValues returns, which is null here.
        return toMessageValues((SpaceMessage) base);
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    public SpaceMessageBase fetchMessage(String appId, String id) throws ResponseCodeException, ServerResponseException, ConnectException {
        return getSpaceMessage(appId, id);
    }

    public SpaceMessage getSpaceMessage(String appId, String id) throws ResponseCodeException, ServerResponseException, ConnectException {
        // requestMessage is asked for a ServerResponseSpace and its result is cast to that type;
        // the message is returned, or null when there is no response.
        ServerResponseSpace responseSpace = (ServerResponseSpace) requestMessage(appId, id,ServerResponseSpace.class);
        SpaceMessage spaceMessage = null;
        if (responseSpace != null) {
            spaceMessage = responseSpace.spacemessage;
        }
        return spaceMessage;
    }

    protected ContentValues toMessageValues(SpaceMessage message) {
        return null;
    }


}
