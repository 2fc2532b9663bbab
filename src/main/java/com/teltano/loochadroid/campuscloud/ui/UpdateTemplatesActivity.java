/*
 * Screen that offers to check for a newer app version. onCreate shows the OK and Cancel layout and
 * calls the onUpdateCheck hook once. OK shows a progress dialog and runs the version check on
 * LoochaExecutor, and the check's callback is posted to handler. If a new version exists, the
 * download screen is started. In either case onUpdateResult then closes this screen. Cancel simply
 * closes it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

public class UpdateTemplatesActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, and created when the class is first used by the activity on the main thread, so
	 * posted results run on the UI thread.
	 */
	private static Handler handler = new Handler();
	private CustomProgressDialog progressDialog;
	private boolean checking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_templates);
		bindButtons();
		// Zero animations here and again in onDestroy make the screen appear and disappear without
		// transitions.
		this.overridePendingTransition(0, 0);
		startCheck();
	}

	protected void startCheck() {
		// checking is never cleared, so onUpdateCheck runs at most once per instance.
		if (!checking) {
			checking = true;
			onUpdateCheck();
		}
	}

	/**
	 * 可以重写这个方法检查是否需要更新
	 */
	protected void onUpdateCheck() {

	}

	private void bindButtons() {
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.cancel == v.getId()) {
			onBackPressed();
		}else if (R.id.ok == v.getId()) {
			showProgress();
			// 在后台检查新版本
			LoochaExecutor.getInstance().execute(new CheckUpdateRunnable());
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			// The dialog is built from the activity so it has a window token.
			progressDialog = new CustomProgressDialog(UpdateTemplatesActivity.this);
			progressDialog.setMessage(getApplicationContext().getString(R.string.str_campus_handling));
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}

	/**
	 * Dismisses the dialog and shows the up-to-date toast only when no update is needed. It then
	 * leaves through onBackPressed.
	 */
	public void onUpdateResult(boolean needUpdate) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!needUpdate) {
			showToast(getApplicationContext().getString(R.string.str_version_need_not_update));
		}
		onBackPressed();
	}

	public void showToast(String msg) {
		ToastHelper.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.overridePendingTransition(0, 0);
	}

	private class CheckUpdateRunnable implements Runnable {
		@Override
		public void run() {
			AppVersionChecker.getInstance().checkAppVersion(BaseApplication.getInstance(), new AppVersionChecker.VersionCheckListener() {
				@Override
				public void onCheckResult(final boolean hasNewVersion, final boolean forceUpdate, final Uri uri, int crc) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// uri is only read once hasNewVersion is known to be true.
								if (!hasNewVersion) {
									onUpdateResult(hasNewVersion);
								}else {
									// The URI string is split at every "/"; for example, "a/b/c"
									// becomes {"a", "b", "c"}. The array goes to the download
									// screen as versionInfo.
									String[] temp = uri.toString().split("/");
									Intent intent = new Intent();
									// NEW_TASK is required because the download screen is started
									// from the application context, not from an activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									intent.putExtra("versionInfo", temp);
									intent.putExtra("forceUpdate", forceUpdate);
									intent.putExtra("checkTime", false);
									intent.setClass(BaseApplication.getInstance(), ActLoochaAutoDownLoad.class);
									BaseApplication.getInstance().startActivity(intent);
									// Called after the download screen starts, so this screen
									// closes behind it.
									onUpdateResult(hasNewVersion);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}
}
