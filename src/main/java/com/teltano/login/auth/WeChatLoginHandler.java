/*
 * Runs WeChat OAuth for the "WeiChat" platform on top of BaseLoginHandler's token storage.
 * authorize either sends an SDK auth request, when no usable refresh token is stored, or refreshes
 * the token silently; a code from the SDK flow is exchanged through requestAccessToken. Each HTTP
 * call runs in an AsyncTask and ends in handleTokenResponse, which stores the access token, open
 * id and refresh token. It then notifies one callback that is still reachable: the account
 * listener in mode 1, otherwise the AuthView, otherwise the AuthCallback. Callbacks are held
 * through SoftReferences, so a collected one is skipped.
 */
package com.teltano.login.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.thirdparty.android.net.http.HttpUtils;
import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthView;
import com.teltano.login.model.WeichatToken;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochashareutil.R;

import java.lang.ref.SoftReference;
import java.security.SecureRandom;

public class WeChatLoginHandler extends BaseLoginHandler {
	/**
	 * Both values are read from string resources when the class is initialised, so BaseApplication
	 * must already exist at that point.
	 */
	protected final static String APP_ID = BaseApplication.getInstance().getString(R.string.wechat_app_id);
	protected final static String APP_SECRET = BaseApplication.getInstance().getString(R.string.wechat_app_secret);
	private SoftReference<AuthView> loginCallbackRef;
	private SoftReference<AccountSelectListener> resultCallbackRef;
	private SoftReference<AuthCallback> tokenCallbackRef;

	private com.tencent.mm.sdk.openapi.IWXAPI wxApi;

	/**
	 * Creates and registers the SDK API object on the first call and returns the same object
	 * afterwards.
	 */
	protected com.tencent.mm.sdk.openapi.IWXAPI getWxApi() {
		if (wxApi == null) {
			wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(BaseApplication.getInstance(), APP_ID);
			boolean result = wxApi.registerApp(APP_ID);
			AppLogger.debug("WeiChatShareHandler", "registerApp is ", String
					.valueOf(result));
		}
		return wxApi;
	}

	@Override
	public void refreshAccount(String token,AccountSelectListener listener) {
		// A stored open id is returned at once; otherwise the stored refresh token is sent in mode
		// 1, so that handleTokenResponse reports the new open id to this listener. The token
		// argument is not used.
		String openId = loadOpenId(getPlatform());
		if (TextUtils.isEmpty(openId)) {
			loadRefreshToken();
			// The listener is stored before the task starts, so it is in place when onPostExecute
			// reaches handleTokenResponse.
			resultCallbackRef = new SoftReference<AccountSelectListener>(listener);
			RefreshTokenTask refreshTokenTask = new RefreshTokenTask(1);
			refreshTokenTask.execute(new String[] { APP_ID, refreshToken });
		} else {
			listener.onAccountResult(openId, 7);
		}
	}

	@Override
	public void saveAccount(AccountSelectListener listener) {
		// Reads the access token from preferences, because the profile request needs it together
		// with the stored open id.
		loadToken();
		resultCallbackRef = new SoftReference<AccountSelectListener>(listener);
		UserProfileTask userProfileTask = new UserProfileTask();
		userProfileTask.execute(new String[] {token, loadOpenId(String.valueOf("WeiChat"))});
	}

	@Override
	public String getPlatform() {
		return "WeiChat";
	}
	
	@Override
	public void authorize(Context context, AuthView authView) {

		AppLogger.debug("WeiChat", "getAuthTokenFromNet");
		loginCallbackRef = new SoftReference<AuthView>(authView);
		loadRefreshToken();
		// Full interactive authorization is used when the refresh token is empty, equals the text
		// "null", or has passed its stored expiry.
		if (TextUtils.equals(refreshToken, "null") || TextUtils.isEmpty(refreshToken) || !isRefreshTokenValid()) {
			// Without the app installed, the user only sees a toast and no callback fires.
			if (!getWxApi().isWXAppInstalled()) {
				authView.showToast(context.getString(R.string.weichat_not_install));
				return;
			}
			// send oauth request
			com.tencent.mm.sdk.modelmsg.SendAuth.Req req = new com.tencent.mm.sdk.modelmsg.SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// generateState also writes this value to preferences under "key_weichat_state".
			req.state = generateState();
			getWxApi().sendReq(req);
		} else {
			// Mode 2 sends the result to the AuthView or the AuthCallback instead of the account
			// listener.
			RefreshTokenTask refreshTokenTask = new RefreshTokenTask(2);
			refreshTokenTask.execute(new String[] { APP_ID, refreshToken });
		}
	}

	/**
	 * Takes the authorization code from the SDK flow; the response is always handled in mode 2.
	 */
	public void requestAccessToken(final String code) {
		AccessTokenTask accessTokenTask = new AccessTokenTask();
		accessTokenTask.execute(new String[] { APP_ID, APP_SECRET, code });
	}

	private void handleTokenResponse(String response, int mode) {
		try {
			WeichatToken weichatToken = JsonSerializer.fromJsonString(response, WeichatToken.class);
			// An empty errcode counts as success; a non-empty one sends errmsg, or the errcode to
			// AuthCallback, instead.
			if (TextUtils.isEmpty(weichatToken.errcode)) {
				saveToken(weichatToken.access_token,
						String.valueOf(weichatToken.expires_in));
				// saveToken has just removed the stored open id, so it has to be written after
				// that call.
				saveOpenId(getPlatform(), weichatToken.openid);
				saveRefreshToken(weichatToken.refresh_token);
				// Only the first reachable callback in this order is notified; in mode 1 with a
				// collected listener, the result falls through to the AuthView.
				if (mode == 1 && resultCallbackRef != null
						&& resultCallbackRef.get() != null) {// 返回用户授权信息
					resultCallbackRef.get().onAccountResult(weichatToken.openid, 7);
				} else if (loginCallbackRef != null
						&& loginCallbackRef.get() != null) {// 返回登录后操作
					loginCallbackRef.get().loadUrl(weichatToken.access_token);
				} else if (tokenCallbackRef != null && tokenCallbackRef.get() != null) {
					// The AuthCallback receives "0" on success and the errcode text on failure.
					tokenCallbackRef.get().onToken("0");
				}
			} else {

				if (mode == 1 && resultCallbackRef != null
						&& resultCallbackRef.get() != null) {// 返回用户授权信息
					resultCallbackRef.get().onAccountError(-1, weichatToken.errmsg);
				} else if (loginCallbackRef != null
						&& loginCallbackRef.get() != null) {// 返回登录后操作
					loginCallbackRef.get().showToast(weichatToken.errmsg);
				} else if (tokenCallbackRef != null && tokenCallbackRef.get() != null) {
					tokenCallbackRef.get().onToken(weichatToken.errcode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null or malformed response ends here, and in this branch the AuthCallback is not
			// notified.
			if (mode == 1 && resultCallbackRef != null
					&& resultCallbackRef.get() != null) {// 返回用户授权信息
				resultCallbackRef.get().onAccountError(-1, "");
			} else if (loginCallbackRef != null
					&& loginCallbackRef.get() != null) {// 返回登录后操作
				loginCallbackRef.get().showToast("");
			}
		}
	}

	private String refreshToken;
	private long refreshTokenExpireTime;

	/**
	 * Compares the stored refresh-token expiry, in epoch seconds, with the SNTP clock divided by
	 * 1000; a missing token or an expiry of 0 gives false.
	 */
	public boolean isRefreshTokenValid() {
		if (token == null || !tokenLoaded)
			loadRefreshToken();
		return refreshToken != null && !refreshToken.trim().equals("")
				&& refreshTokenExpireTime >= SntpTimeService.getInstance().getCurrentTime() / 1000;
	}

	@Override
	public boolean isTokenValid() {
		// Always true, so a call to isTokenValid on this handler never triggers the base class's
		// lazy load.
		return true;
	}

	public static String generateState() {
		// The package name followed by a random double from 0 up to 100000 in text form.
		String str = BaseApplication.getInstance().getPackageName() + String.valueOf(new SecureRandom().nextDouble() * 100000);
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("key_weichat_state", str);
		editor.commit();
		return str;
	}

	public void saveRefreshToken(String refreshToken) {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);
		// An existing expiry is kept, so saving a newer refresh token does not extend it; only the
		// first save sets now plus 2,588,400 seconds (30 days minus one hour).
		long expireTime = prefs.getLong("key_weichat_refresh_token_expire_time", 0);
		if(expireTime == 0) {
			expireTime = SntpTimeService.getInstance().getCurrentTime() / 1000 + 60 * 60 * 24 * 30 - 60 * 60;
		}
		Editor editor = prefs.edit();
		editor.putString("key_weichat_refresh_token", refreshToken);
		editor.putLong("key_weichat_refresh_token_expire_time", expireTime);
		editor.commit();
	}

	public void loadRefreshToken() {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);
		// Missing entries read as "" and 0, which isRefreshTokenValid treats as invalid.
		refreshToken = prefs.getString("key_weichat_refresh_token", "");
		refreshTokenExpireTime = prefs.getLong("key_weichat_refresh_token_expire_time", 0);
	}

	public class UserProfileTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUserInfoResult(result);
		}

		/**
		 * params must be the access token and then the open id, in the order saveAccount passes
		 * them.
		 */
		protected String fetchUserInfo(String... params) {
			String access_token = params[0];
			String openid = params[1];
			Bundle parameters = new Bundle();
			parameters.putString("access_token", access_token);
			parameters.putString("openid", openid);
			return HttpUtils.openUrl("https://api.weixin.qq.com/sns/userinfo", "GET",
					parameters);
		}

		protected void onUserInfoResult(String result) {
			super.onPostExecute(result);

			AppLogger.debug("BaseLoginHandler", "GetUserProfile ", result);
			if (resultCallbackRef != null && resultCallbackRef.get() != null) {
				// An empty body is reported as an error; any other body, including an error JSON
				// from the API, is passed on as it is as the account result.
				if (TextUtils.isEmpty(result)) {
					resultCallbackRef.get().onAccountError(-1, result);
				} else {
					resultCallbackRef.get().onAccountResult(result, 7);
				}
			}
		}
	}

	public class RefreshTokenTask extends AsyncTask<String, Void, String> {
		/**
		 * 1 sends the result to the account listener; 2 sends it to the AuthView or the
		 * AuthCallback.
		 */
		private int mode;

	public RefreshTokenTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected String doInBackground(String... params) {
			return requestRefresh(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRefreshResult(result);
		}

		/**
		 * params must be the app id and then the refresh token; the app secret is not sent here.
		 */
		protected String requestRefresh(String... params) {
			String appId = params[0];
			String refreshToken = params[1];
			Bundle parameters = new Bundle();
			parameters.putString("appid", appId);
			parameters.putString("grant_type", "refresh_token");
			parameters.putString("refresh_token", refreshToken);
			return HttpUtils.openUrl("https://api.weixin.qq.com/sns/oauth2/refresh_token",
					"GET", parameters);
		}

		protected void onRefreshResult(String result) {
			super.onPostExecute(result);

			AppLogger.debug("BaseLoginHandler", "RefreshAccessToken ");
			
			handleTokenResponse(result, mode);
		}
	}

	public class AccessTokenTask extends AsyncTask<String, Void, String> {
		String appId;
		@Override
		protected String doInBackground(String... params) {
			return fetchAccessToken(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onAccessTokenResult(result);
		}

		/**
		 * params must be app id, secret and code, in the order requestAccessToken passes them.
		 */
		protected String fetchAccessToken(String... params) {
			appId = params[0];
			String appSecret = params[1];
			String code = params[2];
			Bundle parameters = new Bundle();
			parameters.putString("appid", appId);
			parameters.putString("secret", appSecret);
			parameters.putString("code", code);
			parameters.putString("grant_type", "authorization_code");
			return HttpUtils.openUrl("https://api.weixin.qq.com/sns/oauth2/access_token",
					"GET", parameters);
		}

		protected void onAccessTokenResult(String result) {
			super.onPostExecute(result);

			AppLogger.debug("BaseLoginHandler", "GetAccessToken ");
			handleTokenResponse(result, 2);
		}
	}
	
	/**
	 * Receives the result only when neither an account listener nor an AuthView is reachable.
	 */
	public interface AuthCallback{
		void onToken(String msg);
	}
}
