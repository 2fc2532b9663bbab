/*
 * Lists app entries from local queries and launches the one the user picks. loadData asks
 * AppInfoProcessor to fetch app infos from the server. Two GameListLoaders, told apart only by
 * loader id, query the "2" and "3" categories and hand each cursor to onCursorLoaded for the view.
 * They are restarted whenever APPINFO_QUERY changes. showAppInfo must be called before install or
 * open because both read the stored appInfo. For an installed app, install starts TokenLoader,
 * whose result flows through onTokenLoaded into launchWithToken.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGameScoreChartsCluster;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.constellation.AppLaunchParams;
import com.teltano.loochadroid.campuscloud.view.FilterCursorView;
import com.teltano.loochadroid.campuscloud.presenter.InstallPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.AppInfoProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class AppLauncherPresenter extends PagedListPresenter<FilterCursorView> implements InstallPresenter<FilterCursorView> {

	private String token;
	/**
	 * Entry chosen through showAppInfo; install, open and launchWithToken all dereference it, so
	 * calling them first throws NullPointerException.
	 */
	private AppInfo appInfo;
	@Override
	public Object loadData() throws ConnectException,ResponseCodeException, ServerResponseException {
		try {
			AppInfoProcessor.getInstance().fetchAppInfos(getContext(), getRefreshMode(), String.valueOf(3), "1");
		} catch (Exception e) {
			if (e instanceof ConnectException) {
				// Built without the original message or cause.
				throw new ConnectException();
			} else if (e instanceof ResponseCodeException) {
				throw new ResponseCodeException(((ResponseCodeException) e).getCode());
			} else if (e instanceof ServerResponseException) {
				throw new ServerResponseException(((ServerResponseException) e).getStatusMessage(),((ServerResponseException) e).getCode(),((ServerResponseException) e).getResponse());
			} else {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onResponse(HttpResult<Object> httpResult) {
		if (TextUtils.equals("0", getRefreshMode()))
			MessageNoticeManager.getInstance().disableTypes(new int[]{12});
	}

	@Override
	public void onFirstStart() {
		// Registers the observer before starting the loaders, so a change to the app table after
		// this point restarts both queries.
		super.onFirstStart();
		registerObserver(CampusUris.APPINFO_QUERY);
		initLoader(R.id.id_game_center,null,new GameListLoader(getContext(),this));
		initLoader(R.id.id_weak_game,null,new GameListLoader(getContext(),this));
	}

	@Override
	protected void onUriChange(Uri uri) {
		// Uri is compared by identity, so only the exact CampusUris.APPINFO_QUERY instance
		// triggers a reload.
		if(uri==CampusUris.APPINFO_QUERY) {
			// Both loaders are restarted because onCursorLoaded destroys each one after its first
			// delivery.
			restartLoader(R.id.id_game_center,null,new GameListLoader(getContext(),this));
			restartLoader(R.id.id_weak_game,null,new GameListLoader(getContext(),this));
		}
	}

	@Override
	public void showAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	@Override
	public void install() {
		// Integer.valueOf throws NumberFormatException if type is null or non-numeric.
		if(3 == Integer.valueOf(appInfo.type)){
			String open_class_name = appInfo.open_class_name;
			CampusActivityManager.startActivityByName(getContext(),open_class_name); 
		}else{
			// "https" links also match this prefix check.
			if(appInfo.link.trim().startsWith("http")){
				// With an http link, app_flag values other than "1" and "2" do nothing.
				if(TextUtils.equals(appInfo.app_flag, String.valueOf(2))) {
					String url= appInfo.link;
					Intent intent = new Intent(getContext(), ActWebView.class);
					intent.putExtra("intent_url", url);
					intent.putExtra("title", appInfo.name);
					intent.putExtra("need_software_layer", false);
					CampusActivityManager.startIfAllowed(getContext(), intent);	
				}else if(TextUtils.equals(appInfo.app_flag, String.valueOf(1))) {
					// The installed app gets a token first. open_id is stored under the "token"
					// key, and TokenLoader reads it back as the app id.
					if(isInstalled(appInfo.package_name)) {
						Bundle bundle = new Bundle();
						bundle.putString("token", appInfo.open_id);
						initLoader(R.id.id_query_app_token, bundle, new TokenLoader(getContext(), this));
					}else {
						// Not installed: opens the server's page for this app, built from the web
						// server address plus the third_page string formatted with the app id.
						String url= "http://"+LoochaSettings.getWebServerIp()+getContext().getString(R.string.third_page, appInfo.getId());
						Intent intent = new Intent(getContext(), ActWebView.class);
						intent.putExtra("title", appInfo.name);
						intent.putExtra("intent_url", url);
						intent.putExtra("need_software_layer", false);
						// Started directly, not through CampusActivityManager.startIfAllowed as
						// the web branch above is.
						this.getContext().startActivity(intent);
					}
				}
			}else{
				new CustomDialog.Builder(getContext()).setTitleRes(R.string.menu_dialog_default_title)
				.setMessage((CharSequence) appInfo.link).setPositiveButtonRes(R.string.confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		}
	}

	@Override
	public void open() {
		Intent intent = new Intent(this.getContext(),ActGameScoreChartsCluster.class);
		Bundle bundle=new Bundle();
		bundle.putString("type", appInfo.rankType);
		intent.putExtras(bundle);
		if (intent != null) {
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public void onResult(int id) {
		if (id == R.id.id_search_by_name_tag) {
			Intent intent = new Intent(getContext(),ActSearchFriend.class);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
    public boolean isInstalled(String pkg_name){
        boolean install=false;
        try {
            if(!StringUtils.isBlank(pkg_name)){
                getContext().getPackageManager().getPackageInfo(pkg_name,0);
                install=true;
            }else
                install=false;
        } catch (PackageManager.NameNotFoundException e) {
            install=false;
        }
        return install;
    }

	/**
	 * Moves the cursor to its first row and hides the loading indicator only when there is at
	 * least one row. The game-center loader gets filter "2" and any other id gets "3". The loader
	 * is then destroyed, which is why onUriChange must restart rather than reuse it.
	 */
	private void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		if (null != cursor && cursor.moveToFirst())
			this.getView().hideLoading();
		if (loader.getId() == R.id.id_game_center)
			this.getView().loadFilteredCursor(cursor, "2");
		else
			this.getView().loadFilteredCursor(cursor, "3");
		this.destroyLoader(loader.getId());
	}

	/**
	 * The loader is destroyed before anything else so the next install call's initLoader creates a
	 * fresh TokenLoader instead of reusing this finished one. Status "0" launches; HTTP code -1
	 * shows the network toast; anything else shows the token failure toast.
	 */
	private void onTokenLoaded(Loader<HttpResult<String>> loader, HttpResult<String> result) {
		destroyLoader(loader.getId());
		if (TextUtils.equals(result.getStatusCode(), "0")) {
			launchWithToken(result.getEntity());
		} else if (result.getHttpCode() == -1) {
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(getContext(), R.string.get_game_token_fail, Toast.LENGTH_SHORT);
		}
	}

	private void launchWithToken(String token) {
		// An empty or null token aborts with a toast and nothing is launched.
		if (TextUtils.isEmpty(token))
			ToastHelper.showToast(getContext(), getContext().getString(R.string.token_get_error_cannot_launch_app), Toast.LENGTH_SHORT);
		else {
			this.token = token;
			AppLaunchParams appLaunchParams = new AppLaunchParams();
			appLaunchParams.openId = appInfo.open_id;
			// force is true only when appInfo.force is set and the installed version name differs
			// from appInfo.version. A missing package also counts as a mismatch.
			appLaunchParams.force = String.valueOf(isVersionMismatch(appInfo.package_name, appInfo.version) && appInfo.force);
			appLaunchParams.hostPackageName = getContext().getPackageName();
			appLaunchParams.link = appInfo.link;
			appLaunchParams.token = token;
			appLaunchParams.version = appInfo.version;
			Intent mIntent = null;
			String param = "";
			// One hard-coded package uses a fixed scheme instead of its package name.
			if (TextUtils.equals(appInfo.package_name, "air.GrabGirl"))
				param += "grabgirl";
			else
				param += appInfo.package_name;
			param += "://launch/#Intent;param=";
			param += ("force=" + String.valueOf(isVersionMismatch(appInfo.package_name, appInfo.version)&&appInfo.force));
			param += ("&version=" + appInfo.version);
			param += ("&token=" + token);
			param += ("&client_id=" + appInfo.open_id);
			param += ("&maxScore=" + appInfo.maxScore);
			param += ("&userCount=" + appInfo.userCount);
			param += ("&rankType=" + appInfo.rankType);
			param += ("&link=" + appInfo.link);
			param += ("&host_packagename=" + getContext().getPackageName());
			param += ";package=" + appInfo.package_name;
			param += ";end";
			// This returns null if the package has no launcher activity; an empty intent is used
			// then.
			mIntent = getContext().getPackageManager()
					.getLaunchIntentForPackage(appInfo.package_name);
			if (mIntent == null)
				mIntent = new Intent();
			// The same string travels both as the appParam extra and as the intent's data URI.
			mIntent.putExtra("appParam", param);
			mIntent.setData(Uri.parse(param));
			// When an explicit class is set, it is targeted on the same intent, so the appParam
			// extra and URI data built above are passed on.
			if (!StringUtils.isBlank(appInfo.open_class_name)) {
				mIntent.setClassName(appInfo.package_name,
						appInfo.open_class_name);
			}
			getContext().startActivity(mIntent);
		}
	}

	/**
	 * Returns false only when the installed versionName equals appVersion. TextUtils.equals treats
	 * two nulls as equal, and a package that is not found leaves the result true.
	 */
	private boolean isVersionMismatch(String package_name, String appVersion) {
		PackageManager packageManager = getContext().getPackageManager();
		PackageInfo packInfo = null;
		boolean result = true;
		try {
			packInfo = packageManager.getPackageInfo(package_name, 0);
			String versionName = packInfo.versionName;
			if(TextUtils.equals(versionName, appVersion)){
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs one local query chosen by its loader id: "2" for the game-center id, "3" for the
	 * weak-game id, and a null cursor for any other id.
	 */
	static class GameListLoader extends AsyncPresenterLoader {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		public GameListLoader(Context context, AppLauncherPresenter presenter) {
			super(context, presenter);
		}
		public Cursor queryCursor() {
			return getId() == R.id.id_game_center ? AppInfoProcessor.getInstance().queryAppInfos(getContext(), "2")
                    : getId() == R.id.id_weak_game ? AppInfoProcessor.getInstance().queryAppInfos(getContext(), "3") : null;
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			// Delivery is skipped when the presenter is no longer attached.
			if (getPresenter() != null) {
				((AppLauncherPresenter) getPresenter()).onCursorLoaded(loader, cursor);
			}
		}
	}

	static class TokenLoader extends NetworkDataLoader {
		
		public String fetchToken() throws ConnectException,
				ResponseCodeException, ServerResponseException {
			String appId = getArgs().getString("token");
			String response = null;
			try {
				response = AppInfoProcessor.getInstance().fetchClientResponse(getContext(), appId);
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
			return response;
		}
		
		@Override
		public Object loadData() throws ConnectException, ResponseCodeException,ServerResponseException {
			return fetchToken();
		}
		
		public TokenLoader(Context context, AppLauncherPresenter presenter) {
			super(context, presenter);
		}
		
		@Override
		public void handleResult(Loader loader, HttpResult result) {
			((AppLauncherPresenter) this.getPresenter()).onTokenLoaded(loader, result);
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (HttpResult) data);
		}
	}
}
