/*
 * Lets an admin bar a user from posting for a number of hours, or in mode 1 call the delete-device
 * endpoint instead. execute inflates a layout with a title and an hour field and shows it in a
 * CustomDialog whose confirm button calls onConfirm. onConfirm reads the hours from the same
 * dialogView, converts them to milliseconds and sends them as the "time" form field. dialogView
 * and spaceMessage are shared state that execute sets and onConfirm reads.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.HttpUtils.ResponseCallback;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForbidAction extends ConfirmDialog {
	
	private CacheSpaceMessage spaceMessage;
	/**
	 * Kept after execute so onConfirm can read the hour field from the same dialog; each execute
	 * call replaces it with a new view.
	 */
	private View dialogView;
	/**
	 * 1 selects the device title and the delete-device endpoint; any other value keeps the user
	 * title and the disallow-post endpoint.
	 */
	private int mode = 0;
	
	public ForbidAction(int mode) {
		this.mode = mode;
	}
	
	@Override
	public void execute(Intent intent,Context context,Object lastCommandResult) {
		if (intent.hasExtra("cache_space_message")) {
			
			this.spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
			dialogView = LayoutInflater.from(context).inflate(R.layout.layout_disallow_user_to_post_dlg, null);
			TextView title = (TextView)dialogView.findViewById(R.id.id_title);
			// The user title is always set first, and mode 1 then overwrites it.
			title.setText(BaseApplication.getInstance().getString(R.string.sure_to_disallow_user_to_post));
			if (mode == 1) {
				title.setText(BaseApplication.getInstance().getString(R.string.sure_to_disallow_device_to_post));
			}
			// A CustomDialog is built here instead of calling showConfirmDialog because the
			// content is the inflated view with its input field.
			new CustomDialog.Builder(context).setTitle(R.string.admin_operations)
												.setContentView2(dialogView)
												.setPositiveButton(com.teltano.loochadroid.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														onConfirm();
													}
												})
												.setNegativeButton(R.string.string_campus_cancel, null)
												.create().show();
			
		} else {
			AppLogger.warn(tag, "has no content");
		}
	}
	@Override
	protected void onConfirm() {
		final BaseApplication app = BaseApplication.getInstance();
		EditText hourInput = (EditText)(dialogView.findViewById(R.id.id_campus_disallow_time_edit));
		// The text is trimmed, so " 3 " parses as 3; an empty field fails parsing below.
		String input = hourInput.getEditableText().toString().trim();
		try {
			// 24 hours gives 24 × 60 × 60 × 1000 = 86,400,000 ms. Writing 60L makes the product a
			// long, so a value like 1000 hours (3,600,000,000 ms) does not overflow int. Text such
			// as "1.5", "abc" or a number beyond int range throws NumberFormatException.
			long disallowPostTime = Integer.parseInt(input) * 60L * 60 * 1000;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", LoochaSettings.getLoginUserId()); //admin
			map.put("other_user_id", spaceMessage.otherUserId);
			List<FormField> formFieldList = new ArrayList<FormField>();
			FormField xmlType = new StringFormField();
			xmlType.setName("time"); //禁言选定的时间（毫秒）
			xmlType.setBody(Long.toString(disallowPostTime));
			formFieldList.add(xmlType);
			ApiEndpoint endpoint = CampusApiPaths.getAdminDisallowPost();
			// Mode 1 only swaps the endpoint; it sends the same parameters and the same time
			// field.
			if (mode == 1) {
				endpoint = CampusApiPaths.getAdminDeleteDevice();
			}
			HttpUtils.executeAsync(endpoint, map, formFieldList,
							BaseServerResponse.class, new ResponseCallback<BaseServerResponse>() {
								@Override
								public void onResult(HttpResult<BaseServerResponse> result) {
									// Status "1" failed, "449" already barred, "448" not admin,
									// "0" success; other statuses only reach the debug log.
									if (result.getHttpCode() == 200) {
										AppLogger.debug(tag, "status code: ", result.getStatusCode());
										if ("1".equals(result.getStatusCode())) {
											ToastHelper.showToast(app, R.string.fail_to_disallow_user_to_post, Toast.LENGTH_SHORT, 1);
										} else if ("449".equals(result.getStatusCode())) {
											ToastHelper.showToast(app, R.string.user_post_is_already_disallowed, Toast.LENGTH_SHORT, 1);
										} else if ("448".equals(result.getStatusCode())) {
											ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
										}else if ("0".equals(result.getStatusCode())) {
											ToastHelper.showToast(app, R.string.operation_success, Toast.LENGTH_SHORT, 1);
										}
									} else if (result.getHttpCode() == 403) {
										// HTTP 403 is shown as "not an admin", like status 448.
										ToastHelper.showToast(app, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
									} else {
										ToastHelper.showToast(app, com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
									}
								}
							});
		} catch (NumberFormatException e) {
			ToastHelper.showToast(app, R.string.pls_input_number, Toast.LENGTH_SHORT, 1);
		}
	}
	
}
