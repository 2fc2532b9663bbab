/*
 * Opens the school-info screen for a peer. It first runs a background check of whether that peer's
 * school info can be fetched, unless a result for the peer is already cached. While the check
 * runs, a progress dialog is shown, and when the check finishes with the dialog still open the
 * screen is launched. If the check failed or no result is cached, the screen opens on tab index 1.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.space.SchoolInfoProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SchoolInfoLauncher {

	/**
	 * Holds at most one peer: onPostExecute clears it before putting the newest result.
	 */
	private static Map<String, Boolean> resultCache = new HashMap<String, Boolean>();

	public static class ResultCheckTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Boolean> {

		private String peerId;
		private boolean backFlag;
		private WeakReference<Context> contextRef;
		private CustomProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false for a blank peer ID or an exception; otherwise it ends as whether
			// fetchSchoolInfo returned a non-null value.
			Boolean result = false;
			try {
				if (!StringUtils.isBlank(peerId)) {
					result = SchoolInfoProcessor.getInstance().isSchoolCached(peerId) ? true : result;
					result = SchoolInfoProcessor.getInstance().fetchSchoolInfo(peerId) != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result is cached even if the dialog was closed; the screen is then not launched
			// now, but the next openWithCheck for this peer launches it at once.
			resultCache.clear();
			resultCache.put(peerId, result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// The context is held weakly so the task does not keep it alive; if it is gone,
				// nothing is launched.
				if (contextRef != null && contextRef.get() != null) {
					launchSchoolInfo(peerId, backFlag, contextRef.get());
				}
			}
		}

		private ResultCheckTask(String peerId, boolean backFlag, Context context) {
			super();
			this.peerId = peerId;
			this.backFlag = backFlag;
			contextRef = new WeakReference<Context>(context);
		}

		/**
		 * Created once per task and reused, so repeated calls with the same task show the same
		 * dialog.
		 */
		private CustomProgressDialog getProgressDialog(Context context) {
			if (progressDialog == null) {
				progressDialog = new CustomProgressDialog(context);
				progressDialog.setTitle(R.string.menu_dialog_default_title);
				progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
			}
			return progressDialog;
		}

	}

	public static void openWithCheck(ResultCheckTask task, String peerId, boolean backFlag, Context context) {
		// A cached peer opens at once. Otherwise a new task is created and started only when none
		// is passed in; a task passed in is not started here, and only its dialog is shown.
		if (!resultCache.containsKey(peerId)) {
			if (task == null) {
				task = new ResultCheckTask(peerId, backFlag, context);
				task.execute(2, new Void[0]);
			}
			task.getProgressDialog(context).show();
		} else {
			launchSchoolInfo(peerId, backFlag, context);
		}
	}

	public static void launchSchoolInfo(String peerId, boolean backFlag, Context context) {
		Intent intents = new Intent();
		// backFlag opens the screen without animation and with a "back" extra.
		if (backFlag) {
			intents.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intents.putExtra("back", true);
		}
		// Tab 1 is chosen when there is no cached result or it is false; a cached true opens on
		// the default tab.
		if (!resultCache.containsKey(peerId) || !resultCache.get(peerId)) {
			intents.putExtra("tab_index", 1);
		}
		intents.setClass(context, ActCampusSchoolInfo.class);
		CampusActivityManager.startIfAllowed(context, intents);
	}
}
