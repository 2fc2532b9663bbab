/*
 * Deletes a comment on the server as one batch step: syncRemote casts the queued object and calls
 * deleteComment, which posts the user, message and comment ids to either the group-space or the
 * personal-space delete endpoint and turns the HTTP outcome into exceptions. onComplete does
 * nothing.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.HashMap;

abstract public class CommentDeleteHandler<E extends Comment> extends BatchHandler {
    private final static String TAG = CommentDeleteHandler.class.getSimpleName();

    @Override
    public void syncRemote(Object object) throws Exception {
        deleteComment((E) object);
    }

    public void deleteComment(E entity) throws Exception {
        // Only comments with status 0 are sent; any other status returns without a request.
        if (entity.status == 0) {
            String userId = LoochaSettings.getLoginUserId();
            String id = entity.getId();
            String relatedSpaceMessageId = entity.relatedSpaceMessageId;

            // Both the related message id and the comment id are required; a blank one fails with
            // IllegalArgumentException before any request is made.
            if (StringUtils.isBlank(relatedSpaceMessageId)
                    || StringUtils.isBlank(id)) {
                throw new IllegalArgumentException();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("message_id", relatedSpaceMessageId);
            params.put("comment_id", id);
            StatusEntityPair pair = null;
            // Group-space messages go to the enterprise group endpoint and also need group_id;
            // every other message type uses the personal-space endpoint.
            if (SpaceMessage.isGroupSpaceMessage(ValueParser.parseInt(entity.messageType))) {
                params.put("group_id", entity.group_id);
                pair = HttpManager.executeSimple(ApiEndpoint.EnterpriseGroupSpaceMessageCommentDelete, params);
            } else {
                pair = HttpManager.executeSimple(ApiEndpoint.MyspaceCommentDelete, params);
            }
            int statusCode = pair.getCode();
            // A negative code is treated as a connection failure, and 409 is accepted alongside
            // 200, so both go on to have their response body checked.
            if (statusCode < 0) {
                throw new ConnectException();
            } else if (statusCode != 200 && statusCode != 409) {
                throw new ResponseCodeException(statusCode);
            } else {
                String result = HttpUtils.entityToString(pair.getEntity());
                AppLogger.debug(TAG, "response: ", result);
                EntityProcessor2.checkResponse(JsonSerializer.fromJsonSafe(result, ServerResponse.class), statusCode);
            }
        }
    }

    @Override
    public void onComplete(Object object) throws Exception {

    }
}
