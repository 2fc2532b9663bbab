/*
 * Acts as an invisible pass-through screen that turns a group id from the launching intent into an
 * activity record and then hands off to it. onCreate reads the group id and an optional activity
 * id, then starts LoadActivityTask. The task first queries the local store by group. Only on a
 * miss does it show the lazily built progress dialog and fetch from the server. onPostExecute
 * dismisses that dialog and then shows a network-error toast, sends the user to login, or opens
 * the record, and it finishes this screen in every case.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusYoungPre extends LegacyBaseActivity {

	private String groupId;
	private CustomProgressDialog progressDialog;
	private LoadActivityTask loadTask;

	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero enter and exit animations let this pass-through screen appear and vanish without a
		// visible transition.
		overridePendingTransition(0, 0);
		// The default is "0" when the intent has a group id but no activity_id extra.
		String activity_id = String.valueOf(0);
		if (getIntent() != null && getIntent().hasExtra("group_Id")) {
			groupId = getIntent().getStringExtra("group_Id");
			if (getIntent().hasExtra("activity_id"))
			  activity_id = getIntent().getStringExtra("activity_id");
		} else if (getIntent() != null && !getIntent().getBooleanExtra("home", false)) {
			ActLoochaCampusNav.launchMainActivity(this);
		} else {
			finish();
		}
		// Only a non-blank group id starts the load; without one, the branch above has already
		// forwarded to main navigation or called finish.
		if (!StringUtils.isBlank(groupId)) {
			loadTask = new LoadActivityTask(groupId,activity_id);
			loadTask.execute(2, new Void[0]);
		}
		this.initStatusBar();
	}

	@Override
	public void onBackPressed() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// The dialog is dismissed before finish so it does not outlive the activity's window.
		hideLoading();
		finish();
	}

	/**
	 * Any exception from dismiss is swallowed so that the back path and the result path both still
	 * reach finish.
	 */
	private void hideLoading() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The dialog is created lazily, once per activity, so hideLoading finds null and does nothing
	 * when the task never published progress.
	 */
	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	/**
	 * Runs the cache-then-network lookup off the main thread; the Boolean progress value only
	 * signals that a network fetch has started.
	 */
	private class LoadActivityTask extends AsyncTaskHelper.BaseAsyncTask<Void, Boolean, ActivityInfo> {
		private String groupId;
		private String activityId;

		public LoadActivityTask(String groupId,String activityId) {
			this.groupId = groupId;
			this.activityId = activityId;
		}

		@Override
		protected ActivityInfo doInBackground(Void... params) {
			Cursor cursor = null;
			try {
				cursor = ActivityProcessor.getInstance().queryByGroup(groupId);
				if (cursor != null && cursor.moveToFirst()) {
					ActivityInfo activityInfo = ActivityProcessor.cursorToActivity(cursor);
					if (activityInfo != null) {
						return activityInfo;
					}
				}
			} finally {
				// Closing the cursor in finally releases it even when the record is returned from
				// inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
			// Nothing cached locally: show progress and fetch from the server
			publishProgress(true);
			// Any exception from the fetch is printed and becomes null, which onPostExecute turns
			// into the network-error toast.
			try {
				return ActivityProcessor.getInstance().fetchActivity(groupId, activityId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			getProgressDialog().show();
		}

		@Override
		protected void onPostExecute(ActivityInfo result) {
			hideLoading();
			if (result == null) {
				ToastHelper.showToast(BaseApplication.getInstance().getApplicationContext(), BaseApplication.getInstance().getApplicationContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(result.needLogin, String.valueOf(true)) && !LoochaSettings.isLoggedIn()) {
				// needLogin must equal the exact text "true", and the user must be logged out, for
				// login to be required; otherwise the record opens directly.
				CampusActivityManager.startLogin(ActCampusYoungPre.this);
			} else {
				// Passes on whether the launcher set the home flag, defaulting to false.
				boolean fromHome = getIntent() != null ? getIntent().getBooleanExtra("home", false) : false;
				ActivityProcessor.openActivity(null, ActCampusYoungPre.this, result,activityId, fromHome);

			}
			// The screen finishes after all three outcomes, including the login hand-off.
			finish();
		}
	}
}
