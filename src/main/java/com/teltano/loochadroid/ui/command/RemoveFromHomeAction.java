/*
 * Lets an admin take a space message off the home feed, after confirming in a dialog. execute
 * stores the message and shows the dialog; onConfirm sends the same ids as DeleteSpaceAction to
 * the same admin delete-message endpoint, but with form field flag "1". On status "0" it schedules
 * the same local message deletion as DeleteSpaceAction, so the message also leaves local storage,
 * not just the home list.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.HttpUtils.ResponseCallback;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveFromHomeAction extends ConfirmDialog {
	
	/**
	 * Set by execute from the intent; onConfirm needs it to be non-null.
	 */
	private CacheSpaceMessage spaceMessage;
	@Override
	public void execute(Intent intent,Context context,Object lastCommandResult) {
		if (intent.hasExtra("cache_space_message")) {	
			this.spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
			showConfirmDialog(context, R.string.admin_operations, R.string.sure_to_remove_space_from_home, com.teltano.loochadroid.R.string.string_campus_confirm, R.string.string_campus_cancel);
		} else {
			// With no extra, nothing is shown or sent.
			AppLogger.warn(tag, "has no content");
		}
	}
	
	
	@Override
	protected void onConfirm() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The acting admin is the logged-in user; the message is identified by its poster, its
		// space owner and its own id.
		map.put("user_id", LoochaSettings.getLoginUserId()); //admin
		map.put("other_user_id", spaceMessage.otherUserId); //发布人ID
		map.put("space_owner_id", spaceMessage.spaceOwnerId);
		map.put("message_id", spaceMessage.messageId);

		// Flag "1" is all that tells this request apart from DeleteSpaceAction's flag "0" on the
		// same endpoint.
		List<FormField> formFieldList = new ArrayList<FormField>();
		FormField xmlType = new StringFormField();
		xmlType.setName("flag");
		xmlType.setBody("1");
		formFieldList.add(xmlType);

		HttpUtils.executeAsync(CampusApiPaths.getAdminDeleteMessage(), map, formFieldList,
						BaseServerResponse.class, new ResponseCallback<BaseServerResponse>() {
			@Override
			public void onResult(HttpResult<BaseServerResponse> result) {

				BaseApplication app = BaseApplication.getInstance();
				// Status "1" failed, "2" owner mismatch, "448" not admin, "0" success; other
				// statuses show no toast.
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
						// The local removal happens only after a status "0" reply, so a failed
						// request leaves local data unchanged.
						SpaceMessageProcessor3.getInstance().scheduleMessageDelete(spaceMessage.messageId);
					} 
				} else if (result.getHttpCode() == 403) {
					// HTTP 403 gets the "not an admin" toast, like status 448.
					ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
				} else {
					// Any other HTTP code shows the generic network error toast.
					ToastHelper.showToast(app, com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
		});			
	}
	
}
