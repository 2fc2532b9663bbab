/*
 * Deletes a space message on the server and then locally. uploadMessage checks the ids and lets
 * buildRequest pick the endpoint. A 200 or 409 reply with status "0" calls the onUploaded hook.
 * Any other status calls onUploadFailed and handleErrorStatus, then throws
 * ServerResponseException. removeMessage deletes the local row, refreshes a group's message ids
 * for one enterprise case and sends notifications. shouldRetry returns true for every list, code
 * and timestamp.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpaceMessageSync extends BatchHandler {

	@Override
	public Class getEntityClass() {
		return SpaceMessage.class;
	}

	@Override
	public void syncRemote(Object message) throws Exception {
		this.uploadMessage((SpaceMessage) message);
	}

	@Override
	public boolean shouldRetry(List messageList, int code, long timestamp) {
		return true;
	}

	@Override
	public void saveLocal(Object message) throws Exception {
		this.removeMessage((SpaceMessage) message);
	}


	@Override
	public void onComplete(Object o) throws Exception {

	}

	/**
	 * Called through saveLocal; the database row is deleted before any notification.
	 */
	public void removeMessage(SpaceMessage message) throws Exception {
		final SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();

		SpaceMessageProcessor3.getInstance().deleteMessage(message,database);

		int spaceType = ValueParser.parseInt((message.getSpace_type()));
		int type = ValueParser.parseInt((message.getMessage_type()));

		// Only space type 5 with message type 2005 passes the owner, as a single group id, to
		// handleMessageIds with false.
		if (spaceType == 5 && type == 2005) {
			Set<String> groupIds = new HashSet<String>();
			groupIds.add(message.getOwner());
			SpaceMessageProcessor3.getInstance().handleMessageIds(groupIds, false);
		}

		SpaceMessageProcessor3.getInstance().notifyMessageChanged(message);
		// Type 1603 additionally notifies the "_campus_space_photo" table.
		if (type == 1603) {
			SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_campus_space_photo");
		}
	}

	public void uploadMessage(SpaceMessage message) throws Exception {
		int status = message.getStatus();
		// Any status other than 0 returns without a request.
		if (status != 0) {
			return;
		}

		String fromId = LoochaSettings.getLoginUserId();
		String spaceMessageId = message.getId();

		if (StringUtils.isBlank(fromId) || StringUtils.isBlank(spaceMessageId)) {
			throw new IllegalArgumentException();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", fromId);
		params.put("message_id", spaceMessageId);

		StatusEntityPair statusEntityPair = buildRequest(message, params);

		int code = statusEntityPair.getCode();
		// A negative code means the request did not complete and is raised as a connection
		// failure; other codes except 200 and 409 raise ResponseCodeException.
		if (code < 0) {
			throw new ConnectException();
		}
		if (code == 200
				|| code == 409) {
			String entityString = HttpUtils.entityToString(statusEntityPair.getEntity());

			ServerResponse response = JsonSerializer.fromJsonSafe(entityString, ServerResponse.class);
			String r_status = response.getStatus();
			// Only status "0" counts as success; a 200 or 409 reply with another status still ends
			// in an exception.
			if (TextUtils.equals(r_status, "0")) {
				onUploaded(message, response);
			} else {
				onUploadFailed(message, response);
				EntityProcessor2.handleErrorStatus(response, code);
				throw new ServerResponseException(r_status);
			}
		} else {
			throw new ResponseCodeException(code);
		}
	}

	/**
	 * Chooses the endpoint by message type and adds extra parameters to the shared params map.
	 * Type "1707" adds the owner as group_id. Types "2004" and "2005" add enterprise_id and the
	 * owner as group_id and use the enterprise endpoint. Every other type uses the personal space
	 * endpoint with only user_id and message_id.
	 */
	protected StatusEntityPair buildRequest(SpaceMessage message, HashMap<String, String> params) throws Exception {
		StatusEntityPair statusEntityPair;
		if (String.valueOf(1707).equals(message.getMessage_type())) {
			params.put("group_id", message.getOwner());
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.CampusMyspaceMessageDelete, params);
		} else if (String.valueOf(2004).equals(message.getMessage_type()) || String.valueOf(2005).equals(message.getMessage_type())) {
			params.put("enterprise_id", message.getEnterprise_id());
			params.put("group_id", message.getOwner());
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.EnterpriseGroupSpaceMessageDelete, params);
		} else {
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.MyspaceMessageDelete, params);
		}
		return statusEntityPair;
	}

	/**
	 * Empty hook, called with the parsed response after a status "0" reply.
	 */
	public void onUploaded(SpaceMessage message, ServerResponse response) {
	}

	/**
	 * Empty hook, called before the error status is handled and the exception is thrown.
	 */
	public void onUploadFailed(SpaceMessage message, ServerResponse response) {
	}
}
