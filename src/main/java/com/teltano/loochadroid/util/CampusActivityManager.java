/*
 * Sends activity launches through a login gate and turns activity names given as strings into
 * classes and intents. Each start method asks resolveLoginState whether the target may open now.
 * If it may not, the method opens the login or profile-completion mode of
 * ActCampusRegisterAndLogin instead, and startIfAllowed also stores the blocked intent in the
 * static pendingIntent so that resumePendingIntent can try it again later. The name-based
 * launchers map some names onto other activities, fill extras from a Bundle or a JSON string, add
 * tab indexes for some targets, and then go through the same gate. The class also builds the
 * friend-chooser intent and launches other installed apps.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsOnline;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusActivityManager {
	/**
	 * Outcome of the gate: open the target now, show login first, or show profile completion
	 * first.
	 */
	private enum LoginCheckResult {
		DIRECT_JUMP,
		NEED_lOGIN,
		NEED_PROFILE
	}

	private static final String LOG_TAG = CampusActivityManager.class.getSimpleName();

	/**
	 * Holds the last intent blocked by startIfAllowed; each new blocked intent replaces it, and it
	 * is shared by all callers.
	 */
	private static Intent pendingIntent;
    private static boolean jumpEnabled = false;
    
	public static boolean isJumpEnabled() {
		return jumpEnabled;
	}
	public static void setJumpEnabled(boolean jumpEnabled) {
		CampusActivityManager.jumpEnabled = jumpEnabled;
	}
	/**
	 * Returns true only when the target is started directly; returns false when the login or
	 * profile screen is shown instead, and in that case keeps the intent for resumePendingIntent.
	 */
	public static boolean startIfAllowed(Context context, Intent intent) {
		LoginCheckResult checkResult = resolveLoginState(context, intent);
		if (checkResult == LoginCheckResult.DIRECT_JUMP) {
			context.startActivity(intent);
		} else if (checkResult == LoginCheckResult.NEED_lOGIN) {
			pendingIntent = intent;
			startLogin(context);
			return false;
		} else if (checkResult == LoginCheckResult.NEED_PROFILE) {
			pendingIntent = intent;
			startProfileComplete(context);
			return false;
		}

		return true;
	}
	
	/**
	 * Unlike startIfAllowed, this does not store the blocked intent, so resumePendingIntent will
	 * not replay it.
	 */
	public static boolean startForResultIfAllowed(Activity activity, Intent intent, int requestCode) {
		LoginCheckResult checkResult = resolveLoginState(activity, intent);
		if (checkResult == LoginCheckResult.DIRECT_JUMP) {
			activity.startActivityForResult(intent, requestCode);
		} else if (checkResult == LoginCheckResult.NEED_lOGIN) {
			startLogin(activity);
			return false;
		} else if (checkResult == LoginCheckResult.NEED_PROFILE) {
			startProfileComplete(activity);
			return false;
		}

		return true;
	}
	
	/**
	 * The gate and the login screens use the fragment's activity, while the start call goes
	 * through the fragment so the result is delivered to it.
	 */
	public static boolean startFragmentForResultIfAllowed(Fragment fragment, Intent intent, int requestCode) {
		LoginCheckResult checkResult = resolveLoginState(fragment.getActivity(), intent);
		if (checkResult == LoginCheckResult.DIRECT_JUMP) {
			fragment.startActivityForResult(intent, requestCode);
		} else if (checkResult == LoginCheckResult.NEED_lOGIN) {
			startLogin(fragment.getActivity());
			return false;
		} else if (checkResult == LoginCheckResult.NEED_PROFILE) {
			startProfileComplete(fragment.getActivity());
			return false;
		}

		return true;
	}

	/**
	 * Only a user who is logged in and whose school group id is not "0" skips the annotation check
	 * entirely; anyone else is judged by the target class's ActivityConfig.
	 */
	private static LoginCheckResult resolveLoginState(Context context, Intent intent) {
		LoginCheckResult checkResult = null;
		if (!LoochaSettings.isLoggedIn() || !hasUserId()) {
			ActivityConfig annotation = null;
			try {
				// An intent without a component, or a class that cannot be loaded, ends up in the
				// catch and is treated as unannotated, so the target opens directly.
				annotation = Class.forName(intent.getComponent().getClassName()).getAnnotation(ActivityConfig.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (annotation == null) {
				checkResult = LoginCheckResult.DIRECT_JUMP;
			} else {
				boolean needLogin = annotation.needLogin();
				boolean needProfile = annotation.needProfile();
				AppLogger.debug(LOG_TAG, "checkForAnonymous ---> needLogin:",needLogin,", needProfile:",needProfile);
				// Example: a user who is logged in with group id "0" gets NEED_PROFILE for a
				// needProfile target, but can open a needLogin-only target directly; a user who is
				// not logged in gets NEED_lOGIN for either.
				if (needProfile) {
					checkResult = LoochaSettings.isLoggedIn() ? LoginCheckResult.NEED_PROFILE : LoginCheckResult.NEED_lOGIN;
				} else if (needLogin) {
					checkResult = LoochaSettings.isLoggedIn() ? LoginCheckResult.DIRECT_JUMP : LoginCheckResult.NEED_lOGIN;
				} else {
					checkResult = LoginCheckResult.DIRECT_JUMP;
				}
			}
		} else {
			checkResult = LoginCheckResult.DIRECT_JUMP;
		}
		return checkResult;
	}

	public static void startLogin(Context context) {
		Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
		context.startActivity(intent);
	}
	
	public static void startRegister(Context context) {
		Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
		intent.putExtra("register", true);
		context.startActivity(intent);
	}

	public static void startProfileComplete(Context context) {
		Intent intent = new Intent(context, ActCampusRegisterAndLogin.class);
		intent.putExtra("profile_complete", true);
		context.startActivity(intent);
	}

	/**
	 * A group id of "0" counts as missing; any other value, including null, counts as present.
	 */
	public static boolean hasUserId() {
		return !"0".equals(CampusPreferences.getSchoolGroupId());
	}

	/**
	 * Login is checked before the id, so a user who is not logged in is sent to login rather than
	 * to profile completion.
	 */
	public static boolean requireLogin(Context context) {
		if (!LoochaSettings.isLoggedIn()) {
			startLogin(context);
			return false;
		} else if (!hasUserId()) {
			startProfileComplete(context);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * force is true, so this returns true whenever the class resolves and no exception occurs,
	 * even when the gate opens a login screen instead.
	 */
	public static boolean startActivityByName(Context context, String className) {
		return startActivityWithJson(context, className, null, true, false);
	}

	public static void clearPendingIntent() {
		pendingIntent = null;
	}

	/**
	 * The pending intent is cleared only when it actually starts; if it is still blocked,
	 * startIfAllowed stores it again and opens the login or profile screen again.
	 */
	public static boolean resumePendingIntent(Context context) {
		boolean result = false;
		if (pendingIntent != null) {
			if(startIfAllowed(context, pendingIntent)) {
				clearPendingIntent();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Names are matched by suffix, so both short and fully qualified forms work; several names
	 * lead to ActNewMain, and the tab extras set by the launchers choose its tab. Returns null for
	 * any other name.
	 */
	private static Class resolveClassByName(String name) {
		Class clazz = null;
		if (name.endsWith("ActCampusFriendBelongings")) {
			clazz = ActSimpleProfile.class;
		} else if (name.endsWith("ActCampusMe")) {
			clazz = ActUserSpace.class;
		} else if (name.endsWith("ActCampusLBS")) {
			clazz = ActNearbyUser.class;
		} else if (name.endsWith("ActCampusFriendsNews")) {
			clazz = ActNewMain.class;
		} else if (name.endsWith("ActCampusConversations")) {
			clazz = ActNewMain.class;
		} else if (name.endsWith("ActCampusFriendsList")) {
			clazz = ActCampusFriendsOnline.class;
		} else if (name.endsWith("ActMain")) {
			clazz = ActNewMain.class;
        } else if (name.endsWith("ActCampusGroups")) {
            clazz = ActNewMain.class;
        }
		return clazz;
	}

	/**
	 * Example with app package "a.b": "x.ActFoo" is tried as "a.b.x.ActFoo" and ".ActFoo" as
	 * "a.b.ActFoo". If that fails, the same prefixing is repeated with the src_package_root string
	 * resource. Returns null for an empty name or when both attempts fail.
	 */
	private static Class loadClassByName(String name) {
		Class clazz = null;
		if (!TextUtils.isEmpty(name)) {
			Context context = BaseApplication.getInstance();
			if (name != null) {
				clazz = resolveClassByName(name);
				if (clazz == null) {
					String packageName = name;
					if (!name.startsWith(context.getPackageName())) {
						if (name.startsWith(".")) {
							packageName = context.getPackageName() + name;
						} else {
							packageName = context.getPackageName() + "." + name;
						}
					} 
					
					try {
						clazz = Class.forName(packageName);
					} catch (Exception e) {
						String srcPkg = context.getString(R.string.src_package_root);
						packageName = name;
						if (!name.startsWith(srcPkg)) {
							if (name.startsWith(".")) {
								packageName = srcPkg + name;
							} else {
								packageName = srcPkg + "." + name;
							}
						}
						
						try {
							clazz = Class.forName(packageName);
						} catch (Exception e2) {
						}				
					}
				}
			}
		}
		return clazz;
	}
	
	/**
	 * Tab extras are added only for a logged-in user; this method knows only the
	 * ActCampusFriendsNews and ActCampusConversations mappings.
	 */
	public static boolean startActivityWithBundle(Context context, String classname, Bundle bundle, boolean rootActivity) {
		boolean result = false;
		try {
			Class<?> cls = loadClassByName(classname);
			if (cls != null) {
				Intent it = new Intent();
				if (bundle != null) {
					it.putExtras(bundle);
				}
				if (LoochaSettings.isLoggedIn()) {
					if (classname.endsWith("ActCampusFriendsNews")) {
						// 好友动态
						it.putExtra("tab_index", 0);
						it.putExtra("sub_tab_index", 0);
					} else if (classname.endsWith("ActCampusConversations")) {
						// 会话
						it.putExtra("tab_index", 0);
						it.putExtra("sub_tab_index", 1);
					}
				}
				it.setClass(context, cls);
				// setFlags replaces any flags already on the intent, so ActNewMain always opens
				// with exactly NEW_TASK and CLEAR_TOP.
				if(cls == ActNewMain.class) {
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// The "home" extra is set only when the launch comes from ActLoochaCampusNav.
				it.putExtra("need_back_check", rootActivity);
				if (context instanceof ActLoochaCampusNav) {
					it.putExtra("home", true);
				}

				// A true "refresh_page" flag in the bundle, with an Activity as context, makes
				// this a request for a result with request code 72; that path does not store a
				// pending intent.
				boolean forResult = bundle != null && bundle.getBoolean("refresh_page", false);
				if (forResult && context instanceof Activity) {
					result = startForResultIfAllowed((Activity) context, it, 72);
				} else {
					result = startIfAllowed(context, it);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Params are read as a map of strings, so every extra added from the JSON is a String.
	 * Failures, including any exception, return false unless the class resolved and the start call
	 * was reached.
	 */
	public static boolean startActivityWithJson(Context context, String name, String params, boolean force, boolean rootActivity) {
		boolean result = false;
		AppLogger.debug(LOG_TAG, "startActivityFromName - classname: ",name," paramjson: ",params);
		try {
            Class<?> cls = loadClassByName(name);
			if (cls != null) {
				Intent it = new Intent();
				if (!StringUtils.isBlank(params)) {
					StringHashMap param = JsonSerializer.fromJsonSafe(params, StringHashMap.class);
					if (param != null && !param.isEmpty()) {
						for (String key : param.keySet()) {
							it.putExtra(key, param.get(key));
						}
					}
				}
				if (LoochaSettings.isLoggedIn()) {
					if (name.endsWith("ActCampusFriendsNews")) {
						it.putExtra("tab_index", 0);
						it.putExtra("sub_tab_index", 0);
					} else if (name.endsWith("ActCampusConversations")) {
						it.putExtra("tab_index", 0);
						it.putExtra("sub_tab_index", 1);
					} else if (name.endsWith("ActMain")) {
						it.putExtra("tab_index", 1);
						it.putExtra("sub_tab_index", 0);
					} else if (name.endsWith("ActCampusGroups")) {
						it.putExtra("tab_index", 0);
						it.putExtra("sub_tab_index", 3);
                    }
				}
				it.setClass(context, cls);
				if (cls == ActNewMain.class) {
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				it.putExtra("need_back_check", rootActivity);
				if (context instanceof ActLoochaCampusNav) {
					it.putExtra("home", true);
				}
				result = startIfAllowed(context, it);
				// With force set, the result is true even when the gate opened a login or profile
				// screen instead of the target.
				result = force || result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Prefers the package's launch intent; without one, it falls back to an explicit component
	 * when canonicalName is given, and otherwise shows a toast.
	 */
	public static void launchApp(Context context, String packageName, String canonicalName, Bundle data) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			if (data != null) {
				intent.putExtras(data);
			}
			context.startActivity(intent);
		} else {
			if (!StringUtils.isBlank(canonicalName)) {
				Intent appIntent = new Intent();
				appIntent.setClassName(packageName, canonicalName);
				if (data != null) {
					appIntent.putExtras(data);
				}
				context.startActivity(appIntent);
			} else {
				ToastHelper.showToast(context, R.string.app_cannot_open, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Always launches as a root activity, so need_back_check is true.
	 */
	public static void startActivityWithParams(Context context, String classname, String paramsJson) {
		Bundle bundle = parseBundle(paramsJson);
		startActivityWithBundle(context, classname, bundle, true);
	}

	/**
	 * Copies only String, Integer, Boolean, Long, Float and Double values as org.json typed them;
	 * nested objects, arrays and JSON null are skipped. An empty object or invalid JSON yields
	 * null.
	 */
	private static Bundle parseBundle(String paramsJson) {
		if (TextUtils.isEmpty(paramsJson)) {
			return null;
		}
		try {
			JSONObject params = new JSONObject(paramsJson);
			if (params != null && params.length() > 0) {
				Iterator<String> keyIt = params.keys();
				Bundle bundle = new Bundle();
				while (keyIt.hasNext()) {
					String key = keyIt.next();
					Object value = params.get(key);
					if (value instanceof String) {
						bundle.putString(key, (String) value);
					} else if (value instanceof Integer) {
						bundle.putInt(key, (Integer) value);
					} else if (value instanceof Boolean) {
						bundle.putBoolean(key, (Boolean) value);
					} else if (value instanceof Long) {
						bundle.putLong(key, (Long) value);
					} else if (value instanceof Float) {
						bundle.putFloat(key, (Float) value);
					} else if (value instanceof Double) {
						bundle.putDouble(key, (Double) value);
					}
				}
				return bundle;
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Optional extras are added only when they carry something: mode other than -1, non-empty
	 * lists, maxMember above zero, non-empty strings. The two booleans are always added. The
	 * target class comes from AppConfig, and the launch goes through the gate with request code
	 * 19.
	 */
	public static void startFriendChoose(Activity activity, int friendChoiceMode, ArrayList<String> existFriendIds, ArrayList<String> excludeFriendIds, int maxMember, ArrayList<RecordPair> atAllInfoList, boolean is_allow_empty,
										 String need_toast_friend_num_less_than_zero, boolean is_dialog_needed, String group) {

		Intent it = new Intent(activity, AppConfig.getInstance().getNoticeActivityClass());

		if (friendChoiceMode != -1) {
			it.putExtra("friend_choice_mode", friendChoiceMode);
		}
		if (existFriendIds != null && !existFriendIds.isEmpty()) {
			it.putExtra("exist_friend_ids", existFriendIds);
		}
		if (excludeFriendIds != null && !excludeFriendIds.isEmpty()) {
			it.putExtra("exclude_friend_ids", excludeFriendIds);
		}
		if (maxMember > 0) {
			it.putExtra("max_member", maxMember);
		}
		if (atAllInfoList != null && !atAllInfoList.isEmpty()) {
			it.putExtra("at_all_info_list", atAllInfoList);
		}
		it.putExtra("is_allow_empty", is_allow_empty);
		if (!TextUtils.isEmpty(need_toast_friend_num_less_than_zero)) {
			it.putExtra("need_toast", need_toast_friend_num_less_than_zero);
		}
		it.putExtra("is_dialog_needed", is_dialog_needed);
		if (!TextUtils.isEmpty(group)) {
			it.putExtra("group", group);
		}

		startForResultIfAllowed(activity, it, 19);
	}

    /**
     * Jackson target for the JSON params of startActivityWithJson; unknown properties are ignored.
     * The map is created lazily, and keySet returns null when there is no map, so callers check
     * isEmpty first.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StringHashMap implements Serializable {
        private static final long serialVersionUID = -3258260590600354532L;
        private HashMap<String, String> map;

        public Set<String> keySet() {
            if (map != null) {
                return map.keySet();
            }
            return null;
        }

        private void initMap() {
            if (map == null) {
                map = new HashMap<String, String>();
            }
        }

        public boolean isEmpty() {
            return map == null || map.isEmpty();
        }

        public void put(String key, String value) {
            initMap();
            map.put(key, value);
        }

        public String get(String key) {
            return map != null ? map.get(key) : null;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }

        public HashMap<String, String> getMap() {
            return map;
        }
    }
}
