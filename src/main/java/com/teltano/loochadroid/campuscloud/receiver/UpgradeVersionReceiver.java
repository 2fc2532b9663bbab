/*
 * Resumes downloading an application update package when a connectivity change arrives and a
 * partial package file already exists. onReceive reads the package name from preferences and
 * checks the network: on Wi-Fi it starts an ApkDownloadTask at once, and on mobile data it shows a
 * one-time dialog whose confirm button starts the task. The task requests the remaining bytes with
 * a Range header and appends them to the temporary file. At 100 percent it renames the file and
 * launches the installer. The fields apkFile, apkName and lastLength are shared with the task and
 * are set before it runs.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 升级版本下载任务
 *
 */
public class UpgradeVersionReceiver extends BroadcastReceiver {

	private long lastLength;
	private File apkFile = null;
	private String apkName;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An empty name, which is the preference default, means no update is pending and the
		// broadcast is ignored.
		apkName = getApkName();
		if (!TextUtils.isEmpty(apkName)) {
			// The partial download is kept under a tmp prefix. It is renamed to the bare package
			// name only when the last percent is written.
			apkFile = new File(LoochaSettings.tmpDir, "tmp" + apkName);
			// Only an existing partial file is resumed. This class never creates it, because the
			// task also returns -1 when the file is missing.
			if (action.endsWith(".CONNECTIVITY_CHANGE")) {
				if (apkFile.exists()) {
					if (canDownloadNow(context)) {
						// The current partial length becomes the resume offset. For example, a
						// 500,000-byte partial file of a 2,000,000-byte package makes the task
						// request bytes=500000- and write from that position.
						lastLength = apkFile.length();
						String url = LoochaSettings.getAppUpdateAddress() + apkName;
						ApkDownloadTask task = new ApkDownloadTask(apkName);
						task.setContext(context);
						task.execute(url);
					}
				}
			}
		}
	}

	/**
	 * 从SharePreferences获取apkName
	 */
	private String getApkName() {
		SharedPreferences sp = AppHelper.getAppContext()
				.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		return sp.getString("apk_name", "");
	}

	/**
	 * 是否可以下载 wifi下自动下载 3g下提示用户是否下载
	 */
	public boolean canDownloadNow(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			String typeName = info.getTypeName();
			// Any connected type other than WIFI or MOBILE, or no connection at all, yields false.
			if (typeName.equalsIgnoreCase("WIFI")) {
				return true;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				// 提示
				showUpdateDialog(context);
				// Returns false even after showing the dialog, so on mobile data the download
				// starts only from the dialog's confirm button.
				return false;
			}
		}
		return false;
	}

	/**
	 * 3G状态下弹出更新提示框
	 */
	private void showUpdateDialog(final Context context) {
		// The version_update_tips flag makes the dialog appear once per pending update. It is set
		// before the dialog shows and cleared only when a download reaches 100 percent, so later
		// mobile-data broadcasts stay silent until then.
		boolean remind = AppHelper.getBooleanPrefInFile(context, "version_update_tips",
				"loocha_preference.xml", false);
		if (!remind) {
			AppHelper.setBooleanPrefInFile(context, "version_update_tips",
					true, "loocha_preference.xml");
			String title = context.getResources().getString(R.string.download_tips);
			String msg = context.getResources().getString(R.string.confirm_version_download);
			String positiveStr = context.getResources().getString(R.string.confirm);
			String negativeStr = context.getResources().getString(R.string.cancel);
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setTitle4(title)
					.setMessage(msg)
					.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Re-reads the partial file length at the moment of confirmation
							// rather than reusing the value from the broadcast.
							lastLength = apkFile.length();
							String url = LoochaSettings.getAppUpdateAddress() + apkName;
							ApkDownloadTask task = new ApkDownloadTask(apkName);
							task.setContext(context);
							task.execute(url);
						}
					})
					.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			// A system alert window type lets the dialog show from a receiver context that has no
			// activity window.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}

	/**
	 * Runs one download on a background thread and reports progress as whole percentages. The
	 * result is -1 for a missing file or a general failure, and -2 for connection and socket
	 * errors. Otherwise it is the last computed percent, which onPostExecute compares with 100.
	 */
	private class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {

		private String apkName = "";
		private int progress = 0;
		private Context context;

		public ApkDownloadTask(String apkName) {
			this.apkName = apkName;
			// Hands the name to DownloadUtil before any notification call is made for this
			// download.
			DownloadUtil.getInstance().setDownloadApkName(apkName);
		}

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		protected synchronized Integer doInBackground(String... url) {
			if (url.length < 1 && StringUtils.isBlank(url[0])) {
				return -1;
			}
			if (!apkFile.exists()) {
				return -1;
			}
			HttpURLConnection urlConn = null;
			InputStream is = null;
			RandomAccessFile accessFile = null;
			long downloadLength = 0;
			int finishedPercent = 0;
			try {
				int lastPercent = -1;
				// If the size request fails, totalLength stays 0, and the percent division below
				// throws ArithmeticException, which the catch turns into -1.
				long totalLength = fetchRemoteLength(url[0]);
				downloadLength = getResumeOffset(totalLength);
				URL httpUrl = new URL(url[0]);
				urlConn = (HttpURLConnection) httpUrl.openConnection();
				urlConn.setAllowUserInteraction(true);
				urlConn.setRequestMethod("GET");
				urlConn.setReadTimeout(4 * 1000);
				// Asks the server for the bytes from the offset to the end, matching the seek on
				// the local file below.
				urlConn.setRequestProperty("Range", "bytes="
						+ downloadLength + "-");
				is = urlConn.getInputStream();
				if (is != null) {
					accessFile = new RandomAccessFile(apkFile, "rw");
					int readSize = 0;
					byte[] buffer = new byte[1024];
					downloadLength = getResumeOffset(totalLength);
					long notifyTime = 0;
					accessFile.seek(downloadLength);
					while ((readSize = is.read(buffer, 0, buffer.length)) != -1) {
						accessFile.write(buffer, 0, readSize);
						downloadLength += readSize;
						// Integer percent of the whole package, counting bytes from earlier runs.
						// For example, 1,000,000 of 2,000,000 bytes gives 50, and 1,000,999 still
						// gives 50.
						finishedPercent = (int) (downloadLength * 100 / totalLength);
						if (finishedPercent > lastPercent) {
							long temp = System.currentTimeMillis();
							// Progress is published only when the percent rises and at least 600
							// ms have passed since the last publish. 100 is published regardless
							// of timing, so completion is not skipped.
							if ((temp - notifyTime > 600)
									|| finishedPercent == 100) {
								publishProgress(finishedPercent);
								if (finishedPercent == 100) {
									// The completed file takes the bare package name that
									// onProgressUpdate and onPostExecute look up.
									apkFile.renameTo(new File(LoochaSettings.tmpDir, apkName));
									// 下载成功后清空
									AppHelper.setBooleanPrefInFile(context,
											"version_update_tips", false,
											"loocha_preference.xml");
								}
								lastPercent = finishedPercent;
								notifyTime = temp;
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException
						|| e instanceof SocketException
						|| e instanceof SocketTimeoutException) {
					return -2;
				}
				return -1;

			} finally {
				closeQuietly(accessFile);
				closeQuietly(is);
				disconnectQuietly(urlConn);
			}
			return finishedPercent;
		}

		/**
		 * 获取服务器apk文件的总大小
		 */
		private long fetchRemoteLength(String urlString) {
			// Uses the response entity's content length as the package size, and returns 0 when
			// the request throws.
			long length = 0;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(urlString);
				HttpResponse response = client.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				length = httpEntity.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return length;
		}

		private long getResumeOffset(long totalLength) {
			// Resumes from lastLength while the partial file exists and its recorded length
			// differs from the server total. For example, 500,000 of 2,000,000 gives 500,000,
			// while a recorded length equal to the total gives 0, restarting from the first byte.
			return (apkFile.exists() && lastLength != totalLength) ? (lastLength)
					: 0;
		}

		private void closeQuietly(Closeable closeable) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void disconnectQuietly(HttpURLConnection conn) {
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the notification at 0 percent before the background work begins.
			if (apkFile.exists()) {
				progress = 0;
				DownloadUtil.getInstance().notification(progress);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			if (progresses.length > 0) {
				progress = progresses[0];
				// At 100 percent the installer is started for the renamed file.
				// FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
				if (progress >= 100) {
					// 完成下载并执行安装操作
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(new File(LoochaSettings.tmpDir, apkName)),
							"application/vnd.android.package-archive");
					context.startActivity(install);

					DownloadUtil.getInstance().removeUpdateNotification();
				} else {
					DownloadUtil.getInstance().notification(progress);
				}
			}
		}

		@Override
		protected void onPostExecute(Integer size) {
			// Any result other than 100, including the -1 and -2 failure codes, removes the
			// notification and deletes a file under the final package name. The tmp partial file
			// is left for the next connectivity change.
			if (size != 100) {
				DownloadUtil.getInstance().removeUpdateNotification();
				File file = new File(LoochaSettings.tmpDir, apkName);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

}
