/*
 * Uploads personal messages. PersonalMessageHandler sends an SMSRequest with its attachments as
 * JSON to SmsRequestCreate, and any outcome other than HTTP 200 with status 0 surfaces as an
 * exception. The nested FriendRequestHandler posts a PersonalMessage to FriendCampusCreate and
 * reports failure by returning -1 instead of throwing. Both tag their logs as
 * "FriendsRequestHandler" and send the logged-in user id as user_id.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
	    // The attachments are set on the request before serialising, so they travel inside the
	    // JSON body.
	    t.mContents=files;
        String json = JsonSerializer.toJsonSafe(t);
        HashMap<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", LoochaSettings.getLoginUserId());
        AppLogger.info(TAG, "create personal message json string : ", json);
        // No extra form fields are passed here.
        StatusEntityPair resp = HttpManager.executeBodyWithParams(ApiEndpoint.SmsRequestCreate,paramMap, json, null);
        int statusCode = resp.getCode();
        AppLogger.debug(TAG, statusCode, ", on create personal message to cloud result.");
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                String jsonReturnResult = HttpUtils.entityToString(resp.getEntity());
                ServerResponse response = JsonSerializer.fromJsonSafe(jsonReturnResult, ServerResponse.class);
                // The status must parse as an integer, otherwise NumberFormatException leaves
                // send.
                int status = Integer.parseInt(response.getStatus());
                AppLogger.debug(TAG, "create personal message status code : ", status);
                switch (status) {
                    case 0:
                        //成功
                        return 0;
                    default:
                        // For example, a server status of "2" throws ServerStatusException("2").
                        throw new ServerStatusException(response.getStatus());
                }
            default:
                // Negative codes throw ConnectException, and other HTTP codes such as 404 throw
                // ResponseCodeException.
                if (statusCode < 0) {
                    throw new ConnectException();
                } else {
                    throw new ResponseCodeException(statusCode);
                }
        }
    }

	/**
	 * Sends a friend request, a PersonalMessage whose text travels in its contents, to the
	 * friend's campus endpoint.
	 */
	public static class FriendRequestHandler extends BaseUploadTask<PersonalMessage> {
    public static String TAG = "FriendsRequestHandler";

    @Override
    public int send(PersonalMessage item, List<MContent> attach, Object relatedObject) throws Exception {
        return createPersonalMessage(item, attach, relatedObject);
    }

    @Override
    public Class getEntityClass() {
        return PersonalMessage.class;
    }

    @Override
    public boolean onFailure(PersonalMessage data,Object relatedObject, int taskType, long processType,boolean onSend){
        return true;
    }

    private int createPersonalMessage(PersonalMessage personalMessage, List<MContent> attach, Object relatedObject) throws Exception, IOException, ServerStatusException, ConnectException, ResponseCodeException {
        // The attachments replace the message's content before it is serialised.
        personalMessage.content = attach;
        String entity = JsonSerializer.toJsonSafe(personalMessage);

        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("user_id", LoochaSettings.getLoginUserId());
        // The recipient's user id travels as friend_user_id, and message_type is added as the form
        // field "cp".
        pairs.put("friend_user_id", personalMessage.other);
        AppLogger.info(TAG,"create personal message json string : ",entity);
        List<FormField> list = new ArrayList<FormField>();
        FormField formField = new StringFormField();
        formField.setName("cp");
        formField.setBody(personalMessage.message_type);
        list.add(formField);

        StatusEntityPair pair = HttpManager.executeBodyWithParams(ApiEndpoint.FriendCampusCreate, pairs, entity,list);
        int statusCode = pair.getCode();
        // status starts at -1 and becomes 0 only for HTTP 200 with server status 0. A non-200
        // code, a negative code or a nonzero status is only logged, and -1 is returned.
        int status = -1;
        AppLogger.debug(TAG, statusCode, ", on create personal message to cloud result.");
        if (statusCode == 200) {
            ServerResponse response = JsonSerializer.fromJsonSafe(HttpUtils.entityToString(pair.getEntity()), ServerResponse.class);
            // A non-numeric status still throws NumberFormatException.
            int code = Integer.parseInt(response.getStatus());
            AppLogger.debug(TAG,"create personal message status code : ",code);
            if (code != 0) {
                AppLogger.debug(TAG, "ServerResponseException status:", response.getStatus());

            } else {
                status = 0;
            }
        } else if (statusCode < 0) {
            AppLogger.debug(TAG, "ConnectException");

        } else {
            AppLogger.debug(TAG, "HttpException");

        }
        return status;
    }
	}
}
