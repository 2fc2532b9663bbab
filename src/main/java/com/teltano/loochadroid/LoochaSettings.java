/*
 * Holds process-wide settings and session state as static fields, most of them read lazily from
 * SharedPreferences files such as "loocha_preference.xml", "storexml" and
 * "campus_profile_preference.xml", or from per-name files. The public flag fields only hold stored
 * values after init has run; init also fills the group-set cache for the current login id. Session
 * getters cache their first read in nullable wrapper fields so that later calls skip the disk.
 * Setters update the field and commit the preference together. Group membership sets are kept per
 * user id in a cache backed by JSON in a per-user preference file, and toggled sets are pushed to
 * the server on a background executor.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.StringSetMapBean;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.DeviceInfo;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoochaSettings {
	public static String microVideoStatusKey = "key_micro_video_status";
	public static String contentHeightKey = "key_content_height";
	public static boolean notificationAll = true;
	public static boolean notificationSound = false;
	public static boolean notificationVibrate = false;
	public static boolean notificationLight = false;
	public static boolean pcFlag = false;
	public static boolean uploadTrac = false;
	public static boolean groupNewMsgNotify = false;
	public static boolean personalNewMsgNotify = true;
	public static boolean postContacts = false;
	public static boolean privateFlagL = false;
	public static boolean firstCampusMeSpaceGuide = true;
	public static boolean firstCampusSettingGuide = true;
	public static boolean firstCampusFriendGuide = true;
	public static boolean firstCampusSlideGuide = true;
	public static boolean firstCampusRecordGuide = true;
	public static boolean firstPushGuide = true;
	public static boolean firstCampusPushToTalk = true;
	public static boolean cookieFirstNewVersion = false;
	public static boolean cookieFirstNewVersionGuide = false;
	public static boolean cookieFirstLittleFriendGuide = false;
	public static boolean cookieFirstTelecomPage = false;
	public static boolean newNotice = false;
	public static boolean newGroupNotice = false;
	public static boolean friendRequest = false;
	public static boolean showNewFeatureGuide = false;
	public static boolean showSettingGuide = false;
	public static String onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.toString();
	public static boolean simAvailable = true;
	public static boolean loadDynamicView = false;
	/**
	 * Keyed by the user id passed to getGroupMap, and that id may be "0" or null. The values are
	 * the string-to-set maps built by loadGroupMap, so the raw Map type stands for Map<String,
	 * Set<String>>.
	 */
	private static Map<String, Map> groupCache = new HashMap();
	public static boolean syncFriendFinish = false;
	public static Map<String, BitmapUtils.GroupAvatarBuilder> resourceMap = new HashMap<String, BitmapUtils.GroupAvatarBuilder>();
	/**
	 * Set to -1 by loadPreferences when nothing has been stored, and written through by
	 * setWuxiUser.
	 */
	private static int wuxiUser;
	private static FriendCache campusAdmin;
	private static String imsi;
	/**
	 * Stays null until the first addCounter, which is why getCounters can return null.
	 */
	private static Map<String, Long> counters;
	private static String loginUserId;
	/**
	 * These boxed fields use null to mean "not read from preferences yet". Each getter fills its
	 * field once and each setter overwrites it, so a value written to the file by other code is
	 * not seen until the process restarts.
	 */
	private static Integer loginUserFlag;
	private static String autoRegUserId;
	private static String lastValue;
	private static Boolean loggedIn;
	private static Boolean registered;
	private static User currentUser;
	private static User visitorUser;
	private static String phoneKey;
	private static String loginAdminFlag;
	private static String loginAdminGame;
	private static String loginAdminCampus;
	private static Boolean pendingFlag;
	private static GpMember anonymousMember;
	private static GpMember anonymousMemberForUser;
	private static Boolean firstLoginFlag;
	private static String imei;
	private static String defaultEnterprise;
	private static Boolean campusLoggedIn;
	private static String college;
	private static String collegeFaculty;
	private static String deviceId;
	private static boolean inSync = false;
	/**
	 * True until the push connection has started once since launch, and again after a login made
	 * while it was down.
	 */
	public static boolean firstLaunch = true;

	/**
	 * Adds to a running total for each name. A new name starts at the given amount:
	 * addCounter("x", 3) and then addCounter("x", 2) leave "x" at 5, and a negative amount lowers
	 * the total. All counter methods synchronize on the class.
	 */
	public synchronized static void addCounter(String counterName, long amount) {
		if (counters == null) {
			counters = new HashMap<String, Long>();
		}
		if (counters.containsKey(counterName)) {
			long val = counters.get(counterName);
			counters.put(counterName, val + amount);
		} else {
			counters.put(counterName, amount);
		}
	}

	/**
	 * Returns a copy, so the caller can iterate it while other threads keep counting. The result
	 * is null if no counter was ever added, and an empty map after clearCounters.
	 */
	public synchronized static Map<String, Long> getCounters() {
		Map<String, Long> countersSnapshot = null;
		if (counters == null) {
			countersSnapshot = null;
		} else {
			countersSnapshot = new HashMap<String, Long>(counters.size());
			countersSnapshot.putAll(counters);
		}
		return countersSnapshot;
	}

	/**
	 * Empties the map but keeps it, so getCounters returns an empty map afterwards, not null.
	 */
	public synchronized static void clearCounters() {
		if (counters != null) {
			counters.clear();
		}
	}

	public synchronized static void setInSync(boolean inSync) {
		LoochaSettings.inSync = inSync;
	}

	public synchronized static boolean getInSync() {
		return inSync;
	}

	/**
	 * Until this runs, the public flags hold their field initializers. After it runs, the defaults
	 * passed to the preference reads decide them; for example, notificationAll reads false when it
	 * is absent.
	 */
	public static void init(Context context) {
		loadPreferences(context);
	}

	private static void loadPreferences(Context context) {
		// Most flags come from "loocha_preference.xml". The guide flags tied to a version are read
		// below from the separate "store_first_login" file.
		SharedPreferences pref = context.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		notificationAll = pref.getBoolean("notification_all", false);
		notificationSound = pref.getBoolean("notification_sound", true);
		notificationVibrate = pref.getBoolean("notification_vibrate", true);
		notificationLight = pref.getBoolean("notification_light", true);
		onlineMode = pref.getString("loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.ONLINE.toString());
		// The stored string is matched with endsWith, checked in the order ONLINE, DND, INVISIBLE,
		// and the first match sets the presence mode. A string that matches none of them stays in
		// onlineMode but leaves the presence mode unchanged.
		if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())) {
			PushToTalkPresence.getInstance().updateSelfOnlineMode(
					PushToTalkPresence.LoochaOnlineMode.ONLINE);
		} else if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.DND
				.toString())) {
			PushToTalkPresence.getInstance().updateSelfOnlineMode(
					PushToTalkPresence.LoochaOnlineMode.DND);
		} else if (onlineMode.endsWith(PushToTalkPresence.LoochaOnlineMode.INVISIBLE
				.toString())) {
			PushToTalkPresence.getInstance()
					.updateSelfOnlineMode(
							PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
		}
		uploadTrac = pref.getBoolean("key_upload_trac", false);
		groupNewMsgNotify = pref.getBoolean("notification_group_new_msg", false);
		personalNewMsgNotify = pref.getBoolean("notification_personal_new_msg", true);
		firstCampusMeSpaceGuide = pref.getBoolean("firstCampusMeSpaceGuide", true);
		firstCampusSettingGuide = pref.getBoolean("firstCampusMeSettingGuide", true);
		firstCampusFriendGuide = pref.getBoolean("firstCampusFriendGuide", true);
		firstCampusSlideGuide = pref.getBoolean("firstCampusSlideGuide", true);
		firstCampusRecordGuide = pref.getBoolean("firstCampusRecordGuide", true);
		firstPushGuide = pref.getBoolean("firstPushGuide", true);
		firstCampusPushToTalk = pref.getBoolean("firstCampusPushToTalk", true);
		cookieFirstNewVersion = pref.getBoolean("cookie_first_new_version", true);
		SharedPreferences firstLoginPref = context.getSharedPreferences("store_first_login", Context.MODE_PRIVATE);
		// The key carries the current version code, so each new version code reads a key that does
		// not exist yet. The flag then defaults to true again, which shows the guide once per
		// upgrade.
		cookieFirstNewVersionGuide = firstLoginPref.getBoolean("cookie_first_new_version_guide_" +
				AppHelper.getVersionCodeSafe(BaseApplication.getInstance()), true);
		cookieFirstLittleFriendGuide = firstLoginPref
				.getBoolean("cookie_first_little_friend_guide_" + AppHelper.getVersionCodeSafe(BaseApplication.getInstance()), true);
		cookieFirstTelecomPage = firstLoginPref.getBoolean("cookie_first_enter_telecom_page", true);
		newNotice = pref.getBoolean("key_new_notice", false);
		newGroupNotice = pref.getBoolean("key_new_group_notice", false);
		friendRequest = pref.getBoolean("key_friend_request", false);
		// simAvailable follows network availability at load time, and it is not refreshed here
		// afterwards.
		if (NetworkUtils.isNetworkAvailable(context)) {
			simAvailable = true;
		} else {
			simAvailable = false;
		}
		// A fresh install reads 0 here. With a stored value of 10 and a new_feature_version
		// resource of 12, the test 10 < 12 sets showNewFeatureGuide to true; with a stored value
		// of 12 it is false.
		int currentVersion = pref.getInt("key_last_version_code", 0);
		int newFuctureVesion = context.getResources()
				.getInteger(R.integer.new_feature_version);
		if (currentVersion < newFuctureVesion) {
			showNewFeatureGuide = true;
		} else {
			showNewFeatureGuide = false;
		}
		// This works like the check above, but compares against the app's own version code. For
		// example, a stored 40 against a running 41 shows the settings guide.
		int versionCode = pref.getInt("key_last_version_code_for_setting", 0);
		int currentVersionCode = AppHelper.getVersionCodeSafe(BaseApplication.getInstance());
		if (versionCode < currentVersionCode) {
			showSettingGuide = true;
		} else {
			showSettingGuide = false;
		}
		loadDynamicView = pref.getBoolean("key_load_dynamic_view", true);
		wuxiUser = pref.getInt("cookie_wuxi_user", -1);
		postContacts = pref.getBoolean("key_post_contacts", true);
		syncFriendFinish = pref.getBoolean("key_sync_friend_finish", false);
		// Warms groupCache for the current id. When the user is logged out, readLoginUserId yields
		// "0", so the map cached here is the one stored under "my_group_map_0".
		getGroupMap(getLoginUserId());
	}

	/*
	 * Store the root dir as hidden, so user can not see with file browser
	 */
	public static final String rootDir = Environment
			.getExternalStorageDirectory() + "/.Loocha";
	public static final String photoCacheDir = rootDir + "/.photoCache/";
	public static final String photoThumbCacheDir = rootDir + "/.photoThumbCache/";
	public static final String cameraPhotoCacheDir = rootDir + "/.CameraPhotoCache";
	public static final String tmpDir = rootDir + "/.tmp/";

	public static final String appDir = Environment
			.getExternalStorageDirectory() + "/Loocha";
	public static final String photoDir = appDir + "/Photo";
	public static final String videoDir = appDir + "/Video";
	public static final String audioDir = appDir + "/Audio";
	public static final String fileDir = appDir + "/File/";
	public static final String cacheDir = appDir + "/Cache";
	public static final String pluginDir = appDir + "/plugin";

	public static String downloadHost = "download.app.example";

	/**
	 * Built anew on each call from the app's package name, and it ends with a slash.
	 */
	public static String getExternalCacheDir() {
		return Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ AppHelper.getAppPackageName()
				+ "/cache/";
	}

	public static String getFileServerAddress() {
		return AppHelper.getAppContext().getString(R.string.file_server_address);
	}

	/**
	 * Unlike the other server getters, this returns a fixed string rather than a string resource.
	 */
	public static String getStaticServerUrl() {
		return "http://t1.app.example:8080/";
	}

	public static String getAppUpdateAddress() {
		return AppHelper.getAppContext().getString(R.string.app_update_address);
	}

	public static String getWebServerIp() {
		return AppHelper.getAppContext().getString(R.string.web_server_ip);
	}

	public static String getWebServerPort() {
		return AppHelper.getAppContext().getString(R.string.web_server_port);
	}

	public static String getWebServerSuffix() {
		return AppHelper.getAppContext().getString(R.string.web_server_suffix);
	}

	public static String getWebServerScheme() {
		return AppHelper.getAppContext().getString(R.string.web_server_scheme);
	}

	public static String getWebServerUrl() {
		return getWebServerScheme() + "://" + getWebServerIp() + ":" + getWebServerPort() + getWebServerSuffix();
	}

	public static String getXmppServerIp() {
		return AppHelper.getAppContext().getString(R.string.xmpp_server_ip);
	}

	public static String getXmppServerPort() {
		return AppHelper.getAppContext().getString(R.string.xmpp_server_port);
	}

	public static String getXmppServiceName() {
		return AppHelper.getAppContext().getString(R.string.xmpp_service_name);
	}

	public static String getStunServerIp() {
		return AppHelper.getAppContext().getString(R.string.stun_server_ip);
	}

	public static String getStunServerPort() {
		return AppHelper.getAppContext().getString(R.string.stun_server_port);
	}

	/**
	 * readMember always returns an object, so presence is decided by the name. An empty stored
	 * name yields null and is not cached, so the preference file is read again on the next call.
	 */
	public static GpMember getAnonymousMember() {
		if (anonymousMember == null) {
			anonymousMember = readMember("anonyous_user");
			if (TextUtils.isEmpty(anonymousMember.name)) {
				anonymousMember = null;
			}
		}
		return anonymousMember;
	}

	/**
	 * A null member clears the field and removes only the stored name. Since the name decides
	 * presence, later reads then return null.
	 */
	public static void setAnonymousMember(GpMember member) {
		anonymousMember = member;
		saveMember(member, "anonyous_user");
	}

	public static GpMember getAnonymousMemberForUser() {
		if (anonymousMemberForUser == null) {
			// The file name includes the current login id, but the cached field does not.
			// clearCachedProfile, which onLoginCompleted calls, must run when the account changes,
			// or the previous account's member is returned.
			anonymousMemberForUser = readMember("anonyous_user_" + getLoginUserId());
			if (TextUtils.isEmpty(anonymousMemberForUser.name)) {
				anonymousMemberForUser = null;
			}
		}
		return anonymousMemberForUser;
	}

	public static void setAnonymousMemberForUser(GpMember member) {
		anonymousMemberForUser = member;
		saveMember(member, "anonyous_user_" + getLoginUserId());
	}

	private static GpMember readMember(String prefFileName) {
		GpMember member = new GpMember();
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		member.userId = pref.getString("user_id", null);
		member.name = pref.getString("user_name", null);
		member.avatar = pref.getString("user_avatar", null);
		// Missing keys give anonymous true, gender 0 and disabled false.
		member.anonymous = pref.getBoolean("user_is_anony", true);
		member.gender = pref.getInt("user_gender", 0);
		member.disabled = pref.getBoolean("user_disabled", false);
		return member;
	}

	private static void saveMember(GpMember member, String prefFileName) {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		if (member != null) {
			editor.putString("user_id", member.userId);
			editor.putString("user_name", member.name);
			editor.putString("user_avatar", member.avatar);
			editor.putBoolean("user_is_anony", member.anonymous);
			editor.putInt("user_gender", member.gender);
			editor.putBoolean("user_disabled", member.disabled);
		} else {
			editor.remove("user_name");
		}
		// commit writes to disk synchronously on the calling thread. Every setter in this class
		// that uses an editor does the same.
		editor.commit();
	}

	/**
	 * Built once per process and never persisted. The mobile is "10_" followed by the server
	 * device id, and the password is this device's fingerprint.
	 */
	public static User getVisitorUser() {
		if (visitorUser == null) {
			visitorUser = new User();
			visitorUser.mobile = "10_"
					+ ServerSetting.getServerDeviceId();
			visitorUser.password = getDeviceId();
		}
		return visitorUser;
	}

	/**
	 * Whether the id is this device's visitor or the anonymous member the user speaks as.
	 */
	public static boolean isAnonymousUser(String userId) {
		if (userId == null) {
			return false;
		}
		GpMember member = getAnonymousMember();
		// The per-user anonymous member from getAnonymousMemberForUser is not checked here, only
		// the shared one and the visitor id from the server setting.
		return userId.equals(getVisitorAnonymousId()) || (member != null && userId.equals(member.userId));
	}

	public static String getVisitorAnonymousId() {
		return ServerSetting.getServerSetting().visitorAnonymousId;
	}

	public static String getLoginUserId() {
		return getLoginOrAutoUserId(false);
	}

	/**
	 * loginUserId is read once and then kept. A logged-out read gives "0". With useAutoLogin true,
	 * "0" or null falls back to the auto-registered id: when logged out with an auto id of "77",
	 * this returns "77" while getLoginUserId returns "0".
	 */
	public static String getLoginOrAutoUserId(boolean useAutoLogin) {
		if (loginUserId == null) {
			loginUserId = readLoginUserId();
		}
		if (useAutoLogin && (loginUserId == null || loginUserId.equals("0"))) {
			return getAutoRegUserId();
		}
		return loginUserId;
	}

	public static void setLoginUserId(String userId) {
		// Storing "0" also runs setLoggedIn(false), with its event dispatch and user-changed
		// notice, before the id itself is written.
		if ("0".equals(userId)) {
			setLoggedIn(false);
		}
		loginUserId = userId;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("loginLoochaUserId", userId);
		editor.commit();
	}

	/**
	 * Defaults to 0 when nothing is stored.
	 */
	public static int getLoginUserFlag() {
		if (loginUserFlag == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loginUserFlag = prefs.getInt("loginLoochaUserFlag", 0);
		}
		return loginUserFlag;
	}

	public static void setLoginUserFlag(int flag) {
		loginUserFlag = flag;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("loginLoochaUserFlag", flag);
		editor.commit();
	}

	public static boolean getFirstLoginFlag() {
		if (firstLoginFlag == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			firstLoginFlag = prefs.getBoolean("cookie_user_first_login_flag", true);
		}
		return firstLoginFlag;
	}

	public static void setFirstLoginFlag(boolean flag) {
		firstLoginFlag = flag;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("cookie_user_first_login_flag", flag);
		editor.commit();
	}

	/**
	 * The stored id is returned only while loggedIn is true, and it can be null if no id was ever
	 * written. Otherwise the logged-out marker "0" is returned.
	 */
	public static synchronized String readLoginUserId() {
		if (isLoggedIn()) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			return prefs.getString("loginLoochaUserId", null);
		}
		return "0";
	}

	public static String getAutoRegUserId() {
		if (autoRegUserId == null) {
			autoRegUserId = readAutoRegUserId();
		}
		return autoRegUserId;
	}

	public static void setAutoRegUserId(String userId) {
		autoRegUserId = userId;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("autoRegLoochaUserId", userId);
		editor.commit();
	}

	public static synchronized String readAutoRegUserId() {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return prefs.getString("autoRegLoochaUserId", null);
	}

	public static void setLastValue(String value) {
		lastValue = value;
	}

	public static User getCurrentUser() {
		return loadCurrentUser(false);
	}

	public static User loadCurrentUser(boolean checkAccount) {
		// The user is looked up by the stored mobile and password, and only when logged in or a
		// non-"0" id is known. A null lookup is not cached, so the lookup repeats on the next call
		// until a user is found or set.
		if (currentUser == null && (isLoggedIn() || !getLoginUserId().equals("0"))) {
			currentUser =
					UserManager.getInstance().findUser(getMobile(), getPassword());
		}
		return currentUser;
	}

	/**
	 * The stored string is parsed as an int bitmask, and this method tests bit 0x1. For example,
	 * "3" makes both isAdmin and isOperator true, "2" makes only isOperator true, and the default
	 * "0" makes neither.
	 */
	public static Boolean isAdmin() {
		if (loginAdminFlag == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loginAdminFlag = prefs.getString("loginLoochaAdminFlag", "0");
		}
		return (ValueParser.parseInt(loginAdminFlag) & 0x1) != 0;
	}

	public static Boolean isOperator() {
		if (loginAdminFlag == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loginAdminFlag = prefs.getString("loginLoochaAdminFlag", "0");
		}
		// Tests bit 0x2 of the same flag that isAdmin reads, and shares its cache.
		return (ValueParser.parseInt(loginAdminFlag) & 0x2) != 0;
	}

	/**
	 * Only operators post topics directly; others contribute them for review.
	 */
	public static boolean isTopicPostEnabled() {
		return isOperator();
	}

	public static void setLoginAdminFlag(String flag) {
		// Updating the cache here lets isAdmin and isOperator see the new flag at once, without a
		// preference read.
		loginAdminFlag = flag;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("loginLoochaAdminFlag", flag);
		editor.commit();
	}

	public static boolean isAdminGame(String game) {
		if (loginAdminGame == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loginAdminGame = prefs.getString("loginLoochaAdminGame", null);
		}
		// Compares against one stored game with an exact, case-sensitive match. When none is
		// stored, the result is false for every input, null included.
		return loginAdminGame != null && loginAdminGame.equals(game);
	}

	public static void setLoginAdminGame(String game) {
		// A null or empty game is ignored, so the previously stored game stays in place.
		if (!TextUtils.isEmpty(game)) {
			SharedPreferences pref = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("loginLoochaAdminGame", game);
			editor.commit();
			loginAdminGame = game;
		}
	}

	public static void setLoginAdminCampus(String campus) {
		// A null or empty campus is ignored, so the previous campus stays stored and cached.
		if (!TextUtils.isEmpty(campus)) {
			SharedPreferences pref = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("loginLoochaAdminCampus", campus);
			editor.commit();
			loginAdminCampus = campus;
		}
	}

	public static boolean isAdminCampus(String campus) {
		if (loginAdminCampus == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loginAdminCampus = prefs.getString("loginLoochaAdminCampus", null);
		}
		return loginAdminCampus != null && loginAdminCampus.equals(campus);
	}

	/**
	 * Built once, from whatever loginAdminCampus holds at the first call. That field is filled
	 * only by setLoginAdminCampus or isAdminCampus. Later changes to the campus do not rebuild the
	 * cached entry.
	 */
	public static FriendCache getCampusAdmin() {
		if (campusAdmin == null) {
			campusAdmin = new FriendCache(loginAdminCampus, BaseApplication.getInstance().getString(R.string.campus_admin), null);
			campusAdmin.adminSet = true;
		}
		return campusAdmin;
	}

	public static void setCurrentUser(User user, boolean check) {
		currentUser = user;
		if (user != null) {
			// With check on, a blank device id calls supportsMultiAccount when AppConfig has an
			// instance. A device id that differs from this device's fingerprint sets pendingFlag
			// and turns off contact posting.
			if (check) {
				if (StringUtils.isBlank(user.did)) {
					if (AppConfig.getInstance() != null) {
						AppConfig.getInstance().supportsMultiAccount();
					}
				} else {
					if (!DeviceInfo.getDeviceFingerprint(BaseApplication.getInstance()).equals(user.did)) {
						setPendingFlag(Boolean.TRUE);
						setPostContacts(false);
					}
				}
			}
			//保存绑定的第三防登录账号，暂存
			if (user.account_names != null) {
				List<String> names = user.account_names;
				if (names != null && names.size() > 0) {
					// The names ["a", "b"] are stored as "a,b," with a trailing comma. A null or
					// empty list leaves the stored value untouched.
					StringBuffer buffer = new StringBuffer();
					for (String s : names) {
						buffer.append(s).append(",");
					}
					AppHelper.setStringPref(BaseApplication.getInstance(), "bind_accounts", buffer.toString());
				}
			}
		}
	}

	//返回第三防绑定的登录用户名
	public static String[] getBindAccounts() {
		// String.split drops trailing empty strings, so "a,b," gives ["a", "b"]. The result is
		// null when nothing is stored.
		String names = AppHelper.getStringPref(BaseApplication.getInstance(), "bind_accounts");
		if (names != null) {
			return names.split(",");
		}
		return null;
	}

	public static void addBindAccount(String name) {
		// Appends "name," so that the stored string keeps the same trailing-comma form that
		// setCurrentUser writes.
		String names = AppHelper.getStringPref(BaseApplication.getInstance(), "bind_accounts") + name + ",";
		AppHelper.setStringPref(BaseApplication.getInstance(), "bind_accounts", names);
	}

	public static String getMobile() {
		// Read from preferences on every call, with no cache, and "" when nothing is stored.
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return prefs.getString("userMobile", "");
	}

	public static void updateLoginAccount(String mobile) {
		AppLogger.debug("updateLoginAccout", mobile);
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("userMobile", mobile);
		editor.commit();
	}

	public static boolean isUnderscoreMobile() {
		// The visitor mobile built by getVisitorUser has this form, "10_" plus the device id.
		return getMobile().contains("_");
	}

	public static String getPhoneKey() {
		if (phoneKey == null) {
			SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			phoneKey = prefs.getString("userPhonekey", "");
		}
		// A blank stored key, "" included, is cached as it is, so the fallback to getImei is
		// decided again on each call.
		return StringUtils.isBlank(phoneKey) ? getImei() : phoneKey;
	}

	public static String getImei() {
		if (imei == null) {
			// The value comes from DeviceInfo.getPhoneNumber. A null there is turned into "" and
			// cached, so the lookup is not retried in this process.
			imei = DeviceInfo.getPhoneNumber(BaseApplication.getInstance());
			if (imei == null) {
				imei = "";
			}
		}
		return imei;
	}

	public static void setPhoneKey(String phoneKey) {
		LoochaSettings.phoneKey = phoneKey;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("userPhonekey", phoneKey);
		editor.commit();
	}

	public static String getPassword() {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return prefs.getString("userPassword", "");
	}

	public static void setPassword(String password) {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("userPassword", password);
		editor.commit();
	}

	public static boolean isRegistered() {
		if (registered == null) {
			SharedPreferences prefs =
					AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			registered = prefs.getBoolean("userRegistePass", false);
		}
		return registered;
	}

	public static void setRegistered(boolean pass) {
		registered = pass;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("userRegistePass", pass);
		editor.commit();
		// Dispatched after the commit, so listeners that read the preference see the new value.
		AppUtil.dispatchEvent(7, new Object[]{});
	}

	public static boolean isLoggedIn() {
		if (loggedIn == null) {
			SharedPreferences prefs =
					AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			loggedIn = prefs.getBoolean("userLoginPass", false);
		}
		return loggedIn;
	}

	/**
	 * The order is: cache, commit, event 7, then loginPass with the stored mobile (only when pass
	 * is true), then the user-changed notice. Exceptions from that notice are printed and
	 * swallowed, so listeners cannot make this method fail.
	 */
	public static void setLoggedIn(boolean pass) {
		loggedIn = pass;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("userLoginPass", pass);
		editor.commit();
		AppUtil.dispatchEvent(7, new Object[] { });
		if (pass) {
			ServerSetting.getServerSetting().loginPass(getMobile());
		}
		try {
			UserManager.getInstance().notifyUserChanged(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDefaultEnterprise() {
		// readDefaultEnterprise defaults to "1", so blank comes only from a blank stored value. In
		// that case the login screen is started and null is returned, and nothing is cached, so
		// the next call reads again.
		if (defaultEnterprise == null) {
			defaultEnterprise = readDefaultEnterprise();
			if (StringUtils.isBlank(defaultEnterprise)) {
				AppHelper.startLoginActivity();
				return null;
			}
		}
		return defaultEnterprise;
	}

	public synchronized static String readDefaultEnterprise() {
		SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return prefs.getString("default_enterprise", "1");
	}

	public static boolean isCampusLoggedIn() {
		if (campusLoggedIn == null) {
			SharedPreferences prefs =
					AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
			campusLoggedIn = prefs.getBoolean("campusLoginPass", false);
		}
		return campusLoggedIn;
	}

	public static void setCampusLoggedIn(boolean pass) {
		campusLoggedIn = pass;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("campusLoginPass", pass);
		editor.commit();
	}

	/**
	 * A blank cached value triggers a fresh read on every call, and the result is "" when nothing
	 * is stored. The context is used only to open the preference file.
	 */
	public synchronized static String getCollege(Context context) {
		if (StringUtils.isBlank(college)) {
			college = context.getSharedPreferences("campus_profile_preference.xml",
					Context.MODE_PRIVATE).getString("_college", "");
		}
		return college;
	}

	public synchronized static String getCollegeFaculty(Context context) {
		if (StringUtils.isBlank(collegeFaculty)) {
			collegeFaculty = context.getSharedPreferences("campus_profile_preference.xml",
					Context.MODE_PRIVATE).getString("_college_faculty", "");
		}
		return collegeFaculty;
	}

	/**
	 * School details go with what the user posts once the profile names a college.
	 */
	public static boolean isSchoolInfoEnabled() {
		return !StringUtils.isBlank(getCollege(AppHelper.getAppContext()));
	}

	/**
	 * After a login the previous account's cached profile is dropped, and the new account's group
	 * sets are loaded, as at start.
	 */
	public static void onLoginCompleted() {
		clearCachedProfile();
		getGroupMap(getLoginUserId());
	}

	public static void clearCachedProfile() {
		college = null;
		collegeFaculty = null;
		anonymousMember = null;
		anonymousMemberForUser = null;
	}

	/**
	 * The stored false takes effect at the next init. clearGuideFlag also updates the matching
	 * field at once, but only for the keys it knows; other keys are stored without touching any
	 * field.
	 */
	public static void disableFirstGuide(String key) {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, false);
		editor.commit();
		clearGuideFlag(key);
	}

	private static void clearGuideFlag(String key) {
		if (key.equals("firstCampusMeSpaceGuide")) {
			firstCampusMeSpaceGuide = false;
		} else if (key.equals("firstCampusMeSettingGuide")) {
			firstCampusSettingGuide = false;
		} else if (key.equals("firstCampusFriendGuide")) {
			firstCampusFriendGuide = false;
		} else if (key.equals("firstPushGuide")) {
			firstPushGuide = false;
		} else if (key.equals("firstCampusPushToTalk")) {
			firstCampusPushToTalk = false;
		} else if (key.equals("firstCampusSlideGuide")) {
			firstCampusSlideGuide = false;
		} else if (key.equals("firstCampusRecordGuide")) {
			firstCampusRecordGuide = false;
		}
	}

	public static void setCacheDataClear(String key) {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("key_cache_data_clear", key);
		editor.commit();
	}

	public static void setInviteSms(String sms, long lastSMSTime) {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("invite_sms_content", sms);
		// set sms time when get sms content
		editor.putLong("invite_sms_content_time", lastSMSTime);
		editor.commit();
	}

	public static String getInviteSmsContent() {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return pref.getString("invite_sms_content", null);
	}

	public static long getInviteSmsTime() {
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
		return pref.getLong("invite_sms_content_time", 0);
	}

	public static void setPostContacts(boolean post) {
		AppHelper.setBooleanPref(BaseApplication.getInstance(), "key_post_contacts", post);
		postContacts = post;
	}

	/**
	 * The value is stored under microVideoStatusKey in the "local_application" file, and defaults
	 * to 1.
	 */
	public static int getLocalApplicationMode() {
		return AppHelper.getIntPrefInFile(BaseApplication.getInstance(),
				microVideoStatusKey, "local_application", 1);
	}

	public static void setLocalApplicationMode(int mode) {
		AppHelper.setIntPrefInFile(BaseApplication.getInstance(), microVideoStatusKey, mode, "local_application");
	}

	/**
	 * The value is stored under contentHeightKey in the campus profile file, and defaults to 0.
	 */
	public static int getContentHeight() {
		return AppHelper.getIntPrefInFile(BaseApplication.getInstance(),
				contentHeightKey, "campus_profile_preference.xml", 0);
	}

	public static void setContentHeight(int height) {
		AppHelper.setIntPrefInFile(BaseApplication.getInstance(), contentHeightKey, height, "campus_profile_preference.xml");
	}

	/**
	 * Held only in memory, so it returns to 0 on each process start.
	 */
	private static int viewMode = 0x0;

	public static void setViewMode(int mode) {
		viewMode = mode;
	}

	public static boolean isViewModeTwo() {
		return viewMode == 0x2;
	}

	public static boolean isViewModeDefault() {
		return viewMode == 0;
	}

	public static String getDeviceId() {
		// The fingerprint is computed once and then reused. setCurrentUser and getVisitorUser
		// compare against or send this same kind of value.
		if (deviceId == null) {
			deviceId = DeviceInfo.getDeviceFingerprint(BaseApplication.getInstance());
		}
		return deviceId;
	}

	public static boolean isCampusVerified() {
		// True only when the stored verify state equals 2. getCampusVerifyState returns the raw
		// value, 0 when nothing is stored.
		return BaseApplication.getInstance().getSharedPreferences("campus_profile_preference.xml",
							Context.MODE_PRIVATE).getInt("_verify_state", 0) == 0x2;
	}

	public static int getCampusVerifyState() {
		return BaseApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).getInt("_verify_state", 0);
	}

	public static int getWuxiUser() {
		return wuxiUser;
	}

	public static void setWuxiUser(int user) {
		wuxiUser = user;
		SharedPreferences pref =
				AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("cookie_wuxi_user", user);
		editor.commit();
	}

	public static String getInviteMessage(String message) {
		// Falls back from the argument to the stored invite SMS, then to the resource template
		// filled with the app name, the short download address and the current user's name. Any
		// "{name}" left in the result is replaced with that name. Both paths need getCurrentUser
		// to be non-null.
		if (StringUtils.isBlank(message)) {
			message = getInviteSmsContent();
			if (StringUtils.isBlank(message)) {
				String name = BaseApplication.getInstance().getString(R.string.app_name);
				String url = BaseApplication.getInstance().getString(R.string.str_short_download_address);
				message = BaseApplication.getInstance().getString(R.string.invite_sms_content, name, url, getCurrentUser().name);
			}
		}
		if (message.contains("{name}")) {
			message = message.replace("{name}", getCurrentUser().name);
		}
		return message;
	}

	/**
	 * Tries each source in turn, stopping at the first non-empty one: subscriber id, SIM operator,
	 * getSubscriberIdGemini(1) by reflection, then getSimSerialNumber(1) by reflection. The result
	 * is cached, "none" included, and synchronizing on the class stops two threads from probing at
	 * once.
	 */
	public static synchronized String getImsi() {
		if (imsi == null) {
			Context context = BaseApplication.getInstance();
			try {
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = telManager.getSubscriberId();
				AppLogger.debug("LOOCHACOOKIE", " 1 imsi code: ", imsi);

				if (imsi == null || "".equals(imsi)) {
					imsi = telManager.getSimOperator();
					AppLogger.debug("LOOCHACOOKIE", " 2 imsi code: ", imsi);
				}

				// get imsi for dual sim card
				Class<?>[] parameter = new Class[] { int.class };
				Object[] argument = new Object[] { new Integer(1) };

				if (imsi == null || "".equals(imsi)) {
					try {
						Method method = telManager.getClass().getDeclaredMethod("getSubscriberIdGemini", parameter);
						method.setAccessible(true);
						imsi = (String) method.invoke(telManager, argument);
						AppLogger.debug("LOOCHACOOKIE", " 3 imsi code: ", imsi);
					} catch (Throwable e) {
						// Resetting to null lets the next fallback run when a reflective lookup or
						// call fails.
						imsi = null;
					}
				}

				if (imsi == null || "".equals(imsi)) {
					try {
						Method method = telManager.getClass().getDeclaredMethod("getSimSerialNumber", parameter);
						method.setAccessible(true);
						imsi = (String) method.invoke(telManager, argument);
						AppLogger.debug("LOOCHACOOKIE", " 5 imsi code: ", imsi);
					} catch (Throwable e) {
						imsi = null;
					}
				}

				if (imsi == null || "".equals(imsi)) {
					// no sim card
					imsi = "none";
				}
			} catch (Throwable ignored) {
				imsi = "none";
			} finally {
				if (TextUtils.isEmpty(imsi)) {
					imsi = "none";
				}
				AppLogger.debug("LOOCHACOOKIE", " final imsi code: ", imsi);
			}
		}
		return imsi;
	}

	public static boolean isOtherCarrier() {
		// True when the IMSI starts with none of the three prefixes, so the "none" result also
		// counts as another carrier.
		String imsi = getImsi();
		return !imsi.startsWith("46000")
				&& !imsi.startsWith("46002")
				&& !imsi.startsWith("46001");
	}

	public static Boolean getPendingFlag() {
		return pendingFlag;
	}

	public static void setPendingFlag(Boolean flag) {
		pendingFlag = flag;
	}

	public static void clearGroupCache() {
		// Drops the cached maps of every user. The next getGroupMap for an id loads it again from
		// its preference file.
		groupCache.clear();
	}

	public synchronized static boolean clearGroupSet(String sourceName, String settingKey) {
		// Works only on a map that is already cached. It returns false, without loading from
		// preferences, when nothing is cached under settingKey or when that map has no set named
		// sourceName.
		Map<String, Set<String>> groupMap = groupCache.get(settingKey);
		if (groupMap == null) {
			return false;
		} else {
			Set<String> set = groupMap.get(sourceName);
			if (set == null) {
				return false;
			} else {
				set.clear();
				AppHelper.setStringPrefInFile(
						BaseApplication.getInstance(), "my_group_set", "", "my_group_map");
				return true;
			}
		}
	}

	public synchronized static Map<String, Set<String>> getGroupMap(String userId) {
		Map<String, Set<String>> result;
		// get from cache first
		if ((result = groupCache.get(userId)) == null) {
			result = loadGroupMap(userId);
			groupCache.put(userId, result);
		}
		return result;
	}

	private static Map<String, Set<String>> loadGroupMap(String userId) {
		Map<String, Set<String>> result = null;
		String fileName = "my_group_map";
		// The file is "my_group_map_" plus the user id, for example "my_group_map_5" for id "5".
		// It is plain "my_group_map" for a null or empty id.
		if (!TextUtils.isEmpty(userId)) {
			fileName += "_" + userId;
		}
		String json = AppHelper.getStringPrefInFile(BaseApplication.getInstance(),
				"my_group_set", fileName, "");
		try {
			// A missing or unparsable value leaves result null, and a new empty map replaces it
			// below, so a read error never reaches the caller.
			result = JsonSerializer.fromJsonString(json, StringSetMapBean.class).map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null)
			result = new ConcurrentHashMap<String, Set<String>>();
		// init three set not null
		if (!result.containsKey("admin_set")) {
			result.put("admin_set", new HashSet<String>());
		}
		if (!result.containsKey("group_set")) {
			result.put("group_set", new HashSet<String>());
		}
		if (!result.containsKey("anony_block_user_set")) {
			result.put("anony_block_user_set", new HashSet<String>());
		}
		return result;
	}

	public static void saveGroupMap(String userId, Map<String, Set<String>> groupMap) {
		// The whole map is written each time, to the same file naming that loadGroupMap reads.
		StringSetMapBean bean = new StringSetMapBean(groupMap);
		String json = JsonSerializer.toJsonSafe(bean);
		String fileName = "my_group_map";
		if (!TextUtils.isEmpty(userId)) {
			fileName += "_" + userId;
		}
		AppHelper.setStringPrefInFile(BaseApplication.getInstance(),
				"my_group_set", json, fileName);
	}

	// entries of "group_set" are "groupId|ownerId", so they are matched by the group id prefix
	public synchronized static boolean containsGroupMember(String sourceName, String value, String userId) {
		Map<String, Set<String>> groupMap = getGroupMap(userId);
		if (groupMap == null) {
			return false;
		}
		Set<String> set = groupMap.get(sourceName);
		if (set == null) {
			return false;
		}
		// With the entry "12|34" in the set, the value "12" matches, while "1" does not, because
		// "12|34" does not start with "1|".
		if (TextUtils.equals("group_set", sourceName)) {
			for (String s : set) {
				if (s.startsWith(value + "|")) {
					return true;
				}
			}
			return false;
		} else {
			return set.contains(value);
		}
	}

	public synchronized static void removeGroupMember(String sourceName, String value, String userId) {
		Map<String, Set<String>> groupMap = getGroupMap(userId);
		if (groupMap != null) {
			Set<String> set = groupMap.get(sourceName);
			if (set != null) {
				// Removal needs an exact match, so group_set needs the full "groupId|ownerId"
				// string. The map is saved even when nothing was removed.
				set.remove(value);
				saveGroupMap(userId, groupMap);
			}
		}
	}

	// only verified league can be the member of group
	public synchronized static void addVerifiedGroup(Group group) {
		// Adds nothing unless the group has an id and an owner id and its verify string equals the
		// string form of LEAGUE_VERIFY_GROUP. The entry always goes into the current login id's
		// map.
		if (group != null
				&& !TextUtils.isEmpty(group.getId())
				&& !TextUtils.isEmpty(group.owner_id)
				&& TextUtils.equals(group.verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
			addToGroupSet("group_set", group.getId() + "|" + group.owner_id, getLoginUserId());
		}
	}

	public synchronized static void addToGroupSet(String sourceName, String value, String userId) {
		Map<String, Set<String>> groupMap = getGroupMap(userId);
		if (groupMap != null) {
			Set<String> set = groupMap.get(sourceName);
			// A set name that is not in the map is ignored, since only existing sets are added to.
			// The three sets created by loadGroupMap always qualify.
			if (set != null) {
				set.add(value);
				saveGroupMap(userId, groupMap);
			}
		}
	}

	public static boolean shouldShowPersonalNotify() {
		// True only when personalNewMsgNotify is false and the app is in the background.
		return !personalNewMsgNotify && BaseApplication.getInstance().isInBackground();
	}

	public static void markFriendSyncFinished() {
		SharedPreferences pref =
				BaseApplication.getInstance().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// The preference is committed before the field is set. A failed commit still sets the
		// field for this process.
		editor.putBoolean("key_sync_friend_finish", true);
		editor.commit();
		syncFriendFinish = true;
	}

	/**
	 * Has no methods. Listeners are only added to and removed from the list in this class.
	 */
	public interface SettingsListener {

	}

	public static List<SettingsListener> listeners;

	/**
	 * The list is created on first use, and a listener already present by equals is not added
	 * twice.
	 */
	public static void addListener(SettingsListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<SettingsListener>(1);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(SettingsListener listener) {
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public static Set<String> getGroupSet(String setName) {
		// Sets that the group map lacks fall back to a comma-separated preference under the set's
		// own name; "a,b" gives {"a", "b"}. The result is put into the cached map but not saved to
		// the JSON file, so each process start reads that preference again.
		Map<String, Set<String>> groupMap = getGroupMap(getLoginUserId());
		Set<String> set = groupMap.get(setName);
		if (set == null) {
			// read from old setting one for compatibility
			String setStrings = AppHelper.getStringPref(BaseApplication.getInstance(), setName);
			set = new HashSet<String>(Arrays.asList(setStrings.split(",")));
			groupMap.put(setName, set); // keep it in the group map
		}
		return set;
	}

	public static boolean isMessageStuck(String messageId) {
		return getGroupSet("personal_message_stick").contains(messageId);
	}

	/**
	 * Flips membership in memory and returns true when the value is now present. With {"a"},
	 * toggling "b" returns true and queues "a,b" for the server, in HashSet order.
	 */
	private static boolean toggleSetEntry(final int syncType, final String setName, String value) {
		Set<String> set = getGroupSet(setName);
		try {
			if (set.contains(value)) {
				set.remove(value);
				return false;
			} else {
				set.add(value);
				return true;
			}
		} finally {
			// The set is joined on the calling thread, so later toggles do not change what this
			// task sends. The joined string is written to the fallback preference only after the
			// remote sync succeeds; the listed network and response failures are printed, and the
			// stored value is then left as it was.
			final String joinEntry = TextUtils.join(",", set);
			LoochaExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).syncWithId(syncType, joinEntry);
						// Save remote sync data to local settings
						AppHelper.setStringPref(BaseApplication.getInstance(), setName, joinEntry);
					} catch (ConnectException e) {
						e.printStackTrace();
					} catch (ServerResponseException e) {
						e.printStackTrace();
					} catch (ResponseCodeException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The finally block runs applyStickState with the same id every time, whether the entry was
	 * added or removed, and even if the toggle throws.
	 */
	public static boolean toggleStickMessage(String messageId) {
		try {
			// Uses sync type 13 and the set that isMessageStuck reads.
			return toggleSetEntry(13, "personal_message_stick", messageId);
		} finally {
			ProcessorRegistry.getProcessor(FriendProcessor2.class).applyStickState(messageId);
		}
	}
}
