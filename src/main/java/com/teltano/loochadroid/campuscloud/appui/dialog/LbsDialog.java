/*
 * Shows a modal confirmation asking the user to turn location visibility back on. Confirm starts
 * an AsyncTask that posts to the server; cancel reports onCancel2. A progress dialog is shown
 * while the request runs and dismissed when it completes. The result code (0, -1 or -2) goes to
 * LbsCallback.onResult together with the dialog type and the caller's argument. Subclasses reuse
 * this flow by overriding buildDialog, startTask and getDialogType; because buildDialog runs
 * inside the constructor, those overrides run before any subclass constructor body.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.UserNearbyProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 打开LBS隐身地图的对话框
 * 
 */
public class LbsDialog {
	private static final String TAG = LbsDialog.class.getSimpleName();
	private CustomProgressDialog progressDialog;
	private Context context;
	protected CustomDialog dialog;
	/**
	 * Weak so that a pending dialog or task does not keep the callback (often an activity) alive.
	 * Every use checks get() for null first.
	 */
	protected WeakReference<LbsCallback> callbackRef;
	/**
	 * Stays null with the two-argument constructor; it is passed back unchanged in onResult.
	 */
	protected Object callbackArg;

	public LbsDialog(Context _context, LbsCallback _callback) {
		this.context = _context;
		this.callbackRef = new WeakReference<LbsCallback>(_callback);
		// Must come after context and callbackRef are set, because the dialog's buttons and
		// strings use them.
		buildDialog();
	}

	public LbsDialog(Context _context, LbsCallback _callback, Object _arg) {
		this.context = _context;
		this.callbackRef = new WeakReference<LbsCallback>(_callback);
		this.callbackArg = _arg;
		buildDialog();
	}

	protected void buildDialog() {
		dialog = new CustomDialog.Builder(context)
				.setTitleRes(R.string.alert_title)
				.setMessageRes(R.string.your_current_lbs_is_closed_need_open)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						startTask();
					}
				}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancelling reports only the dialog type; no request is made.
						if ((callbackRef != null) && (callbackRef.get() != null)) {
							callbackRef.get().onCancel2(getDialogType());
						}
					}
				}).create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		dialog.setCanceledOnTouchOutside(false);
	}

	protected void startTask() {
		LbsToggleTask task = new LbsToggleTask();
		task.execute();
	}

	/**
	 * preform http->hide or open GPS location
	 */
	class LbsToggleTask extends AsyncTask<Boolean, Void, Integer> {
		@Override
		protected Integer doInBackground(Boolean... params) {
			return toggleLocation(params);
		}

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		/**
		 * Sends the logged-in user id as a request parameter and one form field, disabled = "0".
		 * The return codes are 0 on success, otherwise as mapped in the catch block.
		 */
		protected Integer toggleLocation(Boolean... params) {
			Integer resultCode = 0;
			if (params.length < 0)
				return -1;

			HashMap<String, String> parMap = new HashMap<String, String>();
			parMap.put("user_id", LoochaSettings.getLoginUserId());

			List<FormField> contentValues = new ArrayList<FormField>(1);
			StringFormField field = new StringFormField();
			field.setName("disabled");
			field.setBody("0");
			contentValues.add(field);

			// send request data to server
			try {
				UserNearbyProcessor.getInstance().postJson(parMap, ApiEndpoint.TracUpdate, null, contentValues,
						BaseServerResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
				// A non-server failure such as a network error yields -1, as does error code
				// "-1"; any other server code maps to -2.
				if (!(e instanceof ServerResponseException)) {
					resultCode = -1;
				} else if (((ServerResponseException) e).getStatusMessage().equals("-1")) {
					resultCode = -1;
				} else {
					resultCode = -2;
				}
			}
			// Logged on the background thread before the code is handed to onPostExecute.
			AppLogger.debug(TAG, "HideOrOpenGpsLocationAsyncTask - result code: ", resultCode);
			return resultCode;
		}

		/**
		 * Runs on the UI thread; the spinner is dismissed before the callback so the callback may
		 * show its own UI.
		 */
		protected void handleResult(Integer resultCode) {
			getProgressDialog().dismiss();
			if ((callbackRef != null) && (callbackRef.get() != null)) {
				callbackRef.get().onResult(getDialogType(), resultCode, callbackArg);
			}
		}
	}

	public interface LbsCallback {
		public void onResult(int dialogType, int retCode, Object callbackArg);

		public void onCancel2(int dialogType);
	}

	public void showDialog() {
		this.dialog.show();
	}

	/**
	 * Created lazily on first use and reused by every later task run. It is only reached from
	 * onPreExecute and onPostExecute, so it is built and shown on the UI thread.
	 */
	protected CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(this.context.getString(R.string.str_campus_handling));
		}
		return progressDialog;
	}

	protected int getDialogType() {
		// Base type 0; subclasses return their own value so callbacks can tell the dialogs apart.
		return 0;
	}
}
