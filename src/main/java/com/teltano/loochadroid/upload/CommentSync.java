/*
 * Deletes a space-message comment on the server and then removes it from the local database. The
 * batch callbacks route into two paths: syncRemote runs uploadComment for the network delete, and
 * saveLocal runs removeComment for the local delete and change notification. uploadComment turns a
 * failed transport, an unexpected HTTP code or an error body into an exception.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;

public class CommentSync extends BatchHandler {

	@Override
	public Class getEntityClass() {
		return Comment.class;
	}

	@Override
	public void syncRemote(Object message) throws Exception {
		this.uploadComment((Comment) message);
	}

	@Override
	public void saveLocal(Object message) throws Exception {
		this.removeComment((Comment) message);
	}


	@Override
	public void onComplete(Object o) throws Exception {

	}

	/**
	 * Deletes the comment row found by the related space-message id and the comment id, then sends
	 * a campus change notification with a null argument.
	 */
	public void removeComment(Comment comment) throws Exception {
		final SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		String spaceId = comment.relatedSpaceMessageId;
		String commentId = comment.getId();
		SpaceMessageProcessor3.getInstance().deleteSpaceComment(spaceId, commentId,database);
		SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
	}

	public void uploadComment(Comment comment) throws Exception {
		int status = comment.status;
		// Any status other than 0 skips the whole request without error, so no server call is made
		// for such comments.
		if (status != 0) {
			return;
		}

		String fromId = LoochaSettings.getLoginUserId();
		String commentId = comment.getId();
		String spaceMessageId = comment.relatedSpaceMessageId;

		// A blank message id or comment id throws instead of sending a request with an empty key.
		if (StringUtils.isBlank(spaceMessageId) || StringUtils.isBlank(commentId)) {
			throw new IllegalArgumentException();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", fromId);
		params.put("message_id", spaceMessageId);
		params.put("comment_id", commentId);

		StatusEntityPair statusEntityPair = null;
		// The endpoint depends on messageType. Types accepted by
		// SpaceMessageUploader.isPermanentError use the information endpoint. "2004" uses the
		// enterprise group endpoint and adds enterprise_id and group_id. Every other type uses the
		// personal space endpoint.
		if (SpaceMessageUploader.isPermanentError(comment.messageType)) {
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.InformationCommentDelete, params);
		} else if(
				String.valueOf(2004).equals(comment.messageType)){
			params.put("enterprise_id", comment.enterprise_id);
			params.put("group_id", comment.group_id);
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.EnterpriseGroupSpaceMessageCommentDelete, params);
		} else {
			statusEntityPair = HttpManager.executeSimple(ApiEndpoint.MyspaceCommentDelete, params);
		}
		int code = statusEntityPair.getCode();
		// A negative code is treated as a connection failure.
		if (code < 0) {
			throw new ConnectException();
		}

		// Codes 200 and 409 both carry a JSON body that checkResponse inspects. Any other code
		// throws ResponseCodeException.
		if (code == 200
				|| code == 409) {
			String entityString = HttpUtils.entityToString(statusEntityPair.getEntity());
			ServerResponse response = JsonSerializer.fromJsonSafe(entityString, ServerResponse.class);
			EntityProcessor2.checkResponse(response, code);

		} else {
			throw new ResponseCodeException(code);
		}
	}
}
