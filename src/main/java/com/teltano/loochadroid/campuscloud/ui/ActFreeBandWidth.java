/*
 * The page only shows the offer and an OK button. A click starts the static ApplyBandwidthTask and
 * closes the page at once. The task needs no activity: it builds the request from the stored login
 * user id and shows its toasts and stores its flag through the application context, so it finishes
 * even after the page is gone.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FreeBandWidthProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offers a telecom user the free campus bandwidth; FreeBandWidthProcessor opens it once the
 * server holds the user's telecom info. Its button applies through ApplyBandwidthTask, which the
 * web pages also start.
 */
@ActivityConfig(needLogin = true)
public class ActFreeBandWidth extends SecondaryPageActivity {

	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(R.string.free_bandwidth_title);
		return null;
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_campus_free_bandwidth, null);
		addPageView(view);
		setButtons(view.findViewById(R.id.id_ok));
	}

	@Override
	protected boolean handleViewClick(int resId, Object object) {
		if (resId == R.id.id_ok) {
			// Started before finish, and it holds no reference to this activity, so closing the
			// page does not cut the request short.
			new ApplyBandwidthTask().execute();
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Applies for the free bandwidth of the signed-in user. Success is remembered, so the offer is
	 * not made again; any failure is reported.
	 */
	public static class ApplyBandwidthTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> headers = new HashMap<String, String>();
			// The user is named only in this header; the form body is an empty list.
			headers.put("user_id", LoochaSettings.getLoginUserId());
			try {
				FriendProcessor.getInstance().postRequestWithParams(headers, ApiEndpoint.TelecomCreate, new ArrayList<FormField>());
				return 0;
			} catch (ServerResponseException e) {
				// A server error gives its own code, and any other failure gives -1; both count as
				// failure in onPostExecute.
				return e.getCode();
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only 0 counts as success. A server code such as 403 and a network failure give the
			// same error toast, and the flag is not stored.
			if (result == 0) {
				// Marks the offer as taken under "key_freeband_already_applied".
				AppHelper.setBooleanPref(BaseApplication.getInstance(), "key_freeband_already_applied", true);
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.confirm_success, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_failed, Toast.LENGTH_SHORT);
			}
		}
	}
}
