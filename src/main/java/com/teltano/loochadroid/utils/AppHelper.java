/*
 * Gathers static helpers the rest of the app calls for shared preferences, package and version
 * info, session teardown and process exit, toasts, launcher shortcuts and device checks.
 * Preference reads and writes go to one of two files, "loocha_preference.xml" or
 * "local_application", and every write commits synchronously. The logout paths share
 * resetUserSession, which clears login flags, notifications and cached user state before the
 * caller stops services or ends the process. Toasts go either to AlertService or to a delayed
 * broadcast, chosen by device checks that use reflection and build properties. Results that rely
 * on reflection fall back to false, -1 or 0 when the call fails.
 */
package com.teltano.loochadroid.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.receiver.CacheClearAlarm;
import com.teltano.loochadroid.service.AlertService;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppHelper {
	private static String TAG = AppHelper.class.getSimpleName();
	/**
	 * Reports only that the send call did not throw. No sent or delivery intents are passed, so
	 * the result says nothing about delivery, and any exception yields false.
	 */
	public static boolean sendSms(String phoneNumber,String message){
		boolean bRet = false;
		try{
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNumber,null,message,null,null);
			bRet = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	/**
	 * Wraps the state code and text in a single MContent and queues it through UploadManager as a
	 * MessageSent addressed to phoneNumber. Nothing is sent on this thread.
	 */
	public static void sendContentMessage(String phoneNumber,int state,String state_message){
		List<Object> filesList = new ArrayList<Object>();
	    MContent content = new MContent();
	    content.setType(String.valueOf(state));
	    content.setMessage(state_message);
	    filesList.add(content);
	  
		MessageSent sent = new MessageSent();
		sent.type = 151;
		sent.addReceiver(phoneNumber);
		// The enterprise id is the literal "1" in default view mode, otherwise the configured
		// default enterprise.
		sent.enterpriseId = LoochaSettings.isViewModeDefault() ? "1" : LoochaSettings.getDefaultEnterprise();
		UploadManager uploadManager = UploadManager.getInstance();
		uploadManager.submit(sent,filesList,null);
	}
	
	public static String getDeviceUniqueId(Context context){
		// Joins ANDROID_ID and the telephony device id with an underscore. String concatenation
		// turns a null part into the text "null" rather than failing.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)+"_"+((TelephonyManager) context
	                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return  id;
	}

	public static void removePreference(Context context,String key){
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously before returning.
		SharedPreferences preferences = context.getSharedPreferences("loocha_preference.xml", 0);
		preferences.edit().remove(key).commit();
	}
	/**
	 * Getters without a file argument use "loocha_preference.xml" and the Local variants use
	 * "local_application". Missing keys give false, 0 or the empty string unless a default is
	 * passed.
	 */
	public static boolean getBooleanPref(Context context, String key) {
		return getBooleanPrefInFile(context, key,"loocha_preference.xml",false);
	}
	public static boolean getBooleanPrefInFile(Context context, String key,String file_name,boolean default_value) {
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		return preferences.getBoolean(key, default_value);
	}
	public static int getIntPref(Context context, String key) {
		return getIntPrefInFile(context, key, "loocha_preference.xml",0);
	}
	public static int getLocalIntPref(Context context, String key) {
		return getIntPrefInFile(context, key, "local_application",0);
	}
	public static int getIntPrefInFile(Context context, String key, String file_name,int default_value) {
		int value = 0;
		// The read here and the write in setIntPrefInFile lock on the key object itself, so they
		// exclude each other only when callers pass the same String instance.
		synchronized (key) {
			SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
			value = preferences.getInt(key, default_value);
		}
		return value;
	}
	public static Long getLongPref(Context context, String key,Long default_value) {
		return getLongPrefInFile(context, key,"loocha_preference.xml",default_value);
	}
	public static Long getLocalLongPref(Context context, String key,Long default_value) {
		return getLongPrefInFile(context, key,"local_application",default_value);
	}
	public static Long getLongPrefInFile(Context context, String key,String file_name,Long default_value) {
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		return preferences.getLong(key, default_value);
	}
	/**
	 * Unlike the other getters without a file argument, this one reads "local_application", so it
	 * pairs with setLocalFloatPref.
	 */
	public static float getFloatPref(Context context, String key,float default_value){
		return getFloatPrefInFile(context, key,"local_application",default_value);
	}
	public static float getFloatPrefInFile(Context context, String key,String file_name,float default_value){
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		return preferences.getFloat(key, default_value);
	}
	public static String getStringPref(Context context, String key) {
		return getStringPrefInFile(context,key,"loocha_preference.xml","");
	}
	public static String getLocalStringPref(Context context,String key){
		return getStringPrefInFile(context,key,"local_application","");
	}
	public static String getStringPrefInFile(Context context, String key,String file_name,String default_value) {
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		return preferences.getString(key, default_value);
	}
	public static void setBooleanPref(Context context,String key,boolean value) {
		setBooleanPrefInFile(context,key,value,"loocha_preference.xml");
		// Writing "notification_personal_new_msg" through this method also updates the in-memory
		// LoochaSettings.personalNewMsgNotify; writing it with setBooleanPrefInFile does not.
		if ("notification_personal_new_msg".equals(key))
			LoochaSettings.personalNewMsgNotify = value;
	}
	public static void setBooleanPrefInFile(Context context,String key,boolean value,String file_name) {
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		Editor editor = preferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}
	public static void setIntPref(Context context,String key,int value){
		setIntPrefInFile(context, key, value, "loocha_preference.xml");
	}
	public static void setLocalIntPref(Context context,String key,int value){
		setIntPrefInFile(context, key, value,"local_application");
	}
	public static void setIntPrefInFile(Context context,String key,int value,String file_name){
		synchronized (key) {
			SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
			Editor editor = preferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	public static void setStringPref(Context context,String key,String value){
		setStringPrefInFile(context, key, value, "loocha_preference.xml");
	}
	public static void setLocalStringPref(Context context,String key,String value){
		setStringPrefInFile(context, key, value,"local_application");
	}
	public static void setStringPrefInFile(Context context,String key,String value,String file_name){
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		Editor editor = preferences.edit();
		editor.putString(key,value);	
		editor.commit();	
	}
	public static void setLongPref(Context context,String key,Long value){
		setLongPrefInFile(context,key,value,"loocha_preference.xml");
	}
	public static void setLocalLongPref(Context context,String key,Long value){
		setLongPrefInFile(context,key,value,"local_application");
	}
	public static void setLongPrefInFile(Context context,String key,Long value,String file_name){
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		Editor editor = preferences.edit();
		editor.putLong(key,value);	
		editor.commit();
	}
	public static void setLocalFloatPref(Context context,String key,float value){
		setFloatPrefInFile(context,key,value,"local_application");
	}
	public static void setFloatPrefInFile(Context context,String key,float value,String file_name){
		SharedPreferences preferences = context.getSharedPreferences(file_name, 0);
		Editor editor = preferences.edit();
		editor.putFloat(key,value);	
		editor.commit();
	}
	/**
	 * Besides returning versionName, it stores a numeric form in QueryParams.appVersion as
	 * major*1000000 + minor*1000 + patch, so "2.5.13" becomes 2005013. A name with fewer than
	 * three dot-separated parts throws inside the inner try, which leaves QueryParams.appVersion
	 * unchanged while the name is still returned.
	 */
	public static String getVersionName(Context context) {
		String appVersion = "";
		try {
			PackageInfo pi = null;
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersion = pi.versionName;
			try {
				String[] version_segs = appVersion.split("\\.");
				if (version_segs != null) {
					QueryParams.appVersion = String.valueOf(ValueParser.parseInt(version_segs[0])
							* 1000 * 1000 + ValueParser.parseInt(version_segs[1]) * 1000 + ValueParser.parseInt(version_segs[2]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}
	//获取包名
	public static String getPackageName2(Context context){
		String packageName = context.getPackageName();
		return packageName;
	}
	//获取版本号
	public static int getVersionCode(Context context){
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Goes through getVersionName, so each call also refreshes QueryParams.appVersion.
	 */
	public static String getAppVersionName(){
		return AppHelper.getVersionName(getAppContext());
	}
	/**
	 * Example: package "com.teltano.loochadroid" at version "2.5.13" gives
	 * "Android_loochadroid_2.5.13".
	 */
	public static String getClientTag(){
		return "Android_"+getShortAppId()+"_"+getAppVersionName();
	}
	public static String getShortAppId(){
		// Removes every run of letters followed by a dot, so "com.teltano.loochadroid" becomes
		// "loochadroid".
		return AppHelper.getAppPackageName().replaceAll("[a-zA-Z]+\\.", "");
	}
	public static String getAppPackageName(){
		return AppHelper.getPackageName2(AppHelper.getAppContext());
	}
	public static Context getAppContext(){
		return BaseApplication.getInstance();
	}
	/**
	 * The flag is set before scheduling, so only the first call schedules CacheClearAlarm; later
	 * calls find it true and return. Removing "key_clear_cache_file" lets it run again.
	 */
	public static void clearCacheFileOnce() {
		BaseApplication context = BaseApplication.getInstance();
		boolean isClearCacheFile = AppHelper.getBooleanPref(context,"key_clear_cache_file");
		if (!isClearCacheFile) {
			AppHelper.setBooleanPref(context, "key_clear_cache_file", true);
			new CacheClearAlarm().scheduleCacheClear(context);
		}
	}
	public static long  getAvailableStorageSize(){
		File root = Environment.getExternalStorageDirectory();
		StatFs fs = new StatFs(root.getAbsolutePath());
		// The cast widens the block count before the multiplication, so large volumes do not
		// overflow int. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
		return (long) fs.getAvailableBlocks() * fs.getBlockSize();
	}
	public static boolean isExternalStorageMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
	}
	
	public static void startLoginActivity()
    {
		// Session state is cleared before the index activity starts, so that activity opens logged
		// out. FLAG_ACTIVITY_NEW_TASK is required because the application context, not an
		// activity, starts it.
		resetUserSession();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(AppHelper.getAppContext(), AppConfig.getInstance().getIndexActivityClass());
        AppHelper.getAppContext().startActivity(intent);
    }
	public static void startBindActivity() {
		Intent intent = new Intent();
		// Resolved implicitly by an activity whose filter declares the action "<package>.bind".
		intent.setAction(AppHelper.getAppContext().getPackageName()+".bind");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppHelper.getAppContext().startActivity(intent);
	}
	public static boolean isMobileBound(){
		boolean isRet = true;
		String user_name = LoochaSettings.getMobile();
		// A mobile counts as bound when the login mobile contains no underscore and no
		// auto-registered id exists. Otherwise only if some bound account is non-empty and has
		// no underscore.
		if(user_name.indexOf("_") != -1 || !TextUtils.isEmpty(LoochaSettings.readAutoRegUserId())){
			String[] bind_accounts = LoochaSettings.getBindAccounts();
			if (bind_accounts != null) {
				// Example: a login mobile containing "_" with bind accounts ["a_b", "xyz"] returns
				// true, because "xyz" is non-empty and has no underscore.
				for (String acount : bind_accounts) {
					if (acount.indexOf("_") == -1 && !TextUtils.isEmpty(acount))
						return isRet;
				}
				// Bound accounts exist but none qualifies, so no mobile is reported as bound.
				// This is the same result as having no bound accounts at all.
				return false;
			}
			isRet = false;
		}
		return isRet;
	}
	public static boolean isUserLoggedIn() {
        // Requires both the logged-in flag and a non-blank mobile.
        boolean isLoggedIn = LoochaSettings.isLoggedIn() && !StringUtils.isBlank(LoochaSettings.getMobile());
        return isLoggedIn;
    }
	/**
	 * A logged-in user needs a non-blank mobile, and a visitor needs a non-null anonymous id.
	 * Unlike isUserLoggedIn, a logged-out visitor with an id counts as valid.
	 */
	public static boolean isSessionValid() {
	     boolean anonymousInfoUnVaild;
	     if (LoochaSettings.isLoggedIn()) {
	    	 anonymousInfoUnVaild = StringUtils.isBlank(LoochaSettings.getMobile());
	     }else{
	    	 anonymousInfoUnVaild = null == LoochaSettings.getVisitorAnonymousId();
	     }
	     return !anonymousInfoUnVaild;
	}
	/**
	 * Returns -1 when the package lookup fails, which keeps failure apart from a real code.
	 */
	public static int getVersionCodeSafe(Context ctx) {
        int v = -1;
        try {
            v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
	public static String getVersionNameSafe(Context ctx) {
        String v = "";
        try {
            v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
	public static boolean isAppInForeground(Context ctx) {
		final ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the topmost task. The package test uses startsWith, so any package whose
		// name begins with this app's name also counts as foreground.
		final List<RunningTaskInfo> runingTaskList = mActivityManager.getRunningTasks(1);
		return !runingTaskList.isEmpty() && runingTaskList.get(0).topActivity.getPackageName().startsWith(ctx.getPackageName());
	}
	/**
	 * Must run on a thread with a Looper, because it creates a Handler there. The steps are:
	 * cancel notifications, stop the sync service, finish the activity, broadcast
	 * "<package>.ExitApplication", then after 1000 ms release both database helpers and end the
	 * process.
	 */
	public static void exitApp(Activity activity){
		try{
			NotificationUtils.getInstance().onCancelNotificationAction();
			Intent intent = new Intent();
			intent.setAction("action.exit_app");
			intent.setClass(activity, AppConfig.getInstance().getSyncServiceClass());
			activity.stopService(intent);
			activity.finish();
			Intent stopIntent = new Intent();
			stopIntent.setAction(activity.getApplicationContext().getPackageName()+".ExitApplication");
			activity.sendBroadcast(stopIntent);
			Handler handler = new Handler();
			// The one-second delay lets the finish and the broadcast be handled before the
			// databases close and System.exit ends the process.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DatabaseHelper.releaseInstance();
					DatabaseHelper2.closeAll();
					System.exit(0);
				}
			}, 1000);
		}catch(Exception e){
			AppLogger.error(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Unlike exitApp, it clears the login flags and logs out, brings up the index activity with
	 * the home category, and exits at once with no delay.
	 */
	public static void exitAppToHome(Context context){
		try{
          	AppHelper.clearLoginPrefs();
			NotificationUtils.getInstance().onCancelNotificationAction();
			UserManager.getInstance().logout();
			Intent intent = new Intent();
			intent.setAction("action.exit_app");
			intent.setClass(context, AppConfig.getInstance().getSyncServiceClass());
			context.stopService(intent);
			Intent stopIntent = new Intent();
			stopIntent.setAction(context.getApplicationContext().getPackageName() + ".ExitApplication");
			context.sendBroadcast(stopIntent);

			Intent backHome = new Intent(Intent.ACTION_MAIN);
			backHome.addCategory(Intent.CATEGORY_HOME);
			backHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			backHome.setClass(context, AppConfig.getInstance().getIndexActivityClass());
			context.startActivity(backHome);

			// The databases are released in the same call right after the start request, so the
			// process ends immediately after startActivity returns.
			DatabaseHelper.releaseInstance();
			DatabaseHelper2.closeAll();
			System.exit(0);
		}catch(Exception e){
			AppLogger.error(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like exitAppToHome but does not clear login flags or start an activity, and it uses
	 * the one-second delayed exit of exitApp. It also needs a Looper on the calling thread.
	 */
	public static void exitAppDelayed(Context context){
		try{
			NotificationUtils.getInstance().onCancelNotificationAction();
			UserManager.getInstance().logout();
			Intent intent = new Intent();
			intent.setAction("action.exit_app");
			intent.setClass(context, AppConfig.getInstance().getSyncServiceClass());
			context.stopService(intent);
			Intent stopIntent = new Intent();
			stopIntent.setAction(context.getApplicationContext().getPackageName() + ".ExitApplication");
			context.sendBroadcast(stopIntent);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DatabaseHelper.releaseInstance();
					DatabaseHelper2.closeAll();
					System.exit(0);
				}
			}, 1000);
		}catch(Exception e){
			AppLogger.error(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shared by startLoginActivity, kickOut and restartAppTo. The order is: clear login flags,
	 * cancel notifications, drop cached friends, groups and user data, clear both anonymous
	 * members, release processors, log out of AppConfig, then mark the settings logged out with
	 * user id "0".
	 */
	private static void resetUserSession() {
		clearLoginPrefs();
		NotificationUtils.getInstance().onCancelNotificationAction();
		NotifyManager.getInstance().cancelAll();
		ProcessorRegistry.getProcessor(FriendProcessor2.class).clearFriends();
		LoochaSettings.clearGroupCache();
		UserManager.getInstance().clearAll(true);
		LoochaSettings.setAnonymousMember((GpMember) null);
		LoochaSettings.setAnonymousMemberForUser((GpMember) null);
		AppConfig.getInstance().releaseProcessors();
		AppConfig.getInstance().logout();
		LoochaSettings.setLoggedIn(false);
		LoochaSettings.setLoginUserId("0");
	}

	/**
	 * Ends the session without ending the process. Music notifications are unregistered, the
	 * connection service is paused and the sync service is stopped, but no activity is started.
	 */
	public static void kickOut(Context context){
		try{
			MusicNotificationManager.getInstance().unregister();
			resetUserSession();

			UserManager.getInstance().logout();
			ConnectionService.getInstance().pauseService();
			Intent intent = new Intent();
			intent.setAction("action.exit_app");
			intent.setClass(context, AppConfig.getInstance().getSyncServiceClass());
			context.stopService(intent);
		}catch(Exception e){
			AppLogger.error(TAG, "kick out with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * The finally block calls System.exit(0) on success and on failure alike. The process
	 * therefore always ends right after startActivity asks for toClass in a new task, and a thrown
	 * exception is only logged.
	 */
	public static void restartAppTo(Activity activity,Class<? extends Activity> toClass){
		try{
			resetUserSession();
			UserManager.getInstance().logout();
			Intent intent = new Intent();
			intent.setAction("action.exit_app");
			intent.setClass(activity, AppConfig.getInstance().getSyncServiceClass());
			activity.stopService(intent);
			ConnectionService.getInstance().pauseService();
			LoochaPushClient.getInstance().freePushClient();
			Intent activityIntent = new Intent();
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.setClass(activity, toClass);
			activity.startActivity(activityIntent);
			activity.finish();
		}catch(Exception e){
			AppLogger.error(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}finally{
			System.exit(0);
		}
	}
	/**
	 * Clears the two login-pass flags in the "storexml" file; other keys in that file are kept.
	 */
	public static void clearLoginPrefs(){
		SharedPreferences.Editor sharedActivityPreferences = AppHelper.getAppContext().getSharedPreferences("storexml",
				Context.MODE_PRIVATE).edit();
		sharedActivityPreferences.putBoolean("userLoginPass", false);
		sharedActivityPreferences.putBoolean("campusLoginPass", false);
		sharedActivityPreferences.commit();
	}
	/**
	 * The null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
	 * anything. The result is true only when the status is charging or full and the plug is USB,
	 * so charging on AC gives false.
	 */
	public static boolean isCharging(){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = BaseApplication.getInstance().registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		return isCharging && usbCharge;
	}
	
	/**
	 * Requires a "pdus" extra whose elements are byte arrays. One SmsMessage is built per PDU in
	 * order, so a multipart message yields several entries.
	 */
	public static final SmsMessage[] getSmsMessagesFromIntent(Intent intent) {  
		Object messages[] = (Object[]) intent.getSerializableExtra("pdus");  
		byte[][] pduObjs = new byte[messages.length][];
		for (int i = 0; i < messages.length; i++) {
			pduObjs[i] = (byte[]) messages[i];
		}
		byte[][] pdus = new byte[pduObjs.length][];
		int pduCount = pdus.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];
		for (int i = 0; i < pduCount; i++) {
			pdus[i] = pduObjs[i];
			msgs[i] = SmsMessage.createFromPdu(pdus[i]);
		}
		return msgs;
	}
	/**
	 * Empty or null messages are dropped here and again in showToastWithPriority;
	 * showToastWithType itself does not check.
	 */
	public static void showToast(String message){
		if(!TextUtils.isEmpty(message)) {
			showToastWithPriority(message, 0);
		}
	}
	public static void showToastWithPriority(String message,int priority){
		if(!TextUtils.isEmpty(message)) {
			showToastWithType(message, priority, 0);
		}
	}
	/**
	 * The inner branch is reached only when one of the two device checks is true, so the route
	 * reduces to this. On those devices, AlertService is used when the API is 19 or higher and
	 * popup permission is granted; otherwise a broadcast is sent 850 ms later. On all other
	 * devices, AlertService is always used.
	 */
	public static void showToastWithType(String message,int priority,int type){
		BaseApplication context = BaseApplication.getInstance();
		if (isMiui(context) || hasSmartBar()) {
			if ((Build.VERSION.SDK_INT >= 19 && hasSmartBar() && hasPopupPermission(context)) || (Build.VERSION.SDK_INT >= 19 && isMiui(context) && hasPopupPermission(context))) {
				Intent intent = new Intent(context, AlertService.class);
				intent.putExtra("toast_param_message", message);
				intent.putExtra("toast_param_priority", priority);
				intent.putExtra("toast_param_type", type);
				context.startService(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra(BroadcastActions.toastTextExtra, message);
				intent.putExtra(BroadcastActions.toastPriorityExtra, priority);
				intent.putExtra(BroadcastActions.toastTypeExtra, type);
				intent.setAction(BaseApplication.getInstance().getPackageName() + ".CampusToast");
				showToast(intent, context);
			}
		} else {
			Intent intent = new Intent(context, AlertService.class);
			intent.putExtra("toast_param_message", message);
			intent.putExtra("toast_param_priority", priority);
			intent.putExtra("toast_param_type", type);
			context.startService(intent);
		}
	}

	/**
	 * Sends the broadcast from LoochaExecutor after 850 ms rather than at once.
	 */
	private static void showToast(final Intent intent, final Context context) {
		LoochaExecutor.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		}, 850, TimeUnit.MILLISECONDS);
	}

	/**
	 * Asks the launcher through INSTALL_SHORTCUT to add an icon that starts the package's launch
	 * intent. Setting "duplicate" to false asks it not to add a second copy, and nothing reports
	 * whether the launcher acted.
	 */
	public static void createShortcut(Context context){
		final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		//创建点击快捷方式后操作（这里指根据按键操作的意图{此处为显示Activity}）  
		PackageManager pManager = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent appIntent = pManager.getLaunchIntentForPackage(packageName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);  
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getString(R.string. app_name));  
		intent.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher); 
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
		context.sendBroadcast(intent);  
	}
	
	public static boolean hasShortcut(Context context) { 
	    boolean isInstallShortcut = false; 
	    final String title = context.getString(R.string.app_name); 
	    final String packageName = context.getPackageName();
	    String authority = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
	    AppLogger.debug("hasShortcut", authority);
	    // no launcher provider found: treat the shortcut as present
		if(TextUtils.isEmpty(authority))
	    	return true;
	    // Matches a favorite whose title equals the app name or whose intent text contains the
	    // package name. A null cursor leaves the result false.
	    Uri CONTENT_URI = Uri.parse("content://"+authority+ "/favorites?notify=true");
	    Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, " title = ? OR intent like ?",
	            new String[]{title, "%" + packageName + "%"}, null); 
	    try {
	        if(cursor!=null && cursor .getCount()>0){ 
	            isInstallShortcut= true; 
	        } 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
	    return isInstallShortcut; 
	}
	
	/**
	 * Scans installed packages in the order PackageManager returns them and returns the authority
	 * of the first provider whose read or write permission equals myPermission. Returns null when
	 * the permission is null or nothing matches.
	 */
	static String findProviderAuthority(Context context, String myPermission) {
		if(myPermission == null){
			return null;
		}
		List<PackageInfo> packagesInfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        
        if(packagesInfo == null){
        	return null;
        }
        for (PackageInfo pkgInfo : packagesInfo) {
            ProviderInfo[] providers = pkgInfo.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (myPermission.equals(provider.readPermission) ||
                            myPermission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * From API 19 the answer comes from the app-ops check; below that it tests bit 27 of the
	 * application flags.
	 */
	public static boolean hasPopupPermission(Context mContext) {
		// Android 4.4 and above
		if (Build.VERSION.SDK_INT >= 19) {
			// 24: AppOpsManager.OP_SYSTEM_ALERT_WINDOW
			return checkOpAllowed(mContext, 24);
		}
		if ((mContext.getApplicationInfo().flags & (1 << 27)) == 1 << 27) {
			return true;
		} else {
			return false;
		}
	}

	
	
	/**
	 * Calls checkOp through reflection with the calling uid and the package name. When
	 * invokeAppOpsMethod fails it returns -1, which is never MODE_ALLOWED, so the result is false.
	 * Other exceptions are logged and also give false.
	 */
	protected static boolean checkOpAllowed(Context mContext, int op) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager ops = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
			try {
				// Outside an incoming binder call, Binder.getCallingUid returns this process's own
				// uid.
				Integer mode = (Integer) invokeAppOpsMethod(ops, METHOD_CHECK_OP, op, Binder.getCallingUid(), getPackageNameStrict(mContext));
				return mode.intValue() == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				AppLogger.error("CheckMIUI", e.toString());
			}
		} else {
			AppLogger.error("CheckMIUI", "Below API 19 cannot invoke!");
		}
		return false;
	}

	public static String getPackageNameStrict(Context mContext) throws PackageManager.NameNotFoundException {
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		return pi.packageName;
	}

	/**
	 * getDeclaredMethod looks only at methods declared on the runtime class of appOpsManager with
	 * the signature (int, int, String). Any lookup or invocation failure returns the Integer -1
	 * instead of throwing.
	 */
	public static Object invokeAppOpsMethod(AppOpsManager appOpsManager, String methodName, int op, int uid, String packageName) {
		Class<? extends AppOpsManager> classz = appOpsManager.getClass();
		Class[] classes = new Class[]{int.class, int.class, String.class};
		Object[] objects = new Object[]{op, uid, packageName};
		Method method = null;
		try {
			method = classz.getDeclaredMethod(methodName, classes);
			return method.invoke(appOpsManager, objects);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private final static String METHOD_CHECK_OP = "checkOp";

	/**
	 * True when any of three ro.miui.* build properties is present. A failure reading the
	 * properties gives false.
	 */
	public static boolean isMiui(Context context) {
		try {
			BuildProp props = BuildProp.getInstance();
			return props.getProperty("ro.miui.ui.version.code", null) != null
					|| props.getProperty("ro.miui.ui.version.name", null) != null
					|| props.getProperty("ro.miui.internal.storage", null) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * getMethod throws when Build has no public hasSmartBar method, so this returns true exactly
	 * when that method exists. The method itself is never called.
	 */
	public static boolean hasSmartBar() {
		try {
			Method method = Build.class.getMethod("hasSmartBar");
			return method != null;
		} catch (Exception e) {
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucentStatusBar(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Cache for getStatusBarHeight, where 0 means not yet resolved.
	 */
	private static int statusBarHeight = 0;
	/**
	 * Reads the resource id of the internal status_bar_height dimension by reflection and converts
	 * it to pixels once. If the lookup fails the cache stays 0, so the next call tries again and
	 * the caller gets 0 meanwhile.
	 */
	public static int getStatusBarHeight(Context context) {
		if(statusBarHeight != 0) {
			return statusBarHeight;
		}
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
