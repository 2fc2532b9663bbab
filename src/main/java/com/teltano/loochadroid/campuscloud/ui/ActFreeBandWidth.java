package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FreeBandWidthProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

import java.util.HashMap;

/**
 * The free bandwidth offer of a telecom user, opened by FreeBandWidthProcessor with the account as
 * "telecom": what it gives, and a button that applies for it.
 */
public class ActFreeBandWidth extends SecondaryPageActivity {

	private View bandwidthView;

	@Override
	protected View applyExitAnimation() {
		getTitleBar().setTitleText(R.string.free_bandwidth_title);
		return null;
	}

	@Override
	protected void showLoading() {
		if (bandwidthView == null) {
			bandwidthView = getLayoutInflater().inflate(R.layout.layout_campus_free_bandwidth, null);
			bandwidthView.findViewById(R.id.id_confirm_button).setOnClickListener(this);
		}
		addPageView(bandwidthView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_confirm_button) {
			new ApplyBandwidthTask().execute();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Applies for the free bandwidth of the signed-in user. An accepted application, or a server
	 * status saying it was applied before (90, 92, 444), is remembered under the key that
	 * FreeBandWidthProcessor.isAlreadyApplied reads. The server's text is shown when it sends one.
	 */
	public static class ApplyBandwidthTask extends AsyncTask<Void, Void, String> {

		private boolean applied;

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("user_id", LoochaSettings.getLoginUserId());
			try {
				ServerResponse response = FriendProcessor.getInstance().postRequest(headers, ApiEndpoint.TelecomCreate);
				applied = response != null;
				return response == null ? null : response.response;
			} catch (ServerResponseException e) {
				String status = e.getStatusMessage();
				applied = "90".equals(status) || "92".equals(status) || "444".equals(status);
				return e.getResponse() == null ? null : e.getResponse().response;
			} catch (Exception e) {
				e.printStackTrace();
				return BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later);
			}
		}

		@Override
		protected void onPostExecute(String message) {
			if (applied && !FreeBandWidthProcessor.isAlreadyApplied()) {
				AppHelper.setBooleanPref(BaseApplication.getInstance(), "key_freeband_already_applied", true);
			}
			if (!TextUtils.isEmpty(message)) {
				ToastHelper.showToast(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
			}
		}
	}
}
