/*
 * Sends a friend request made from a bump to the server and turns the reply into a result code.
 * send reads the logged-in user id and posts the user id, the entry's remark (as "bump") and the
 * friend id to the FriendBumpCreate endpoint. The HTTP code is checked first, and the JSON status
 * in the body is checked only when that code is not a handled error.
 */
package com.teltano.loochadroid.upload;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendEntry;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class BumpFriendTask extends BaseUploadTask<FriendEntry> {

    private static final String TAG = BumpFriendTask.class.getSimpleName();

    @Override
    public int send(FriendEntry friendEntry, List<MContent> contents, Object msgId) throws Exception {
        int mReturn;
        AppLogger.debug(TAG, "Start: makeFriendRequestFromBump");
        String user_id = LoochaSettings.getLoginUserId();
        // The friend id, the remark and the login user id must all be non-blank; otherwise it
        // throws IllegalArgumentException before any request is made.
        if (StringUtils.isBlank(friendEntry.friendId) || StringUtils.isBlank(friendEntry.remark) || StringUtils.isBlank(user_id)) {
            throw new IllegalArgumentException();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("bump", friendEntry.remark);
        params.put("friend_id", friendEntry.friendId);
        StatusEntityPair pair = HttpManager.executeSimple(ApiEndpoint.FriendBumpCreate, params);
        int HTTP_ERROR_CODE = pair.getCode();
        // A code in handledErrorCodes makes the method return -1 without reading the response
        // body.
        if (BroadcastActions.handledErrorCodes.contains(HTTP_ERROR_CODE)) {
            AppLogger.error(TAG, "HTTP_ERROR_CODE = ", HTTP_ERROR_CODE);
            mReturn = -1;
        } else {
            String json = HttpUtils.entityToString(pair.getEntity());
            AppLogger.debug(TAG, json);
            ServerResponse sr = JsonSerializer.fromJsonSafe(json, ServerResponse.class);
            // Statuses "1" and "2" are only logged, and then the method goes on to return 0, just
            // as it does for "0". Any other status is passed to handleErrorStatus and then ends in
            // a RuntimeException.
            if (TextUtils.equals(sr.getStatus(), "1")) {
                AppLogger.error(TAG, "operation fail");
            } else if (TextUtils.equals(sr.getStatus(), "2")) {
                AppLogger.error(TAG, "message not found");
            } else if (!TextUtils.equals(sr.getStatus(), "0")) {
                AppLogger.error(TAG, "Should not be here");
                EntityProcessor2.handleErrorStatus(sr, HTTP_ERROR_CODE);
                throw new RuntimeException();
            }
            AppLogger.error(TAG, "make friend from bumpp status = ", sr.getStatus());
            mReturn = 0;
            AppLogger.debug(TAG, "End: makeFriendRequestFromBump");
        }
        return mReturn;
    }

    @Override
    public Class getEntityClass() {
        return FriendEntry.class;
    }
}
