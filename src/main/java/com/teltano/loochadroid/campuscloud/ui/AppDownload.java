/*
 * Runs an app update download chosen by the launching Intent. The Intent can report a failed
 * download, return to a download still running, ask the user to confirm a new download from a
 * versionInfo array, or open an apk finished earlier from a notification. Confirming starts a
 * static DownloadTask that writes the apk under external storage. The task reports progress to a
 * notification through DownloadUtil and to this activity's progress dialog through a weak
 * reference. Dismissing any dialog finishes the activity after a short delay.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@ActivityConfig(needLogin = true)
public class AppDownload extends LegacyBaseActivity implements DialogInterface.OnDismissListener {

	private static final String TAG = AppDownload.class.getSimpleName();

	private static long updateInterval = 6 * 60 * 60 * 1000;
	/**
	 * Static so that a new instance of this activity can find a download that is still running;
	 * onPostExecute clears it.
	 */
	private static DownloadTask downloadTask;

	/**
	 * Used to post the delayed finish() calls made after a dialog is dismissed.
	 */
	private Handler handler11 = new Handler();
	private String apkName = "";
	private String downloadUrl = "";
	private String appName = "";
	private boolean resumed = false;

	/**
	 * Public because DownloadTask reads and updates it on the activity held in its weak reference.
	 */
	public CustomDialog progressDialog;
	protected NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("downloadError", false)) {
				showDownloadErrorDialog();
			} else {
				// A download is still in progress: a progress dialog is shown at the task's last
				// reported percent, and the task is pointed at this instance.
				if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
					// currently being downloaded
					if (progressDialog == null) {
						createProgressDialog();
					}
					progressDialog.setProgress(downloadTask.getProgress());
					progressDialog.show();
					downloadTask.setActivity(this);
				} else {
					// notificationManager is assigned only in this branch, and openDownloadedApk
					// below depends on it being set.
					notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(R.layout.layout_updating_notification);

					if (intent.hasExtra("versionInfo")) {
						// Index 0 is the apk file name, 1 the download URL and 2 the app name
						// shown in the dialogs.
						String[] versionInfo = intent.getStringArrayExtra("versionInfo");
						apkName = versionInfo[0];
						downloadUrl = versionInfo[1];
						appName = versionInfo[2];
						try {
							showUpdateDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (intent.hasExtra("fromNotify") && intent.getBooleanExtra("fromNotify", false)) {
						AppLogger.debug(TAG, new Object[]{"fromNotify"});
						apkName = intent.getStringExtra("downloadApkName");
						openDownloadedApk();
					}

					AppLogger.debug(TAG, new Object[]{"downloadApkName:", apkName, " appname:", appName});
				}
			}
		}
	}

	/**
	 * Clears both update notifications, then hands the apk to the system viewer for package
	 * archives and finishes. It does nothing when the name is blank or resolves outside external
	 * storage.
	 */
	private void openDownloadedApk() {
		notificationManager.cancel(R.layout.layout_updating_notification);
		notificationManager.cancel(R.string.update_notify);
		if (StringUtils.isBlank(apkName)) {
			AppLogger.warn(TAG, "downloadApkName null");
			return;
		}
		File apkFile = resolveApkFile(apkName);
		if (apkFile == null) {
			AppLogger.warn(TAG, "downloadApkName outside storage directory");
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the file for name under external storage only if its canonical path stays inside
	 * that directory, and null otherwise. For example, with base /storage/emulated/0, app.apk
	 * resolves to /storage/emulated/0/app.apk and is returned, while ../other/app.apk resolves to
	 * /storage/emulated/other/app.apk and gives null.
	 */
	private static File resolveApkFile(String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator is appended so that a sibling directory whose name begins with the
			// base name does not pass the prefix test.
			if (filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			AppLogger.warn(TAG, "cannot resolve apk path");
		}
		return null;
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

	private void showDownloadErrorDialog() {
		DownloadUtil.getInstance().removeUpdateNotification();
		String messageFormat = getString(R.string.download_error_message);
		String message = String.format(messageFormat, appName);
		// When storage is unavailable, the storage message replaces the generic download error
		// text.
		if (!FileUtils.isStorageAvailable(true)) {
			message = getString(R.string.str_has_no_storage);
		}

		final Dialog errorDialog = new CustomDialog.Builder(this).setTitle4(getString(R.string.app_download_title)).setMessage(message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create();

		// Closing the error dialog in any way finishes the activity through onDismiss.
		errorDialog.setOnDismissListener(this);

		errorDialog.show();
	}

	private void showUpdateDialog() {
		String dialogTitle = getString(R.string.app_download_title);
		String ok = getString(R.string.string_campus_confirm);
		String cancel = getString(R.string.string_campus_cancel);
		String message = String.format(getString(R.string.app_download_app_tips), appName);
		final CustomDialog dialog = new CustomDialog.Builder(this).setTitle4(dialogTitle).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog11, int which) {
				// The progress dialog is created and shown before the task starts, because
				// onProgressUpdate launches the installer only while this dialog is showing.
				createProgressDialog();

				AppLogger.debug(TAG, new Object[]{"download file: ", downloadUrl});
				progressDialog.show();
				downloadTask = new DownloadTask(apkName, appName, R.drawable.ic_jobs);
				downloadTask.setActivity(AppDownload.this);
				downloadTask.execute(downloadUrl);
			}
		}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		// When the confirm dialog closes, the activity stays open only if the progress dialog is
		// already showing, as it is after the positive button. Otherwise the activity finishes 100
		// ms later.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog11) {
				dialog11.dismiss();
				if (!(progressDialog != null && progressDialog.isShowing())) {
					handler11.postDelayed(new Runnable() {

						public void run() {
							finish();
						}
					}, 100);
				}
			}
		});
		dialog.setContentTextSize(16);
		dialog.show();

	}

	private void createProgressDialog() {
		progressDialog = new CustomDialog.Builder(this).setTitleRes(R.string.mypositiveTitle).setMessage(getString(R.string.mypositiveMessage)).showProgressContent(ProgressDialog.STYLE_HORIZONTAL).create();
		// Dismissing the progress dialog finishes the activity, and the download task keeps
		// running without it.
		progressDialog.setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
		// The finish is posted 100 ms later instead of being run directly inside the dismiss
		// callback.
		handler11.postDelayed(new Runnable() {

			public void run() {
				finish();
			}
		}, 100);
	}

	/**
	 * Downloads the apk from the URL passed to execute and returns 100 on success or -1 on any
	 * failure. Progress is published as whole percent values.
	 */
	private static class DownloadTask extends AsyncTask<String, Integer, Integer> {

		private WeakReference<AppDownload> activityRef = null;
		private String apkName = "";
		private int progress = 0;
		private String appName = "";
		private int iconRes;

		public DownloadTask(String apkName, String appName, int iconRes) {
			super();
			this.apkName = apkName;
			this.appName = appName;
			this.iconRes = iconRes;

			// Registers the apk name with DownloadUtil as soon as the task is created.
			DownloadUtil.getInstance().setDownloadApkName(apkName);
		}

		public void setActivity(AppDownload activity) {
			// A new weak reference is made only when the activity changes, so calling this again
			// with the same activity does nothing.
			if (activityRef == null || activityRef.get() != activity) {
				activityRef = new WeakReference<AppDownload>(activity);
			}
		}

		@Override
		protected Integer doInBackground(String... param) {

			// Returns -1 when no URL is given, the status is outside 200–299, the target path does
			// not resolve, or any exception is thrown.
			if (param.length < 1 || StringUtils.isBlank(param[0])) {
				return -1;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(param[0]);
			HttpResponse httpResponse;
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				httpResponse = httpClient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode < 200 || statusCode >= 300) {
					return -1;
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				// The content length is negative when the server gives none; in that case the
				// percent stays at 0 while the data is read.
				long fileSize = httpEntity.getContentLength();
				long downloadSize = 0;
				inputStream = httpEntity.getContent();
				if (inputStream != null) {
					File file = resolveApkFile(apkName);
					if (file == null) {
						return -1;
					}
					fos = new FileOutputStream(file);
					int len;
					byte[] read = new byte[1024];
					// Starting at -1 with a zero timestamp means the first chunk read always
					// publishes a value.
					int procent = -1;
					long deltaMiliSecond = 0;
					while ((len = inputStream.read(read)) != -1) {// 写数据
						fos.write(read, 0, len);
						downloadSize += len;
						// For example, 500000 of 2000000 bytes gives 25. A new value is published
						// only if it is higher than the last one and either more than 600 ms have
						// passed or it is 100.
						int procentTemp = fileSize > 0 ? (int) (downloadSize * 100 / fileSize) : 0;
						if (procentTemp > procent) {
							long currentSystem = System.currentTimeMillis();
							if (currentSystem - deltaMiliSecond > 600 || procentTemp == 100) { // down load 0.6s update 1 lần, để phần trăm tăng đều
								publishProgress(procentTemp);
								deltaMiliSecond = currentSystem;
								procent = procentTemp;
							}
						}
					}
					// When the size is unknown, the loop can only publish 0, so 100 is published
					// once the stream ends.
					if (fileSize <= 0) {
						publishProgress(100);
					}
				}
				fos.flush();
				return 100;// 成功
			} catch (Exception e) {
				return -1;
			} finally {
				// The file stream is closed before the network stream, and failures while closing
				// are only printed.
				closeQuietly(fos);
				closeQuietly(inputStream);
			}
		}

		private void closeQuietly(Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Starts the notification and the dialog at 0 before any bytes are read.
			progress = 0;
			DownloadUtil.getInstance().notification(appName, iconRes, progress);
			notifyProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			if (params.length > 0) {
				progress = params[0];
				File apkFile = resolveApkFile(apkName);
				// At 100 percent with the activity alive and its progress dialog showing, the
				// installer is started in a new task, the activity finishes and the update
				// notification is removed. Any other update just refreshes the notification.
				if (progress == 100 && apkFile != null && activityRef != null && activityRef.get() != null && activityRef.get().progressDialog != null && activityRef.get().progressDialog.isShowing()) {
					Intent intent11 = new Intent(Intent.ACTION_VIEW);
					intent11.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent11.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					activityRef.get().startActivity(intent11);
					activityRef.get().finish();
					DownloadUtil.getInstance().removeUpdateNotification();
				} else {
					DownloadUtil.getInstance().notification(appName, iconRes, progress);
				}
				notifyProgress(progress);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so that a later onCreate starts a new download instead of reattaching
			// to this finished one.
			downloadTask = null;
			if (result != 100) {
				// On failure, if no live activity is left, the failure code goes to the
				// notification; otherwise the activity shows its error dialog.
				if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
					DownloadUtil.getInstance().notification(appName, iconRes, result);
				} else {
					activityRef.get().showDownloadErrorDialog();
				}
				// A failed download deletes any partly written apk file.
				File file = resolveApkFile(apkName);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}

		/**
		 * The last published percent, which onCreate uses to restore the progress dialog when it
		 * reattaches.
		 */
		public int getProgress() {
			return progress;
		}

		/**
		 * Updates the progress dialog only if the activity is still referenced and its dialog
		 * exists.
		 */
		private void notifyProgress(int progress) {
			if (activityRef != null && activityRef.get() != null && activityRef.get().progressDialog != null) {
				activityRef.get().progressDialog.setProgress(progress);
			}
		}
	}
}
