/*
 * Asks the user whether to update to a newer version, downloads the APK in the background and
 * hands it to the system package installer. onCreate takes one of several paths. It shows an error
 * dialog when the intent reports a download error, or reattaches to a download that is still
 * running. Otherwise it skips the prompt if the last refusal was less than six hours ago, then
 * shows the update dialog or installs an APK named in the intent. The download task is held in a
 * static field, so it outlives a recreated activity and reports progress to whichever activity it
 * was last given. Dismissing any of this activity's dialogs finishes the activity.
 */
package com.teltano.loochadroid.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActLoochaAutoDownLoad extends LegacyBaseActivity implements DialogInterface.OnDismissListener {
	private static final String TAG = ActLoochaAutoDownLoad.class.getSimpleName();
	private int versionCode;
	private Handler handler = new Handler();
	private String versionName = "";
	private String updateDescription = "";
	private String apkName = "";
	private boolean forceUpdate = false;
	private String[] versionInfo = null;
	private boolean resumed = false;
	private static int progress = 0;
	public CustomDialog progressDialog = null;
	/**
	 * 6 × 3,600,000 ms = 21,600,000 ms, which is six hours between prompts.
	 */
	private static long checkInterval = 6 * 3600000;
	protected NotificationManager notificationManager;
	/**
	 * Static, so a new instance of this activity can find and reattach to a download that is still
	 * running; onPostExecute sets it back to null.
	 */
	private static ApkDownloadTask currentTask;
	/**
	 * Tells the update dialog's dismiss listener whether the user pressed the positive button, so
	 * accepting does not close the activity.
	 */
	private boolean updateAccepted = false;

	// get the timer adjust the progressDialog
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.setProgress(progress);

			if (progress < 100) {
				handler.postDelayed(this, 600);
			} else {
				notificationManager.cancel(R.layout.layout_updating_notification);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		Intent intent = getIntent();
		if (intent != null) {
			boolean downloadError = intent.getBooleanExtra("downloadError", false);
			boolean checkTime = intent.getBooleanExtra("checkTime", true);
			if (downloadError) {
				showStorageErrorDialog();
			} else if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateAccepted = true;
				if (progressDialog == null) {
					createProgressDialog();
				}
				progressDialog.setProgress(currentTask.getProgress());
				progressDialog.show();
				currentTask.setActivity(this);
			} else {
				if (checkTime) {
					SharedPreferences loocha_pre = AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", MODE_PRIVATE);
					// With no stored value the default is 0, so the first check always passes; if
					// the value was 2 h ago, 7,200,000 < 21,600,000 and the activity finishes
					// without prompting.
					long lastUpdateTime = loocha_pre.getLong("update_flag", 0);
					long durtime = System.currentTimeMillis() - lastUpdateTime;
					if (durtime < checkInterval) {
						finish();
						return;
					}
				}
				notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(R.layout.layout_updating_notification);

				if (intent.hasExtra("versionInfo")) {
					versionInfo = intent.getStringArrayExtra("versionInfo");
					forceUpdate = intent.getBooleanExtra("forceUpdate", false);
					// Index 0 is the file name appended to the update address, 2 the version text
					// shown, 3 the numeric version code and 4 the description; index 1 is not
					// read.
					apkName = versionInfo[0];
					versionName = versionInfo[2];
					versionCode = Integer.parseInt(versionInfo[3]);
					updateDescription = versionInfo[4];
					try {
						showUpdateDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (intent.hasExtra("fromNotify")) {
					if (intent.getBooleanExtra("fromNotify", false)) {
						AppLogger.debug(TAG,"fromNotify");
						apkName = intent.getStringExtra("downloadApkName");
						installApk();
					}
				}
				// Runs on both branches and stores whatever apkName holds at this point, including
				// its initial value when neither extra was present.
				savePendingApkName(apkName);
			}
		}
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		resumed = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showStorageErrorDialog() {
		DownloadUtil.getInstance().removeUpdateNotification();
		int errorMessage = R.string.download_error_message;
		// A storage check with the argument true picks the no-storage message over the generic
		// download error.
		if (!FileUtils.isStorageAvailable(true)) {
			errorMessage = R.string.str_has_no_storage;
		}
		CustomDialog storageErrorDialog = new CustomDialog.Builder(this).setTitle(getString(R.string.mydialogTitle))
				.setMessage(getString(errorMessage, getString(R.string.app_name)))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		storageErrorDialog.setOnDismissListener(this);
		storageErrorDialog.show();
	}

	/**
	 * show Tip
	 */
	private void showUpdateDialog() {
		String curVersion = this.getString(R.string.currentVersionInstruction);
		String newVersion = this.getString(R.string.newVersionInstruction);
		String description = this.getString(R.string.newVersionDescription);
		String isUpdate = this.getString(R.string.isUpdate);
		String tvTitle = this.getString(R.string.mydialogTitle);
		String positive = this.getString(R.string.mypositive);
		String nagetive = this.getString(R.string.mynegative);
		String localVerStr = AppHelper.getVersionName(this);
		StringBuffer sb = new StringBuffer();
		// Builds one message: current version, new version, the question, then the description
		// text on the lines below.
		sb.append(curVersion).append(localVerStr).append(", " + newVersion).append(versionName).append(" " + isUpdate + "?")
				.append("\n" + description + ":\n").append(updateDescription);
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(tvTitle).setMessage(sb.toString())
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateAccepted = true;
						createProgressDialog();
						// The download URL is the configured update address with the APK name
						// appended.
						String urlStr = LoochaSettings.getAppUpdateAddress() + apkName;
						AppLogger.debug(TAG, "update file: ", urlStr);
						progressDialog.show();
						// A new task is created for each acceptance and stored statically before
						// it runs, so a recreated activity can reattach to it.
						currentTask = new ApkDownloadTask(apkName);
						currentTask.setActivity(ActLoochaAutoDownLoad.this);
						currentTask.execute(urlStr);
					}
				});
		CustomDialog updateDialog;
		// A forced update gets no negative button and an extra overlapping view, so the user can
		// only accept or dismiss.
		if (forceUpdate) {
			View forceUpdateView = LayoutInflater.from(this).inflate(R.layout.layout_loocha_force_update, null);
			builder.addContentViewOverlap(forceUpdateView);
			updateDialog = builder.create();
		} else {
			updateDialog = builder.setNegativeButton(nagetive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (forceUpdate) {
						AppHelper.exitApp(ActLoochaAutoDownLoad.this);
					} else {
						// Records the refusal time under the same key that onCreate reads, so the
						// prompt is held back for checkInterval.
						AppHelper.setLongPref(BaseApplication.getInstance(), "update_flag", System.currentTimeMillis());
					}
				}
			}).create();
		}
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing without accepting exits the whole app for a forced update, and
				// otherwise finishes this activity after 100 ms. After acceptance nothing happens
				// here, so the progress dialog stays up.
				if (forceUpdate && !updateAccepted) {
					AppHelper.exitApp(ActLoochaAutoDownLoad.this);
				} else if (!updateAccepted) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 100);
				}
			}
		});
		updateDialog.setContentTextSize(16);
		updateDialog.show();
	}

	/**
	 * create a progressDialog
	 */
	private void createProgressDialog() {
		// create UI
		progressDialog = new CustomDialog.Builder(this).setTitleRes(R.string.mypositiveTitle)
				.setMessage(getString(R.string.mypositiveMessage)).showProgressContent(1).create();
		// Dismissing the progress dialog finishes the activity through onDismiss; the download
		// task itself keeps running.
		progressDialog.setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The 100 ms delay lets the dialog's dismissal finish before the activity closes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActLoochaAutoDownLoad.this.finish();
			}
		}, 100);
	}

	/**
	 * Static nested class: it holds the activity only through activityRef, and every use checks
	 * get() for null because the reference can be cleared.
	 */
	private static class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {

		private SoftReference<ActLoochaAutoDownLoad> activityRef = null;
		private String apkFileName = "";
		private int progress = 0;

		/**
		 * @param apkFileName
		 *            downloading apk name
		 */
		public ApkDownloadTask(String apkFileName) {
			this.apkFileName = apkFileName;
			// Records the file name with DownloadUtil as the download starts.
			DownloadUtil.getInstance().setDownloadApkName(apkFileName);
		}

		public void setActivity(ActLoochaAutoDownLoad activity) {
			// Replaces the reference only when given a different activity, as happens when
			// onCreate reattaches.
			if (activityRef == null || activityRef.get() != activity) {
				activityRef = new SoftReference<ActLoochaAutoDownLoad>(activity);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A missing or blank URL ends with -1, which onPostExecute treats as a failure.
			if (params.length < 1 || StringUtils.isBlank(params[0])) {
				return -1;
			}

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			InputStream is = null;
			File tempFile = null;
			FileOutputStream fos = null;
			int downloadProgress = 0;
			try {
				HttpResponse response = client.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status outside 2xx is a failure, before any file is created.
				if (statusCode < 200 || statusCode >= 300) {
					return -1;
				}
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				is = entity.getContent();
				int publishProgressMark = -1;
				long lastCaptureTime = 0L;
				if (is != null) {
					// Data goes to a "tmp"-prefixed file, so the final name only appears once the
					// download is complete.
					tempFile = new File(LoochaSettings.tmpDir, "tmp" + this.apkFileName);// temporary file
					fos = new FileOutputStream(tempFile);
					byte[] buf = new byte[1024];
					int ch = -1;
					long count = 0;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						count += ch;
						// Percent done so far; for a length of 2,048,000 and 1,024,000 bytes read,
						// 1,024,000 × 100 / 2,048,000 = 50.
						downloadProgress = (int) (count * 100 / length);
						if (downloadProgress > publishProgressMark) {
							long currentTime = System.currentTimeMillis();
							// Publishes only when the percentage rises and more than 600 ms have
							// passed since the last publish, but 100 is always published so the
							// rename and the install launch happen.
							if (currentTime - lastCaptureTime > 600 || downloadProgress == 100) {
								publishProgress(downloadProgress);
								if (downloadProgress == 100) {
									// when download complete ,change temporary
									// file to the real file.
									tempFile.renameTo(new File(LoochaSettings.tmpDir, apkFileName));
								}
								lastCaptureTime = currentTime;
								publishProgressMark = downloadProgress;
							}
						}
					}
				}
				fos.flush();
				// Returns the last computed percentage, 100 for a full download; exceptions fall
				// through to -1.
				return downloadProgress;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
			}
			return -1;
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			progress = 0;
			// Starts the notification at 0 on the UI thread before the background work begins.
			DownloadUtil.getInstance().notification(progress);
			this.updateProgressDialog(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progress.length > 0) {
				this.progress = progress[0];
				if (this.progress == 100) {
					// At 100 the renamed file in tmpDir is opened with the package-archive MIME
					// type from the application context, so the launch does not depend on the
					// activity still existing.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(LoochaSettings.tmpDir, apkFileName)), "application/vnd.android.package-archive");
					BaseApplication.getInstance().startActivity(intent);
					if (activityRef != null && activityRef.get() != null) {
						activityRef.get().finish();
					}
					DownloadUtil.getInstance().removeUpdateNotification();
				} else {
					DownloadUtil.getInstance().notification(this.progress);
				}
				// The dialog is updated for every value, including 100, if an activity with a
				// dialog is still attached.
				this.updateProgressDialog(this.progress);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so that a later onCreate does not try to reattach to a finished task.
			currentTask = null;
			if (result != 100) {
				// Shows the error dialog if the activity is still alive; otherwise it falls back
				// to a toast and passes the failure result to the notification.
				if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
					activityRef.get().showStorageErrorDialog();
				} else {
					int errorMessage = R.string.download_error_message;
					if (!FileUtils.isStorageAvailable(true)) {
						errorMessage = R.string.str_has_no_storage;
					}
					Context ctx = BaseApplication.getInstance();
					if (ctx != null) {
						AppHelper.showToastWithType(ctx.getString(errorMessage, ctx.getString(R.string.app_name)),
								0, 1);
					}
					DownloadUtil.getInstance().notification(result);
				}
				// Any file under the final APK name is deleted after a failure, so no partial
				// install target remains.
				File tempFile = new File(LoochaSettings.tmpDir, apkFileName);
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}

		public int getProgress() {
			return progress;
		}

		private void updateProgressDialog(int progress) {
			if (activityRef != null && activityRef.get() != null) {
				if (activityRef.get().progressDialog != null) {
					activityRef.get().progressDialog.setProgress(progress);
				}
			}
		}
	}

	/**
	 * auto install the apk
	 */
	private void installApk() {
		// Removes both update notifications before installing.
		notificationManager.cancel(R.layout.layout_updating_notification);
		notificationManager.cancel(R.string.update_notify);
		if (StringUtils.isBlank(apkName)) {
			AppLogger.warn(TAG, "downloadApkName null");
		} else {
			// This path reads the APK from the root of external storage, not from tmpDir where the
			// download task writes.
			File apkfile = new File(Environment.getExternalStorageDirectory(), apkName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * save new version apk name into preference
	 */
	private void savePendingApkName(String apkName) {
		SharedPreferences preferences = AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("apk_name", apkName);
		// commit() writes synchronously and returns only after the preference is stored.
		editor.commit();
	}
}
