/*
 * Uploads an enrollment for an activity. Each attached file whose MContent type is "7" is read as
 * a SyncFile and wrapped in a SpaceMessage stored as the entry's photo, music or video. The entry
 * is then posted as JSON to the user enrollment path when template is 2, or to the space message
 * path otherwise. The HTTP status is mapped to an exception or to the server's numeric status.
 */
package com.teltano.loochadroid.upload;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 创建活动报名
 */
public class EnrollInfoHandler extends BaseUploadTask<EnrollInfo> {
    public static final String TAG = EnrollInfoHandler.class.getSimpleName();

    @Override
    public int send(EnrollInfo entry, List<MContent> files, Object cookie) throws Exception {
        SpaceMessage photo = null, music = null, video = null;
        // template 2 selects both the upload path and the message type codes below. For example, a
        // photo gets 200 when template is 2 and 210 otherwise.
        boolean enter = (entry.template == 2);
        if (files != null && !files.isEmpty()) {
            for (MContent mContent : files) {
                if (String.valueOf(7).equals(mContent.getType())) {
                    try {
                        // SyncFile type "3" maps to photo, "4" or "6" to music, and "5" to video.
                        // A later file of the same kind replaces an earlier one.
                        SyncFile syncFile = JsonSerializer.fromJsonSafe(mContent.getObject_data(), SyncFile.class);
                        if (TextUtils.equals(syncFile.type, String.valueOf(3))) {
                            photo = buildSpaceMessage(0, enter ? 200 : 210, mContent);
                            entry.photo = photo;
                        } else if (TextUtils.equals(syncFile.type, String.valueOf(4)) || TextUtils.equals(syncFile.type, String.valueOf(6))) {
                            music = buildSpaceMessage(0, enter ? 201 : 211, mContent);
                            entry.music = music;
                        } else if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
                            video = buildSpaceMessage(0, enter ? 205 : 212, mContent);
                            entry.video = video;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", LoochaSettings.getLoginUserId());
        paramMap.put("activity_id", entry.activityId);
        String json = JsonSerializer.toJsonSafe(entry);
        AppLogger.info(TAG, "create EnrollInfo json string : ", json);
        StatusEntityPair resp = HttpManager.executePostBody(enter ? CampusApiPaths.userEnroll : CampusApiPaths.spaceMessageEnroll, paramMap, json);
        int statusCode = resp.getCode();
        // -2 and 403 throw NetworkException, while any other negative code throws
        // ConnectException.
        if (statusCode == -2 || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new NetworkException();
        }else if (statusCode < 0) {
            throw new ConnectException();
        } else if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CONFLICT) {
            String jsonReturnResult = HttpUtils.entityToString(resp.getEntity());
            ServerResponseSpace serverResponse = JsonSerializer.fromJsonSafe(jsonReturnResult, ServerResponseSpace.class);
            AppLogger.info(TAG, "create space message json return string : ", jsonReturnResult);
            EntityProcessor2.handleErrorStatus(serverResponse, statusCode);
            if (serverResponse != null) {
                try {
                    // Returns the server status as an int. A missing response or a non-numeric
                    // status yields -1.
                    return Integer.parseInt(serverResponse.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        } else {
            // Any other HTTP code, for example 500, throws ResponseCodeException carrying that
            // code.
            throw new ResponseCodeException(statusCode);
        }
    }

    @Override
    public Class getEntityClass() {
        return EnrollInfo.class;
    }

    @Override
    public boolean onFailure(EnrollInfo entry, Object cookie, int method, long cost, boolean isCached) {
        return true;
    }

    /**
     * Wraps a single MContent in a Content and SpaceMessage, storing the space and message types
     * as decimal strings.
     */
    private SpaceMessage buildSpaceMessage(int spaceType, int messageType, MContent mContent) {
        List<MContent> mcontents = new ArrayList<MContent>(1);
        mcontents.add(mContent);
        Content content = new Content();
        content.content = mcontents;
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.setContent(content);
        spaceMessage.setSpace_type(String.valueOf(spaceType));
        spaceMessage.setMessage_type(String.valueOf(messageType));
        return spaceMessage;
    }
}
