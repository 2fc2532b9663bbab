/*
 * Binds third-party accounts to the logged-in user. A tapped tab's position tag (1, 2, 3 or 7)
 * picks an auth provider unless that account is already bound. The provider's loadUrl callback
 * stores the returned string as the token, asks the provider for the account and shows a progress
 * dialog. The account result triggers BindAccountTask, which posts the account to the bind
 * endpoint off the main thread. The task then maps the outcome to a code and reports back through
 * BindResultListener. That listener dismisses the dialog and refreshes the tabs on success.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.campus.UserAccount;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.controls.TabBindControl;
import com.teltano.loochadroid.ui.controls.tasks.LoginTask;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthProvider;
import com.teltano.login.AuthManager;
import com.teltano.login.AuthView;
import com.teltano.callback.DefaultShareManager;
import com.teltano.share.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/***
 * 界面不复杂，无需通过Presenter的转接，直接使用Control了
 * 
 */
@ActivityConfig(needLogin = true)
public class ActCampusBindAccounts extends SecondaryPageActivity {

	private TabBindControl tabBindControl;
	private AuthProvider loginAction;
	private String loginToken;
	private String loginId;
	private Handler handler = new Handler();
	private CustomProgressDialog progressDialog;

	/**
	 * This override sets the page title on the page control and returns no view.
	 */
	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(getString(R.string.bind_accounts));
		return null;
	}

	/**
	 * Builds the tab control, which sends tab clicks to onClick here. The DefaultShareManager
	 * instance is fetched and its return value discarded.
	 */
	@Override
	protected void showLoading() {
		DefaultShareManager.getInstance();
		tabBindControl = new TabBindControl(this);
		tabBindControl.setBindClickListener(this);
		tabBindControl.initViews();
		addPageEnd(tabBindControl);
		// Resizes the window for the soft keyboard and asks for it to be shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	private AuthView loginCallback = new AuthView() {
		@Override
		public void showToast(String message) {
			ToastHelper.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
		}

		@Override
		public void showProgress() {
		}

		@Override
		public void loadUrl(String url) {
			// The string delivered as a URL is kept as the token and later sent as the bound
			// account's password.
			loginToken = url;
			loginAction.refreshAccount(url, accountSelectListener);
			showProgressDialog();
		}

	};

	/**
	 * A tag outside 1, 2, 3 and 7 leaves loginAction as an earlier click set it, so that provider
	 * is authorized again; a null field skips authorization.
	 */
	@Override
	public void onClick(View v) {

		switch ((Integer) v.getTag(R.id.position)) {
		case 1:
			if (tabBindControl != null && tabBindControl.isQqBound()) {
				ToastHelper.showToast(this,
						getString(R.string.bind_account_already, getString(R.string.str_qq)), Toast.LENGTH_SHORT);
				return;
			}
			loginAction = AuthManager.getProvider("Tecent");
			break;
		case 2:
			if (tabBindControl != null && tabBindControl.isSinaBound()) {
				ToastHelper.showToast(this,
						getString(R.string.bind_account_already, getString(R.string.str_sina)), Toast.LENGTH_SHORT);
				return;
			}
			loginAction = AuthManager.getProvider("Sina");
			break;
		case 3:
			if (tabBindControl != null && tabBindControl.isRenrenBound()) {
				ToastHelper.showToast(this,
						getString(R.string.bind_account_already, getString(R.string.str_renren)), Toast.LENGTH_SHORT);
				return;
			}
			loginAction = AuthManager.getProvider("RenRen");
			break;
		case 7:
			if (tabBindControl != null && tabBindControl.isWeixinBound()) {
				ToastHelper.showToast(this,
						getString(R.string.bind_account_already, getString(R.string.str_weixin)), Toast.LENGTH_SHORT);
				return;
			}
			loginAction = AuthManager.getProvider("WeiChat");
			break;
		default:
			break;
		}
		if (loginAction != null) {
			loginAction.authorize(this, loginCallback);
		}
	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		// Posting to the Handler, created with the activity on the main looper, lets this be
		// called from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	private void dismissProgressDialog() {
		// Dismisses without checking isShowing; a dialog never created is skipped.
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	private AccountSelectListener accountSelectListener = new AccountSelectListener() {
		@Override
		public void onAccountResult(Object obj, int id) {
			loginId = obj.toString();
			AppLogger.debug(ActCampusBase.TAG, loginId);
			// Multiplies the provider's expiry by 1000 in long arithmetic, so 7200 becomes 7200000
			// without int overflow.
			long expiresTime = TimeUtil.getExpiresIn(LoginTask.platformName(id)) * 1000L;
			// Argument order matters: bindAccount reads the id, token and expiry as params 0, 1
			// and 2.
			new BindAccountTask(bindListener, id).execute(loginId, loginToken, String.valueOf(expiresTime));
		}

		@Override
		public void onAccountError(int id, String link) {
			// On an account error, the only effect is dismissing the dialog on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
		}
	};

	private BindResultListener bindListener = new BindResultListener() {
		@Override
		public void onBindResult(int platform, boolean result) {
			// The platform and result flag are ignored; the tabs are refreshed to show the new
			// bound state.
			tabBindControl.refreshTabs();
		}

		@Override
		public void onBindFinished() {
			// Called for every task outcome, so the progress dialog always closes.
			dismissProgressDialog();
		}
	};

	public interface BindResultListener {
		public void onBindResult(int platform, boolean result);
		public void onBindFinished();
	}

	/**
	 * Static task that holds its listener only weakly, so every use checks get() for null. Result
	 * codes: 0 success, -1 general failure, -2/-3/-4 specific server rejections.
	 */
	public static class BindAccountTask extends AsyncTask<String, Void, Integer> {
		public WeakReference<BindResultListener> listener;
		private int bindType;

		public BindAccountTask(BindResultListener listener, int type) {
			this.listener = new WeakReference<BindResultListener>(listener);
			this.bindType = type;
		}

		protected Integer bindAccount(String... params) {

			try {
				UserAccount account = new UserAccount();
				// Types below 10 get a leading zero, so type 7 with id "abc" gives "07_abc" and
				// type 12 gives "12_abc".
				account.account_name = ((bindType < 10) ? "0" + bindType : bindType) + "_" + params[0];
				account.password = params[1];
				// A non-numeric expiry makes parseLong throw, which the generic catch turns into
				// -1.
				account.expires_time = Long.parseLong(params[2]);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", LoochaSettings.getLoginUserId());
				ServerResponseCreditMessage result = UserManager.getInstance().postJson(map, CampusApiPaths.bindAuth, account, ServerResponseCreditMessage.class);
				// A null response falls through to -1. A non-null one records the account locally
				// and dispatches any credit totals before returning 0.
				if (result != null) {
					LoochaSettings.addBindAccount(account.account_name);
					if (result.userCredit != null) {
						AppConfig.dispatchEvent(result.userCredit.now_credit, null);
						AppUtil.dispatchEvent(1, new Object[]{result.userCredit.all_credit});
					}
					return 0;
				}
			} catch (ServerResponseException responseException) {
				// Status messages "452", "453" and "457" map to -2, -3 and -4; any other server
				// error falls through to -1.
				if (String.valueOf(452).equals(responseException.getStatusMessage())) {
					return -2;
				} else if (String.valueOf(453).equals(responseException.getStatusMessage())) {
					return -3;
				} else if (String.valueOf(457).equals(responseException.getStatusMessage())) {
					return -4;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		protected void handleResult(Integer result) {
			// onBindFinished runs first, whatever the outcome.
			if(listener!=null && listener.get()!=null){
				listener.get().onBindFinished();
			}
			// A null result is treated as the general failure -1.
			int code = result == null ? -1 : result;
			switch (code) {
			case 0:
				if(listener!=null && listener.get()!=null){
					listener.get().onBindResult(bindType, true);
				}
				break;
			case -1:
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_account_error, Toast.LENGTH_SHORT);
				break;
			case -2:
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_account_invalid, Toast.LENGTH_SHORT);
				break;
			case -3:
			// Codes -3 and -4 share the same already-exists toast; codes without a case show
			// nothing.
			case -4:
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_account_exist, Toast.LENGTH_SHORT);
				break;
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			return bindAccount(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
	}

	
}
