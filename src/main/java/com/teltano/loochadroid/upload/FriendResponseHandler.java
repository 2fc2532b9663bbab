/*
 * Sends a friend response to the server. send looks up the cached FriendEntry for friendId and
 * passes its friend id and record id to updateFriend, which posts a JSON body and turns the reply
 * into 0 for success, -1 for failure, or another server status.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendEntry;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendResponseHandler extends BaseUploadTask<FriendResponse> {
    private String tag = FriendResponseHandler.class.getSimpleName();

    @Override
    public int send(FriendResponse entry, List<MContent> files, Object o) throws Exception {
        // A null friendId or a missing cache entry returns -1 without a request.
        if (entry.friendId != null) {
            FriendEntry state = FriendProcessor.getInstance().getFriendCacheBean(entry.friendId);
            if (state != null) {
                AppLogger.debug(tag, "friend response: ", entry.state);
                return updateFriend(entry.state, entry.smsState, state.friendId, state.friend.getId());
            }
        }
        return -1;
    }

    @Override
    public Class getEntityClass() {
        return FriendResponse.class;
    }

    public int updateFriend(int friendState, int smsState, String friendId, String otherId) throws Exception {
        AppLogger.debug(tag, "Start: updateFriend");
        ApiEndpoint endpoint = null;
        JSONObject paramObject = new JSONObject();
        // friendState -100 selects the SMS update endpoint and sets usmsstate and fsmsstate to the
        // same value. Any other state is sent as fstate to the friend update endpoint.
        if (friendState == -100) {
            endpoint = ApiEndpoint.SmsFriendUpdate;
            paramObject.put("usmsstate", String.valueOf(smsState));
            paramObject.put("fsmsstate", String.valueOf(smsState));
        } else {
            endpoint = ApiEndpoint.FriendUpdate;
            paramObject.put("fstate", String.valueOf(friendState));
        }
        // The friend id goes in the JSON body as user and again as the friend_id parameter.
        paramObject.put("user", friendId);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_id", LoochaSettings.getLoginUserId());
        param.put("friend_record_id", otherId);
        param.put("friend_id", friendId);
        StatusEntityPair resp = HttpManager.executePostBody(endpoint, param, paramObject.toString());
        final int statusCode = resp.getCode();
        // A code in BroadcastActions.handledErrorCodes returns -1 before the body is read.
        if (BroadcastActions.handledErrorCodes.contains(statusCode)) {
            AppLogger.error(tag, "ERROR CODE = ", statusCode);
            return -1;
        } else {
            String jsonReturnResult = HttpUtils.entityToString(resp.getEntity());
            AppLogger.debug(tag, "response text: ", jsonReturnResult);
            ServerResponse response = JsonSerializer.fromJsonSafe(jsonReturnResult, ServerResponse.class);
            // An unparsable body or a missing status also gives -1.
            if (response == null || response.getStatus() == null) {
                AppLogger.error(tag, "operate failed");
                return -1;
            }
            if (response.getStatus().equals("1")) {
                AppLogger.error(tag, "operate failed");
                return -1;
            } else if (response.getStatus().equals("0")) {
                AppLogger.debug(tag, "End: updateFriend and response status is: ", response.getStatus());
                return 0;
            } else {
                AppLogger.error(tag, "Should not be here");
                // Any other status is returned as a number. For example, "3" gives 3 and "abc"
                // gives -1.
                return ValueParser.parseInt(response.getStatus(), -1);
            }
        }
    }
}
