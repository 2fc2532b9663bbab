/*
 * Lets an admin delete one comment under a space message, after confirming in a dialog. execute
 * keeps the message from the intent in spaceMessage and shows the dialog; onConfirm reads that
 * field, sends the ids to the admin delete-comment endpoint asynchronously, and turns the reply
 * into a toast. On success, a comment on a topType 0 / subType 15 message is removed from the
 * local comment store, and any other comment leads to a scheduled credit update for its message
 * instead.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.HttpUtils.ResponseCallback;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.HashMap;

public class DeleteCommentAction extends ConfirmDialog {
	/**
	 * Filled by execute from the "cache_space_message" extra and read later by onConfirm and its
	 * callback; it stays null if execute found no extra, and onConfirm requires it to be set.
	 */
	private CacheSpaceMessage spaceMessage;
	@Override
	public void execute(final Intent intent,final Context context,final Object lastCommandResult) {
		// Without the extra, no dialog is shown and only a warning is logged.
		if (intent.hasExtra("cache_space_message")) {
			this.spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
			showConfirmDialog(context, R.string.admin_operations, R.string.sure_to_delete_space_comment, com.teltano.loochadroid.R.string.string_campus_confirm, R.string.string_campus_cancel);
		} else {
			AppLogger.warn(tag, "has no content");
		}
	}
	
	
	@Override
	protected void onConfirm() {
		// The acting user comes from the login settings, not from the message; the other ids
		// locate the comment under its message and space.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", LoochaSettings.getLoginUserId()); //admin
		map.put("other_user_id", spaceMessage.otherUserId); //欲被删人知ID
		map.put("space_owner_id", spaceMessage.spaceOwnerId);
		map.put("message_id", spaceMessage.messageId); 
		map.put("comment_id", spaceMessage.commentId); 
		// The form-field list is null here, unlike the message actions, which add a "flag" field.
		HttpUtils.executeAsync(CampusApiPaths.getAdminDeleteComment(), map, null,
						BaseServerResponse.class, new ResponseCallback<BaseServerResponse>() {
			@Override
			public void onResult(HttpResult<BaseServerResponse> result) {
		
				BaseApplication app = BaseApplication.getInstance();
				// HTTP 200 only means the server answered; the outcome is in the status string:
				// "1" failed, "2" owner mismatch, "448" not admin, "0" success. Any other status
				// shows no toast and only reaches the debug log.
				if (result.getHttpCode() == 200) {
					AppLogger.debug(tag, "status code: ", result.getStatusCode());
					if ("1".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.fail_to_delete_space_message, Toast.LENGTH_SHORT, 1);
					} else if ("2".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.msg_ownerid_mismatch, Toast.LENGTH_SHORT, 1);
					} else if ("448".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
					} else if ("0".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.operation_success, Toast.LENGTH_SHORT, 1);
						// Both fields are compared as strings, so topType "0" with subType "15"
						// takes this branch, while a value such as "00" would not match and would
						// fall to the credit update.
						if(String.valueOf(0).equals(spaceMessage.topType)
								&& String.valueOf(15).equals(spaceMessage.subType)){
							// The DAO receives a bare TopicComment that carries only the comment
							// id and the id of the message it belongs to.
							TopicComment topicComment = new TopicComment();
							topicComment.setId(spaceMessage.commentId);
							topicComment.relatedSpaceMessageId = spaceMessage.messageId;
							ProcessorRegistry.getProcessor(CommentDao.class).remove(topicComment);
						}else{
							SpaceMessageProcessor3.getInstance().scheduleCreditUpdate(spaceMessage.messageId, spaceMessage.commentId);
						}
					} 
				} else if (result.getHttpCode() == 403) {
					// A 403 gives the same "not an admin" toast as status 448.
					ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
				} else {
					// Any other HTTP code, including a failed request, shows the generic network
					// error toast.
					ToastHelper.showToast(app, com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
		});			
	}

}
