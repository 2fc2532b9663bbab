/*
 * A login form that checks a phone-number account and password, verifies them with an
 * AccountInsertTask, and then loads the user profile in a SessionCheckTask before completing
 * login. A successful verify result starts the session check. The check either completes login, or
 * hands off to the other-login or edit-profile callbacks when loading fails with code 4, or shows
 * a network error. One progress dialog spans both tasks, and cancelling it finishes the Activity.
 * Register and forgot-password clicks are passed to the RegisterCallback.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask.ResultListener;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;

public class LoginControl extends LinearLayout implements View.OnClickListener, ResultListener {
	public static final String TAG = LoginControl.class.getSimpleName();
	private TextView submitText = null;
	private TextView registerText;
	private TextView forgetPasswordText;
	private EditText accountInput = null;
	private EditText passwordInput = null;
	private CustomProgressDialog progressDialog;
	private AccountInsertTask loginVerifyTask;
	public LoginListener otherLoginListener;
	/**
	 * A value of 0 means a login typed into this form. Any other value, set through setLoginType,
	 * sends the session check outcome to otherLoginListener.
	 */
	private int loginType;
	private RegisterNewControl.RegisterCallback editProfileListener;
	private SessionCheckTask sessionCheckTask;

	public LoginControl(Context context) {
		super(context);
		initViews();
	}

	public LoginControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setOnResumeEditProfileListener(RegisterNewControl.RegisterCallback listener) {
		this.editProfileListener = listener;
	}

	public void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		// Padding is 25 dp on every side, converted to pixels for this screen.
		int padding = StringUtils.dipToPixels(getContext(), 25);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_login_control, this);
		submitText = (TextView) findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit);
		registerText = (TextView) findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register);
		forgetPasswordText = (TextView) findViewById(R.id.id_loocha_enterprise_login_forget_password);
		accountInput = (EditText) findViewById(R.id.id_loocha_enterprise_login_account);
		passwordInput = (EditText) findViewById(R.id.id_loocha_enterprise_login_password);
		registerText.setText(getResources().getString(R.string.free_register_0));
		submitText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		registerText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit:
			// Resets the type so a manual submit always follows the edit-profile path, even after
			// setLoginType was called.
			loginType = 0;
			attemptLogin();
			break;
		case com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register:
			// 已注册账号到达上限，无法注册
			if(ServerSetting.getServerSetting().isLoginAccountsOut())
			{
				AppHelper.showToastWithType(getContext().getString(R.string.login_accounts_max_limit), Toast.LENGTH_SHORT, 1);
			}else{
				if (editProfileListener != null) {
					editProfileListener.onValidateCodeRequested();
				}
				// The register link is hidden only when the account limit allows registration.
				registerText.setVisibility(GONE);
			}

			break;
		case R.id.id_loocha_enterprise_login_forget_password:
			if (editProfileListener != null) {
				editProfileListener.onCountingFinished();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Keeps the register link's visibility in step with the control's own visibility.
		registerText.setVisibility(visibility);
	}

	/**
	 * Drops the dialog so the next showProgress builds a new one for the current context.
	 */
	public void release() {
		hideProgress();
		progressDialog = null;
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void attemptLogin() {
		String loginname = this.accountInput.getText().toString().trim();
		String password = this.passwordInput.getText().toString().trim();
		if (StringUtils.isBlank(loginname)) {
			ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.login_account_hint, Toast.LENGTH_SHORT, 1);
		} else if (StringUtils.isBlank(password)) {
			ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.login_password_hint, Toast.LENGTH_SHORT, 1);
		} else if (!loginname.matches(BroadcastActions.phoneRegex)) {
			ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.input_legal_account, Toast.LENGTH_SHORT, 1);
		} else {
			login(loginname, password);
		}
	}

	/**
	 * Creates the dialog once and reuses it, changing only the message. Cancelling it by back
	 * press finishes the hosting Activity.
	 */
	private CustomProgressDialog showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (getContext() instanceof Activity)
						((Activity) getContext()).finish();
				}
			});
		}
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	private void login(String account, String password) {
		if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
			return;
		}
		loginWithListener(account, password, this);
	}

	public void loginWithListener(String account, String password, ResultListener listener) {
		showProgress(getResources().getString(com.teltano.loochadroid.R.string.login_verify)).show();
		// A verify task that is still running is left alone and no second one starts, although the
		// dialog is shown again.
		if (loginVerifyTask == null || loginVerifyTask.getStatus() == AsyncTask.Status.FINISHED) {
			loginVerifyTask = new AccountInsertTask("1");
			loginVerifyTask.setListener(listener);
			loginVerifyTask.execute(account, password);
		}
	}

	@Override
	public void onUriResult(Uri result) {
		// A null result or any first path segment other than "SUCCESS" counts as failure and only
		// hides the dialog.
		if (!(result instanceof Uri) || !result.getPathSegments().get(0).equals("SUCCESS")) {
			hideProgress();
		} else {
			// 登录验证成功，加载用户资料
			startSessionCheck(true);
			ProcessorRegistry.getProcessor(PhotoTagDao.class).clear2();
			ProcessorRegistry.getProcessor(GpChatProcessor.class).clear2();
		}
	}

	@Override
	public boolean shouldHandle() {
		return true;
	}

	public static interface LoginListener {
		public void onOtherLoginRequired(int loginType);

		public void onLoginSuccess();
	}

	public void setOtherLoginProfileEdit(LoginListener otherLoginProfileEdit) {
		this.otherLoginListener = otherLoginProfileEdit;
	}

	public void startSessionCheck(boolean sendBroadcast) {
		// Cancels any unfinished check so that only the newest task's result reaches
		// onPostExecute.
		if (sessionCheckTask != null && sessionCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
			sessionCheckTask.cancel(true);
			sessionCheckTask = null;
		}
		sessionCheckTask = new SessionCheckTask(sendBroadcast);
		sessionCheckTask.execute();
	}

	/**
	 * Each step runs inside the try, so a failure skips the steps after it but is only logged.
	 * When sendBroadcast is true, the finally block still sets RESULT_OK and finishes the context,
	 * which must then be an Activity.
	 */
	public static void completeLogin(final Context context, boolean sendBroadcast) {
		try {
			LoochaSettings.onLoginCompleted();
			Intent intent = new Intent();
			intent.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
			intent.setClass(context, CampusCloudService.class);
			context.startService(intent);
			Intent loginSuccessIntent = new Intent();
			loginSuccessIntent.setAction(BroadcastActions.loginSuccessAction);
			context.sendBroadcast(loginSuccessIntent);

			User user = LoochaSettings.getCurrentUser();
			// Refreshes the credit data only for a current user whose sign field is 1.
			if (user != null && user.sign == 1) {
				ActionCreditProcessor.getInstance().refresh();
			}
			// 处理未执行完的Intent
			CampusActivityManager.resumePendingIntent(context);
			CampusPreferences.setSessionActive(true);
			new ActLoochaCampusNav.ProductInfoTask().execute(2, new Integer[0]);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("LoginControl", "onExitApp with exception: ", e.getMessage());
		} finally {
			if (sendBroadcast) {

				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
			}
		}

	}

	private class SessionCheckTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Passed through to completeLogin, where true also finishes the Activity with RESULT_OK.
		 */
		private boolean sendBroadcast = true;

		public SessionCheckTask(boolean sendBroadcast) {
			this.sendBroadcast = sendBroadcast;
		}

		/**
		 * Gives three outcomes: true when the profile loads, false for a server error whose code
		 * reads as 4, and null for any other failure, including connection errors.
		 */
		protected Boolean doInBackground(Void... params) {
			try {
				StudentProcessor.getInstance().loadProfile(LoochaSettings.getLoginUserId());
				return true;
			} catch (ServerResponseException e) {
				// Comparing the text forms matches a code of 4 whatever type getCode returns.
				if (String.valueOf(4).equals(String.valueOf(e.getCode()))) {
					return false;
				}
			} catch (ConnectException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			hideProgress();
			if (result != null) {
				if (result) {
					// The other-login callback runs before login completes, so it sees the state
					// from before completeLogin.
					if (loginType != 0 && otherLoginListener != null) {
						otherLoginListener.onLoginSuccess();
					}
					AccountInsertTask.markLoginSuccess();
					completeLogin(getContext(), sendBroadcast);
				} else {
					if (loginType != 0 && otherLoginListener != null) {
						otherLoginListener.onOtherLoginRequired(loginType);
					} else if (editProfileListener != null) {
						// Reads the stored mobile, password and current user name. This assumes
						// getCurrentUser is set once verify succeeds.
						editProfileListener.onAccountFilled(LoochaSettings.getMobile(), LoochaSettings.getPassword(), LoochaSettings.getCurrentUser().name);
					}
				}
			} else {
				// Uses the application context for the toast, so it still shows if this view's
				// Activity is closing.
				ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
			}
		}
	}

}
