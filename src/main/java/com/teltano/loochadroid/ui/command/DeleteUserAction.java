/*
 * Lets an admin delete another user's account, after confirming in a dialog. execute takes the
 * space message from the intent, but only its otherUserId is used later; onConfirm sends that id
 * with the logged-in admin's id to the delete-account endpoint. The reply only picks a toast, and
 * no local data is touched, even on success.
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
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.HashMap;

public class DeleteUserAction extends ConfirmDialog {
	/**
	 * Set by execute; onConfirm reads otherUserId from it, so execute must have found the extra
	 * first.
	 */
	private CacheSpaceMessage spaceMessage;
	@Override
	public void execute(Intent intent,Context context,Object lastCommandResult) {
		if (intent.hasExtra("cache_space_message")) {
			this.spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
			showConfirmDialog(context, R.string.admin_operations, R.string.sure_to_delete_user_account, com.teltano.loochadroid.R.string.string_campus_confirm, R.string.string_campus_cancel);
		} else {
			AppLogger.warn(tag, "has no content");
		}
	}
	@Override
	protected void onConfirm() {
		// Only the two user ids are sent; no space or message ids are needed to remove an account.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", LoochaSettings.getLoginUserId()); //admin
		map.put("other_user_id", spaceMessage.otherUserId); //欲删人ID
		HttpUtils.executeAsync(CampusApiPaths.getAdminDeleteUserAccount(), map, null, BaseServerResponse.class, new ResponseCallback<BaseServerResponse>() {
			@Override
			public void onResult(HttpResult<BaseServerResponse> result) {
				BaseApplication app = BaseApplication.getInstance();
				// Status "1" failed, "450" user missing or already deleted, "448" not admin, "0"
				// success; other statuses show nothing.
				if (result.getHttpCode() == 200) {
					AppLogger.debug(tag, "status code: ", result.getStatusCode());
					if ("1".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.fail_to_delete_user_account, Toast.LENGTH_SHORT, 1);
					} else if ("450".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.user_not_exist_or_deleted, Toast.LENGTH_SHORT, 1);
					} else if ("448".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
					} else if ("0".equals(result.getStatusCode())) {
						ToastHelper.showToast(app, R.string.operation_success, Toast.LENGTH_SHORT, 1);
					} 
				} else if (result.getHttpCode() == 403) {
					// HTTP 403 gives the same toast as status 448.
					ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
				} else {
					// Any other HTTP code, such as a failed connection, shows the network error
					// toast.
					ToastHelper.showToast(app, com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
}
