/*
 * Keeps one OAuth access token per platform, both in memory and in the private "share_token"
 * preferences, under keys built from the subclass's getPlatform() value. saveToken turns a
 * lifetime in seconds into an absolute expiry in epoch seconds, using the SntpTimeService clock,
 * and writes both values to the fields and to preferences. loadToken reads them back, and
 * isTokenValid triggers that load lazily on first use; clearToken removes the stored entries. Open
 * ids are kept under "<name>_open_id" through static helpers, and saveToken deletes the current
 * platform's open id. The AuthProvider callbacks are empty here.
 */
package com.teltano.login.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthProvider;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

/**
 * 登陆验证的基类,主要是保持和管理与登陆授权的相关信息
 *
 */
public abstract class BaseLoginHandler implements AuthProvider {
	
	/** 存到Preference里的授权token */
	protected String token;
	
	/** 授权token的过期时间 */
	protected long tokenExpireTime;
	
	/** 标示是否已经加载*/
	protected boolean tokenLoaded = false;
	
	/**
	 * 测试token是否有效,当其没有加载或者没有token的时候从本地加载
	 */
	public boolean isTokenValid(){
		// A reload also happens after clearToken, because that leaves token null even though
		// tokenLoaded is true.
		if(this.token == null || !tokenLoaded)
			loadToken();
		// Expiry is stored in seconds, so the SNTP clock in milliseconds is divided by 1000; a
		// null or blank token, or the default expiry of 0 written by loadToken, makes this false.
		return this.token != null && !token.trim().equals("") && tokenExpireTime >= SntpTimeService.getInstance().getCurrentTime()/1000;
	}

	/**
	 * 得到当前授权的唯一标示
	 */
	public abstract String getPlatform();
	
	/**
	 *存储用户的授权认证信息 
	 */
	protected boolean saveToken(String accessToken, String expires_in) {
		boolean result = false;
		// expires_in 是有效秒数,换算成以秒计的过期时间点后再存储
		long expirationTime = -1;
		try {
			// A null or non-numeric expires_in makes parseLong throw, which leaves -1 and skips
			// the save below.
			expirationTime = Long.parseLong(expires_in);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (accessToken != null && expirationTime != -1) {
			// Example: with now = 1,700,000,000 s and expires_in = 7200, the expiry becomes
			// 1,700,003,600; any expires_in of 3600 or less gives an expiry that is already past.
			long normalExpireTime = SntpTimeService.getInstance().getCurrentTime()/1000 + expirationTime - 60*60 ;
			//减去一个小时,提前更新令牌
			AppLogger.debug("BaseLoginHandler", "save token to local");
			this.token = accessToken;
			this.tokenExpireTime = normalExpireTime;
			this.tokenLoaded = true;
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token" ,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString(getPlatform(), accessToken);
			editor.putLong(getPlatform() + "_expires", normalExpireTime);
			// The raw lifetime is stored next to the computed expiry; loadToken reads only the
			// computed one.
			editor.putLong(getPlatform() + "_expires_time", expirationTime);
			editor.remove(getPlatform() + "_open_id");
			// commit writes synchronously, and its success is what this method returns.
			result = editor.commit();
		} else {
			AppLogger.warn("BaseLoginHandler", "token illegal or expire time illegal");
		}
		return result;
	}
	public static void saveOpenId(String loginName, String openId) {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(loginName + "_open_id", openId);
		editor.commit();
	}

	public static String loadOpenId(String loginName) {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);

		return prefs.getString(loginName + "_open_id", null);
	}
	/**
	 * 清除授权的令牌存储信息
	 */
	protected boolean clearToken(){
		boolean result = true;
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token" ,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(getPlatform());
		editor.remove(getPlatform() + "_expires");
		// Memory is reset only when the write succeeds, so a failed commit keeps the old token in
		// both places.
		if(editor.commit()){
			AppLogger.debug("BaseLoginHandler", "remove local token.");
			//重置
			this.token = null;
			this.tokenExpireTime = -1;
			this.tokenLoaded = true;
		}else{
			AppLogger.debug("BaseLoginHandler", "remove local token fail.");
			result = false;
		}
		return result;
	}
	
	/**
	 * 读取已经存储好的授权信息
	 */
	protected void loadToken(){
		AppLogger.debug("BaseLoginHandler", "read token from local: ", getPlatform());
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token",
				Context.MODE_PRIVATE);
		this.token = prefs.getString(getPlatform(), null);
		this.tokenExpireTime = prefs.getLong(getPlatform() + "_expires", 0);
		this.tokenLoaded = true;
	}

	@Override
	public void refreshAccount(String account,AccountSelectListener listener){

	}

	@Override
	public void authorize(Context context, AuthView authView) {
	}

	@Override
	public void saveAccount(AccountSelectListener listener) {

	}
}
