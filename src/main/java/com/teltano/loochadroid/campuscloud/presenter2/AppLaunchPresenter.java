/*
 * Decides how to open one campus app entry held in an AppInfo, so showAppInfo must run before load
 * or getUrl. A link that does not start with "http" is only shown as text in a dialog. Flag "2"
 * opens the link as a URL. Flag "1" launches an installed package after TokenLoader fetches a
 * token, or downloads the package file from the link and opens it for install. Download callbacks
 * post messages to the handler, which turns them into PositionView calls. setFilter supplies the
 * coordinates passed to the launched app.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.AppLaunchParams;
import com.teltano.loochadroid.campuscloud.presenter.AppPresenter;
import com.teltano.loochadroid.campuscloud.view.PositionView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.download.DownloadCallback;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.processor.AppInfoProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;
import java.net.ConnectException;

public class AppLaunchPresenter extends LoaderPresenter<PositionView> implements AppPresenter<PositionView>, DownloadCallback<File> {

	public enum DownloadStatus {
		STATUS_DOWNLOADING, STATUS_IDLE,STATUS_COMPLETE
	}

	private static final String LOG_TAG = AppLaunchPresenter.class.getSimpleName();
	private AppInfo appInfo;
	/**
	 * Set only by launchWithToken, and only after the token has passed its non-empty check.
	 */
	private String token;
	private LocationInfo location;
	/**
	 * Becomes DOWNLOADING in onDownloadStart and COMPLETE in onDownloadComplete; a failed download
	 * leaves it unchanged.
	 */
	private DownloadStatus downloadStatus = DownloadStatus.STATUS_IDLE;

	@Override
	public void showAppInfo(AppInfo appInfo) {
		// load and getUrl read appInfo without a null check, so this must be called first.
		this.appInfo = appInfo;
	}

	@Override
	public void load() {
		// Any other scheme, or plain text, counts as a message; for example a link of "Coming
		// soon" is shown in a dialog with a confirm button and nothing is launched.
		if(!appInfo.link.startsWith("http")){
			new CustomDialog.Builder(getContext()).
					setTitleRes(R.string.menu_dialog_default_title).
					setMessage((CharSequence) appInfo.link).
					setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}else {
			if (TextUtils.equals(appInfo.app_flag, String.valueOf(2))) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(appInfo.link));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			else if (TextUtils.equals(appInfo.app_flag, String.valueOf(1))) {
				// Flag values other than "1" and "2" fall through and do nothing.
				if (isPackageInstalled(appInfo.package_name)) {
					if (location == null) {
						// Fallback coordinates, needed because launchWithToken reads
						// location.latitude and location.longitude without a null check.
						location = new LocationInfo(32.04773, 118.790797);
					}
					Bundle params = new Bundle();
					// The open_id is stored under the key "token"; TokenLoader reads it back under
					// that key as the id to exchange.
					params.putString("token", appInfo.open_id);
					initLoader(R.id.id_query_token, params, new TokenLoader(getContext(), this));
				}else {
					// If the storage check fails, the user sees a toast and no download starts.
					if (!FileUtils.isStorageAvailable(true)) {
						ToastHelper.showToast(getContext(), getContext().getString(R.string.insert_sd_card), Toast.LENGTH_SHORT);
						return;
					}

					// This presenter is the callback, and getUrl returns this same link.
					DownloadManager3.getInstance().download(appInfo.link, this);

				}
			}
		}
	}


	/**
	 * Returns true only when the package manager knows the name; a blank name returns false
	 * without a lookup.
	 */
	private boolean isPackageInstalled(String pkg) {
		try {
			if (StringUtils.isBlank(pkg)) {
				return false;
			} else {
				getContext().getPackageManager().getPackageInfo(pkg, 0);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onDownloadComplete(String url, File result) {
		downloadStatus  = DownloadStatus.STATUS_COMPLETE;
		AppLogger.info(LOG_TAG, "complete : ", url);
		// Progress is dismissed through the handler before the package file is opened with the
		// package-archive MIME type.
		handler.sendMessage(handler.obtainMessage(DISMISS_PROGRESS, 0, 0));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		CampusActivityManager.startIfAllowed(getContext(), intent);
		return false;
	}

	@Override
	public void onDownloadFailed(String url, Exception e) {
		AppLogger.info(LOG_TAG, "fail : ", url);
		int what = 0;
		// A ConnectException is passed on as arg1 = -1, but the handler ignores arg1 for this
		// message, so every failure shows the same toast.
		if (e instanceof ConnectException) {
			what = -1;
		}
		handler.sendMessage(handler.obtainMessage(NOTIFY_DOWNLOAD_FAILED, what, 0));
	}

	@Override
	public void onProgress(String url, int progress) {
		// The percentage travels in arg1, and arg2 is always 0; both go to setOffset.
		handler.sendMessage(handler.obtainMessage(UPDATE_PROGRESS, progress, 0));
	}

	@Override
	public void onDownloadStart(String url) {
		downloadStatus = DownloadStatus.STATUS_DOWNLOADING;
	}

	@Override
	public String getUrl() {
		return appInfo.link;
	}

	static class TokenLoader extends NetworkDataLoader {

		public TokenLoader(Context context, AppLaunchPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return requestToken();
		}

		public String requestToken() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			String openId = args.getString("token");
			// ConnectException, ResponseCodeException and ServerResponseException are rethrown as
			// new instances carrying the same code, message and response; any other exception is
			// printed and the method returns null.
			try {
				return AppInfoProcessor.getInstance().fetchClientResponse(getContext(), openId);
			} catch (Exception e) {
				if (e instanceof ConnectException) {
					throw new ConnectException();
				} else if (e instanceof ResponseCodeException) {
					throw new ResponseCodeException(((ResponseCodeException) e).getCode());
				} else if (e instanceof ServerResponseException) {
					throw new ServerResponseException(((ServerResponseException) e).getStatusMessage(), ((ServerResponseException) e).getCode(), ((ServerResponseException) e).getResponse());
				} else {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			// After the base handling, the result is routed to the presenter, which needs the
			// concrete presenter type.
			super.handleResult(loader, result);
			((AppLaunchPresenter) getPresenter()).onTokenResult(loader, result);
		}
	}


	void onTokenResult(Loader<HttpResult<String>> loader, HttpResult<String> result) {
		// Destroying the loader frees R.id.id_query_token before the next load calls initLoader on
		// it again.
		destroyLoader(loader.getId());
		// "0" means success and launches with the entity; "-1" shows a network toast; any other
		// code shows the token-failure toast.
		if (TextUtils.equals(result.getStatusCode(), "0")) {
			launchWithToken(result.getEntity());
		} else if (TextUtils.equals(result.getStatusCode(), "-1")) {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.get_game_token_fail), Toast.LENGTH_SHORT);
		}
	}

	private void launchWithToken(String token) {
		if (TextUtils.isEmpty(token)) {
			AppLogger.info(LOG_TAG, "token is empty");
			ToastHelper.showToast(getContext(), getContext().getString(R.string.token_get_error_cannot_launch_app), Toast.LENGTH_SHORT);
			return;
		} else {
			this.token = token;
		}
		AppLaunchParams launchParams = new AppLaunchParams();
		launchParams.clientId = appInfo.open_id;
		// This is true only when the installed versionName differs from appInfo.version and
		// appInfo.force is set; for example installed "1.2", server "1.3" and force gives "true".
		launchParams.force = String.valueOf(isVersionOutdated(appInfo.package_name, appInfo.version) && appInfo.force);
		launchParams.hostPackageName = getContext().getPackageName();
		launchParams.latitude = String.valueOf(location.latitude);
		launchParams.link = appInfo.link;
		launchParams.longitude = String.valueOf(location.longitude);
		launchParams.token = token;
		launchParams.version = appInfo.version;

		// the launch URI scheme is the package name, except for this one game
		String packageName = appInfo.package_name;
		if(TextUtils.equals(appInfo.package_name, "air.GrabGirl")){
			packageName = "grabgirl";
		}
		String url = packageName + "://launch/#Intent;param=";
		url += "force=" + String.valueOf(isVersionOutdated(appInfo.package_name, appInfo.version) && appInfo.force);
		url += "&version=" + appInfo.version;
		url += "&token=" + token;
		url += "&client_id=" + appInfo.open_id;
		url += "&lat=" + String.valueOf(location.latitude);
		url += "&lng=" + String.valueOf(location.longitude);
		url += "&link=" + appInfo.link;
		url += "&host_packagename=" + getContext().getPackageName();
		url += ";package=" + appInfo.package_name;
		url += ";end";

		PackageManager packageManager = getContext().getPackageManager();
		// The target's own launch intent is used when it exists; otherwise a bare intent depends
		// on the data URI and the optional explicit class.
		Intent intent = packageManager.getLaunchIntentForPackage(appInfo.package_name);
		if (intent == null) {
			intent = new Intent();
		}

		intent.putExtra("appParam", url);
		intent.setData(Uri.parse(url));
		AppLogger.info(LOG_TAG, "###", url, "###");
		if (!StringUtils.isBlank(appInfo.open_class_name)){
			intent.setClassName(appInfo.package_name,appInfo.open_class_name);
		}
		// Unlike the other launches, this one calls startActivity directly rather than going
		// through CampusActivityManager.startIfAllowed.
		getContext().startActivity(intent);
	}

	@Override
	public void setFilter(LocationInfo location) {
		this.location = location;
	}

	private final int UPDATE_PROGRESS = 0x10001;
	private final int DISMISS_PROGRESS = 0x10002;
	private final int NOTIFY_DOWNLOAD_FAILED = 0x10003;

	/**
	 * Turns download messages into view calls: progress goes to setOffset, completion to
	 * setPosition(0), and failure to a toast plus setPosition(1).
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS:
					getView().setOffset(msg.arg1, msg.arg2);
					break;
				case DISMISS_PROGRESS:
					getView().setPosition(0);
					break;
				case NOTIFY_DOWNLOAD_FAILED:
					ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
					getView().setPosition(1);
					break;
			}
		}
	};

	private boolean isVersionOutdated(String packageName, String version) {
		PackageManager packageManager = getContext().getPackageManager();
		try {
			// Only an exact string match counts as current, so "1.0" against "1.0.0" counts as
			// outdated; an uninstalled package also counts as outdated.
			if (TextUtils.equals(packageManager.getPackageInfo(packageName, 0).versionName, version)) {
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return true;
		}
	}
}
