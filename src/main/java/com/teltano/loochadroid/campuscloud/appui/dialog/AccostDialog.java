/*
 * Subclass of LbsDialog that keeps the base confirm/cancel dialog, progress spinner and callback
 * flow, but changes two things: the message text, and the work done when the user confirms. On
 * confirm it saves a sync record in the background instead of sending the location request. The
 * result code is reported through the same LbsCallback.onResult, tagged with dialog type 1, so a
 * callback shared with the base dialog (type 0) can tell the two apart.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;

import java.net.ConnectException;

/**
 * 打开搭讪的对话框
 * 
 */
public class AccostDialog extends LbsDialog {
	private static final String TAG = AccostDialog.class.getSimpleName();

	public AccostDialog(Context _context, LbsCallback _callback) {
		super(_context, _callback);
	}

	public AccostDialog(Context _context, LbsCallback _callback, Object _arg) {
		super(_context, _callback, _arg);
	}

	@Override
	protected void buildDialog() {
		super.buildDialog();
		// Runs from the base constructor through this override, after super.buildDialog has
		// already created the dialog. Only the body text is replaced; the buttons, back-key
		// handling and outside-touch setting come from the base.
		dialog.setContentTextResource(R.string.your_current_accost_is_closed_need_open);
	}

	@Override
	protected void startTask() {
		AccostTask task = new AccostTask();
		task.execute();
	}

	class AccostTask extends AsyncTask<Boolean, Void, Integer> {
		@Override
		protected Integer doInBackground(Boolean... params) {
			return sendAccost(params);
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
		 * Returns 0 on success, -1 when the connection fails, and -2 for either kind of server
		 * error. The varargs are ignored; record id "0" is saved with type 2 and value 1.
		 */
		protected Integer sendAccost(Boolean... params) {
			Integer resultCode = 0;
			int type = 2;
			int set = 1;
			try {
				ProcessorRegistry.getProcessor(SyncEntityProcessor.class).saveRecord("0", String.valueOf(type), set);
			} catch (ConnectException e) {
				e.printStackTrace();
				resultCode = -1;
			} catch (ServerResponseException e) {
				e.printStackTrace();
				resultCode = -2;
			} catch (ResponseCodeException e) {
				e.printStackTrace();
				resultCode = -2;
			}
			return resultCode;
		}

		/**
		 * Runs on the UI thread from onPostExecute. The callback is held weakly, so if it has been
		 * collected the result is dropped after the spinner closes.
		 */
		protected void handleResult(Integer resultCode) {
			getProgressDialog().dismiss();
			if ((callbackRef != null) && (callbackRef.get() != null)) {
				callbackRef.get().onResult(getDialogType(), resultCode, callbackArg);
			}
		}
	}

	@Override
	public void showDialog() {
		this.dialog.show();
	}

	@Override
	protected int getDialogType() {
		// Distinguishes this dialog from the base LbsDialog (0) in onResult and onCancel2.
		return 1;
	}
}
