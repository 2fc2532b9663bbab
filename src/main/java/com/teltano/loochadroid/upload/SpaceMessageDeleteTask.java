/*
 * Deletes a published space message on the server as a batch item. Only messages with status 0 are
 * sent; all others are left untouched. Personal and group messages use different endpoints, and
 * group ones add the group id and a fixed enterprise_id of "1". Connection failures and unexpected
 * HTTP codes become exceptions, while 200 and 409 bodies are parsed and passed to
 * EntityProcessor2.checkResponse.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.NewSpaceMessage;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import org.apache.http.HttpStatus;

import java.net.ConnectException;
import java.util.HashMap;

public class SpaceMessageDeleteTask extends BatchHandler {

    @Override
    public void syncRemote(Object t) throws Exception {
        deleteMessage((SpaceMessage) t);
    }

    @Override
    public void saveLocal(Object t) throws Exception {
        rollbackMessage((SpaceMessage) t);
    }

    public void rollbackMessage(SpaceMessage message) throws Exception {

    }

    public void deleteMessage(SpaceMessage message) throws Exception {
        // Status 0 is the state set after a successful create upload. Messages that are pending or
        // failed locally skip the server call.
        if (message.getStatus() == 0) {
            String userId = LoochaSettings.getLoginUserId();
            String messageId = message.getId();
            // A blank login user or message id throws IllegalArgumentException before any request
            // is made.
            if (StringUtils.isBlank(userId) || StringUtils.isBlank(messageId)) {
                throw new IllegalArgumentException();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("message_id", messageId);
            StatusEntityPair entity;
            if (message.isGroupSpaceMessage()) {
                params.put("group_id", message.getOwner());
                params.put("enterprise_id", "1");
                entity = HttpManager.executeSimple(
                        ApiEndpoint.EnterpriseGroupSpaceMessageDelete, params);
            } else {
                entity = HttpManager
                        .executeSimple(ApiEndpoint.MyspaceMessageDelete, params);
            }
            int statusCode = entity.getCode();
            if (statusCode < 0) {
                throw new ConnectException();
            } else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CONFLICT) {
                throw new ResponseCodeException(statusCode);
            } else {
                String responseString = HttpUtils.entityToString(entity.getEntity());
                ServerResponse serverResponse = JsonSerializer.fromJsonSafe(
                        responseString, ServerResponse.class);
                EntityProcessor2.checkResponse(serverResponse, statusCode);
            }
        }
    }

    @Override
    public Class getEntityClass() {
        return NewSpaceMessage.class;
    }

    @Override
    public void onComplete(Object t) throws Exception {

    }

}
