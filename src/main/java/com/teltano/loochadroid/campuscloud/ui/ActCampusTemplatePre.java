/*
 * Invisible screen that works out which template an activity uses and opens the participant page
 * for it. It shows a transparent view with no title and no transition. If the intent already
 * carries a template, the participant page starts at once; otherwise ActivityLoadTask asks
 * TelecomProcessor for the template in the background while a spinner shows. Either way the
 * activity finishes, and launchParticipant reuses the incoming intent so its extras carry through.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

@ActivityConfig(needLogin = true)
public class ActCampusTemplatePre extends LegacyBaseActivity {

	private ActivityLoadTask loadTask;
	private CustomProgressDialog progressDialog;
	private String activityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disables the transition animation so this screen is not seen opening.
		this.overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = new View(this);
		view.setBackgroundResource(R.drawable.transparent);
		setContentView(view);
		// When the template is already known, the page is launched and this screen finishes
		// without a network call.
		if (getIntent().hasExtra("_template")) {
			launchParticipant(getIntent().getIntExtra("_template", 0));
			finish();
		} else {
			activityInfo = getIntent().getStringExtra("_activities_info");
			if (!StringUtils.isBlank(activityInfo)) {
				loadTask = new ActivityLoadTask();
				loadTask.execute(2);
			} else {
				finish();
			}
			// Status bar setup runs only on the loading path.
			initStatusBar();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels the fetch with interruption, dismisses the spinner and closes.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		showLoading();
		finish();
	}

	private void launchParticipant(int template) {
		Intent intent = getIntent();
		// Template 2 opens nothing; any other value retargets the incoming intent, with its
		// extras, to the participant page. A fetch returning "1" launches with template 1, and a
		// failed fetch's "-1" launches with -1.
		if (2 != template) {
			intent.setClass(ActCampusTemplatePre.this, ActCampusTemplateParticipant.class);
			intent.putExtra("_template", template);
			CampusActivityManager.startIfAllowed(ActCampusTemplatePre.this, intent);
		}
	}

	private class ActivityLoadTask extends BaseAsyncTask<Void, Boolean, String> {
		@Override
		protected void onProgressUpdate(Boolean... values) {
			showLoadingDialog(values);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The spinner is shown through publishProgress because doInBackground runs off the UI
			// thread.
			publishProgress(true);
			String result = null;
			try {
				result = TelecomProcessor.getInstance().getActivityResponse(activityInfo);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes "-1", so onPostExecute still launches the participant page.
				result = String.valueOf(-1);
			}
			return result;
		}

		protected void showLoadingDialog(Boolean... isShow) {
			CustomProgressDialog dialog = getProgressDialog();
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			showLoading();
			// A null response launches nothing, and a non-numeric one makes Integer.parseInt
			// throw.
			if (result != null) {
				launchParticipant(Integer.parseInt(result));
			}
			finish();
		}
	}

	/**
	 * Dismisses the spinner only if it is showing, and does nothing when it was never built.
	 */
	private void showLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}
}
