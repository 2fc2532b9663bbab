/*
 * Counts down the free online time left for a QR code and lets the user end the session early.
 * onFirstStart passes the intent's "qrcode_id" to OnlineTimeLoader, whose result reaches
 * onTimeLoaded and then startCountdown. A background CountdownThread posts a tick each second to
 * timerHandler, which lowers remainingMillis and shows the formatted time until it reaches zero.
 * refresh runs a QrCodeDeleteLoader instead, and its completion stops the countdown and closes the
 * activity. The running flag and countdownThread are shared by startCountdown, the thread and
 * stopCountdown.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.presenter.PhotoListView;
import com.teltano.loochadroid.campuscloud.task.QrCodeDeleteLoader;
import com.teltano.loochadroid.campuscloud.view.TextStateView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class OnlineTimePresenter extends LoaderPresenter<TextStateView> implements LoaderResultPresenter<TextStateView>,
		PhotoListView<TextStateView> {
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * presenter; ticks sent from the countdown thread are handled there, where the view is
	 * updated.
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Each tick subtracts one second: 90,000 ms left becomes 89,000 and shows
					// "00:01:29", while reaching zero or below stops the countdown and shows the
					// finished text with the flag true.
					remainingMillis -= 1000;
					if (remainingMillis <= 0) {//结束了
						stopCountdown();
						getView().showTextState(getContext().getString(R.string.str_free_online_finish), true);
					} else {
						String text = formatTime(remainingMillis);
						getView().showTextState(text, false);
					}
					break;
			}

		}

	};

	/**
	 * Read by CountdownThread after each sleep; stopCountdown clears it so the loop ends.
	 */
	private boolean running = true;
	private long remainingMillis;
	private Thread countdownThread;

	public class CountdownThread extends Thread {
		@Override
		public void run() {
			// A do-while, so at least one tick is sent; stopCountdown's interrupt wakes the sleep,
			// the exception is caught, and the loop then exits because running is false.
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 1;
					timerHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (running);
		}
	}

	private String qrcodeId;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		qrcodeId = getContext().getIntent().getStringExtra("qrcode_id");
		Bundle args = new Bundle();
		args.putString("qrcode_id", qrcodeId);
		restartLoader(R.id.id_online_time, args, new OnlineTimeLoader(getContext(), this));
	}

	/**
	 * Any null result or status code other than "0" falls back to 30 minutes (30*60*1000 =
	 * 1,800,000 ms), whose first tick shows "00:29:59".
	 */
	private void onTimeLoaded(Loader<HttpResult<String>> loader, HttpResult<String> result) {
		destroyLoader(loader.getId());
		if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
			startCountdown(result.getEntity());
		} else {
			startCountdown(String.valueOf(30 * 60 * 1000));
		}
	}

	private static class OnlineTimeLoader extends NetworkDataLoader {

		public OnlineTimeLoader(Context context, OnlineTimePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return queryOnlineTime();
		}

		/**
		 * Returns the time string from the wifi detail for the QR code token, or null when no
		 * detail comes back; startCountdown turns a null or empty string into the 30-minute
		 * default.
		 */
		public String queryOnlineTime() throws ConnectException, ResponseCodeException, ServerResponseException {
			String token = getArgs().getString("qrcode_id");
			TelecomWifiRes telecomWifiRes = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchWifiDetail(token);
			String time = null;
			if (telecomWifiRes != null) {
				time = telecomWifiRes.time;
			}
			return time;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult) data);
		}

		@Override
		public void handleResult(Loader loader, HttpResult httpResult) {
			super.handleResult(loader, httpResult);
			((OnlineTimePresenter) getPresenter()).onTimeLoaded(loader, httpResult);
		}
	}

	public void startCountdown(String time) {
		// A null or empty time falls back to 1,800,000 ms; a non-numeric string makes
		// Long.parseLong throw NumberFormatException.
		remainingMillis = Long.parseLong(TextUtils.isEmpty(time) ? String.valueOf(30 * 60 * 1000) : time);
		if (remainingMillis <= 0) {
			stopCountdown();// 计时已经结束
			getView().showTextState(getContext().getString(R.string.str_free_online_finish), true);
		} else {
			countdownThread = new CountdownThread();
			countdownThread.start();
		}
	}

	@Override
	public void onDestroy() {
		stopCountdown();
		super.onDestroy();
	}

	private void stopCountdown() {
		// Removing queued ticks keeps any already-sent message from updating the view after
		// stopping.
		timerHandler.removeMessages(1);
		running = false;
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
	}

	/**
	 * Splits millis into zero-padded h:mm:ss: 3,725,000 ms gives 3725 s, then 62 min 5 s, then 1 h
	 * 2 min, so "01:02:05"; leftover milliseconds are dropped by integer division.
	 */
	private static String formatTime(Long millis) {
		int hour = 0;
		int second = millis.intValue() / 1000;
		int min;
		if (second >= 60) {
			min = second / 60;
			second %= 60;
		} else {
			min = 0;
		}
		if (min >= 60) {
			hour = min / 60;
			min %= 60;
		}
		return onResult(hour) + ":" + onResult(min) + ":" + onResult(second);
	}

	/**
	 * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private static String onResult(int time) {
		return time < 10 ? "0" + time : "" + time;
	}

	@Override
	public void refresh() {
		Bundle args = new Bundle();
		args.putString("qrcode_id", qrcodeId);
		showMessageRes(R.string.sync_with_server);
		restartLoader(R.id.id_off_line, args, new QrCodeDeleteLoader(getContext(), this));
	}

	@Override
	public void onLoadFinished3(Loader loader, HttpResult data, Object userData) {
		destroyLoader(loader.getId());
		dismissProgress();
		if (data == null || !TextUtils.equals(data.getStatusCode(), "0")) {
			ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_LONG);
		} else {
			ToastHelper.showToast(getContext(), R.string.str_success_disable_online, Toast.LENGTH_LONG);
		}
		stopCountdown();
		((Activity) getView()).finish();
	}
}
