package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

/**
 * Sends a personal message request to the server. TAG holds a name that differs from this class
 * name.
 */
public class PersonalMessageHandler extends BaseUploadTask<SMSRequest> {
	public static String TAG = "FriendsRequestHandler";

	@Override
	public int send(SMSRequest t, List<MContent> files, Object o)
			throws Exception {
		
		return createPersonalMessage(t, files, o);
		
	}

	@Override
	public Class getEntityClass() {
		return SMSRequest.class;
	}
	
	private int createPersonalMessage(SMSRequest t, List<MContent> files, Object cookie) throws Exception,
    IOException, ServerStatusException, ConnectException, ResponseCodeException {
	    // Attachments go inside the JSON body, not as separate parts.
	    t.mContents=files;
        String json = JsonSerializer.toJsonSafe(t);
        HashMap<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", LoochaSettings.getLoginUserId());
        AppLogger.info(TAG, "create personal message json string : ", json);
        // Negative status codes mean the request never got a response, and they become
        // ConnectException.
        StatusEntityPair resp = HttpManager.executeBodyWithParams(ApiEndpoint.SmsRequestCreate,paramMap, json, null);
        int statusCode = resp.getCode();
        AppLogger.debug(TAG, statusCode, ", on create personal message to cloud result.");
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                String jsonReturnResult = HttpUtils.entityToString(resp.getEntity());
                ServerResponse response = JsonSerializer.fromJsonSafe(jsonReturnResult, ServerResponse.class);
                // HTTP 200 is not enough: the body status must parse as 0. Any other number throws
                // ServerStatusException, and a status that is not a number throws
                // NumberFormatException.
                int status = Integer.parseInt(response.getStatus());
                AppLogger.debug(TAG, "create personal message status code : ", status);
                switch (status) {
                    case 0:
                        //成功
                        return 0;
                    default:
                        throw new ServerStatusException(response.getStatus());
                }
            default:
                if (statusCode < 0) {
                    throw new ConnectException();
                } else {
                    throw new ResponseCodeException(statusCode);
                }
        }
    }
}
