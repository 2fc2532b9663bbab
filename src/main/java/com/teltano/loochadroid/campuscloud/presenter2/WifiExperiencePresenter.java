/*
 * Runs a Wi-Fi trial flow keyed by qrcodeId, which is inherited from the superclass and falls back
 * to the locally saved QR code. startPolling runs ExperienceLoader once. Depending on its result,
 * the flow fails with a toast, opens the SMS client with the returned password, or succeeds. On
 * return from the SMS screen (request 1000), handler message 1 drives StatusLoader queries every
 * pollIntervalMs until status "0". Success opens ActOnlineTime and finishes the activity.
 * stopPolling2 clears pending messages and the status loader, and runs on destroy.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineTime;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.SelectablePresenter;
import com.teltano.loochadroid.campuscloud.view.StatusView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class WifiExperiencePresenter extends QrcodeLoginPresenter<StatusView> implements SelectablePresenter<StatusView>{

	/**
	 * Delay in milliseconds between status queries after a non-success result.
	 */
	private int pollIntervalMs = 5000;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the presenter; message 1 triggers one status query.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				queryStatus();
		};
	};

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// Falls back to the saved QR code only when the superclass left qrcodeId empty.
		if (TextUtils.isEmpty(qrcodeId))
			qrcodeId = CampusPreferences.loadLocalQrcode();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNetworkState();
	}

	@Override
	public void onDestroy() {
		stopPolling2();
		super.onDestroy();
	}

	private void updateNetworkState() {
		// Checks are ordered: a saved QR code gives 4 even when logged out, then not logged in
		// gives 1, then no bound mobile number gives 2, else 3.
		int code;
		if (!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode()))
			code = 4;
		else if (!LoochaSettings.isLoggedIn())
			code = 1;
		else if (!AppHelper.isMobileBound())
			code = 2;
		else
			code = 3;
		getView().showStatusCode(code);
	}

	public void startPolling() {
		// The progress message shown here is closed by dismissProgress in onExperienceResult.
		showMessageRes(R.string.sync_with_server);
		Bundle bundle = new Bundle();
		bundle.putString("qrcode_id", qrcodeId);
		// restartLoader replaces any in-flight experience request with one for the current
		// qrcodeId.
		restartLoader(R.id.id_query_experience_code, bundle, new ExperienceLoader(getContext(), this));

	}

	private void onExperienceResult(Loader<HttpResult<TelecomWifiRes>> loader, HttpResult<TelecomWifiRes> result) {
		// Top-level status "0" is split by the entity: a null entity fails, entity status "60018"
		// sends the SMS, and any other entity status counts as success. Status "60017" also counts
		// as success, each other listed code has its own toast, and unknown codes or a null result
		// show the failure toast.
		this.destroyLoader(loader.getId());
		dismissProgress();
		if (result != null) {
			if (TextUtils.equals(result.getStatusCode(), "0")) {
				if (result.getEntity() == null || TextUtils.equals(result.getEntity().statusCode, "60018")) {
					if (result.getEntity() != null) {
						// 调用短信客户端app
						sendSms(ServerSetting.getServerSetting().wifiExpPhoneNumber, result.getEntity().password);
					} else {
						ToastHelper.showToast(getContext(), R.string.str_experienced_fail, Toast.LENGTH_LONG);
					}
				} else {
					openOnlineTime();
					stopPolling2();
					// Finishing after the new activity starts leaves ActOnlineTime in front.
					getContext().finish();
				}
			} else if (TextUtils.equals(result.getStatusCode(), "60013")) {
				ToastHelper.showToast(getContext(), R.string.str_not_phone_user, Toast.LENGTH_LONG);
			} else if (TextUtils.equals(result.getStatusCode(), "60006")) {
				ToastHelper.showToast(getContext(), R.string.str_error_qrcode, Toast.LENGTH_LONG);
			} else if (TextUtils.equals(result.getStatusCode(), "60017")) {
				openOnlineTime();
				stopPolling2();
				getContext().finish();
			} else if (TextUtils.equals(result.getStatusCode(), "60019")) {
				ToastHelper.showToast(getContext(), R.string.str_already_experienced, Toast.LENGTH_LONG);
			} else if (TextUtils.equals(result.getStatusCode(), "60014")) {
				ToastHelper.showToast(getContext(), R.string.str_number_bigger_then_max, Toast.LENGTH_LONG);
			} else if (TextUtils.equals(result.getStatusCode(), "60015")) {
				ToastHelper.showToast(getContext(), R.string.str_server_busy_pls_retry, Toast.LENGTH_LONG);
			} else {
				ToastHelper.showToast(getContext(), R.string.str_experienced_fail, Toast.LENGTH_LONG);
			}
		} else {
			ToastHelper.showToast(getContext(), R.string.str_experienced_fail, Toast.LENGTH_LONG);
		}
	}
	
	private void sendSms(String phoneNumber, String pwd) {
		// Opens the SMS composer addressed to the configured number, with the password as the
		// body. Request code 1000 is what onActivityResult waits for.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", pwd);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		getContext().startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Polling starts on any result code from the SMS screen, whether or not a message was
		// sent.
		if (requestCode == 1000)
			startPolling2();
	}

	private void startPolling2() {
		// Clears pending messages first so at most one chain of message 1 is queued at a time.
		stopPolling2();
		handler.sendMessage(handler.obtainMessage(1));

	}

	private void stopPolling2() {
		handler.removeMessages(1);
		destroyLoader(R.id.id_query_experience_status);
	}

	private void queryStatus() {
		Bundle bundle = new Bundle();
		bundle.putString("qrcode_id", qrcodeId);
		restartLoader(R.id.id_query_experience_status, bundle, new StatusLoader(getContext(), this));
	}

	private void onStatusResult(Loader<HttpResult<TelecomWifiRes>> loader, HttpResult<TelecomWifiRes> result) {
		// Only status "0" ends polling. A null or any other result schedules the next query after
		// pollIntervalMs, so the loop runs until success or stopPolling2.
		this.destroyLoader(loader.getId());
		if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
			openOnlineTime();
			stopPolling2();
			getContext().finish();
		} else {
			handler.sendMessageDelayed(handler.obtainMessage(1), pollIntervalMs);
		}
	}

	/* implement super class methods */
	@Override
	public void onLoadFinished2(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result, Object data) {
		// Refreshes the status code once the superclass has handled this result.
		super.onLoadFinished2(loader, result, data);
		updateNetworkState();
	}
	
	@Override
	public void onLoadFinished3(Loader loader, HttpResult result, Object data) {
		// After the superclass handles the result, requestQrcode is called again with the
		// superclass's qrcodeContent.
		super.onLoadFinished3(loader, result, data);
		requestQrcode(qrcodeContent);
	}
	
	/* end of implement super class methods*/
	private void openOnlineTime() {
		// Passes qrcodeId to the next screen and stops polling before starting it, so no further
		// status query fires.
		Intent intent = new Intent(getContext(), ActOnlineTime.class);
		intent.putExtra("qrcode_id", qrcodeId);
		stopPolling2();
		getContext().startActivity(intent);
	}

	static class StatusLoader extends NetworkDataLoader {

		/**
		 * An empty qrcode_id returns null without calling fetchWifiDetail, which onStatusResult
		 * treats as not yet ready.
		 */
		public TelecomWifiRes fetchStatus() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle bundle = this.getArgs();
			String id = bundle.getString("qrcode_id");
			TelecomWifiRes response = null;
			if (!TextUtils.isEmpty(id))
				response = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchWifiDetail(id);
			return response;
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchStatus();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult) data);
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			// The superclass handles the result before the presenter reacts to it.
			super.handleResult(loader, result);
			((WifiExperiencePresenter) getPresenter()).onStatusResult(loader, result);
		}

		public StatusLoader(Context context, WifiExperiencePresenter presenter) {
			super(context, presenter);
		}

	}

	static class ExperienceLoader extends NetworkDataLoader {

		/**
		 * Unlike StatusLoader, this passes qrcode_id to fetchWifi even when it is empty.
		 */
		public TelecomWifiRes fetchExperience() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle bundle = this.getArgs();
			String id = bundle.getString("qrcode_id");
			TelecomWifiDao processor = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class);
			TelecomWifiRes response = processor.fetchWifi(id);
			return response;
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchExperience();
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			((WifiExperiencePresenter) getPresenter()).onExperienceResult(loader, result);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult) data);
		}

		public ExperienceLoader(Context context, WifiExperiencePresenter presenter) {
			super(context, presenter);
		}

	}

}
