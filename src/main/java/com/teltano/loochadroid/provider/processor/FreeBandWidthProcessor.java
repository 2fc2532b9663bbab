/*
 * Checks in the background whether the logged-in user can claim a free-bandwidth offer and, on
 * success, opens ActFreeBandWidth with the telecom info the server returned. applyFreeBand starts
 * an ApplyTask. Its doInBackground stores the server result in the shared telecomInfo field and
 * returns a status code, and onPostExecute acts on that code on the caller's side. Some server
 * codes set a stored preference flag that isAlreadyApplied reads, so every later run stops early
 * with -4 and makes no request.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Intent;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.ActFreeBandWidth;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.TelecomInfo;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PhoneUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreeBandWidthProcessor {
	/**
	 * When true, the telecom-carrier check is skipped and onPostExecute logs the result code;
	 * nothing here sets it to anything but false.
	 */
	private boolean verbose = false;
	private ApplyTask applyTask;
	private TelecomInfo telecomInfo;

	private class ApplyTask extends BaseAsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Local codes: -4 means already applied, -2 means the user is not on the telecom
			// carrier, -1 means no usable answer; 0 means telecomInfo was filled.
			int result;
			if (isAlreadyApplied()) {
				result = -4;
			} else if (!verbose && !PhoneUtils.isCurrentUserTelecom()) {
				result = -2;
			} else {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("user_id", LoochaSettings.getLoginUserId());
				List<FormField> requestEntities = new ArrayList<FormField>();
				try {
					// The request goes through the shared FriendProcessor instance with only
					// user_id as a parameter and an empty form-field list.
					ServerResponseCampusUser resp = FriendProcessor.getInstance().requestWithParams(params2,
							ApiEndpoint.TelecomQuery, requestEntities, ServerResponseCampusUser.class);
					if (resp != null && resp.telecomInfo != null) {
						telecomInfo = resp.telecomInfo;
						return 0;
					}
				} catch (Exception e) {
					if (e instanceof ServerResponseException) {
						ServerResponseException responseException = (ServerResponseException) e;
						// Fallback when the server's code is not an integer; a code of "92" is
						// returned as 92 and then handled in onPostExecute.
						int code = -10000;
						try {
							code = Integer.valueOf(responseException.getCode());
						} catch (Exception e2) {
						}
						return code;
					}
				}
				// Reached when the response or its telecomInfo is null, or when an exception other
				// than ServerResponseException was thrown.
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (verbose) {
				AppLogger.debug("FreeBandWidthProcessor", new Object[] { result.toString() });
			}
			try {
				if (result == 0) {
					if (telecomInfo != null) {
						Intent i = new Intent();
						i.setClass(BaseApplication.getInstance(), ActFreeBandWidth.class);
						i.putExtra("telecom", telecomInfo);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BaseApplication.getInstance().startActivity(i);
					}
				} else if (result == 90 || result == 92 || result == 444) {
					AppHelper.setBooleanPref(BaseApplication.getInstance(), "key_freeband_already_applied",
							true);
				} else if (result == 91) {
				} else if (result == 93) {
				}
			} catch (Exception e) {
			}
		}
	};

	public void applyFreeBand() {
		// A new task is created only when none exists or the last one has finished, so repeated
		// calls while a request is running are ignored.
		if (applyTask == null || applyTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			applyTask = new ApplyTask();
			applyTask.execute(2, new Void[0]);
		}
	}

	public static boolean isAlreadyApplied() {
		return AppHelper.getBooleanPref(BaseApplication.getInstance(), "key_freeband_already_applied");
	}
}
