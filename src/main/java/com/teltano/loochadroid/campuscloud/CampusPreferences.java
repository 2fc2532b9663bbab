/*
 * Keeps campus-wide settings in static fields backed by SharedPreferences files and one hidden
 * file on external storage. init must run first: it creates the chat room list cache that
 * getCachedList and reset use, and it loads the feature flags and the nav URL. Profile values such
 * as school group id, college and customised URL are read lazily from
 * campus_profile_preference.xml and held until reset, which CampusAppDelegate.logout calls. Chat
 * room stick and no-disturb sets live as in-memory lists that change at once and are sent to the
 * server on a background executor before being saved locally.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusPreferences {
    /**
     * loadPreferences reads this file and setNavWebResUrl writes it, so the nav URL survives a
     * restart.
     */
    public static String prefsName = "campus_cookie_prefs";
    public static boolean youthOlympicEnabled = true;
    public static boolean juniorSisterEnabled = true;
    //隐藏GPS
    public static boolean hideGpsLocation = false;
    public static String youthOlympicKey = "new_youth_olypic";
    public static String juniorSisterKey = "new_unior_sister";
    //隐藏GPS
    public static String hideGpsKey = "hide_my_gps_location";
    private static String navWebResKey = "nav_web_res_url";
    /**轨迹状态存放在cookie中时的key*/
    public static String taskStatusStart = "task_status_start";
    public static String taskStatusIng = "task_status_ing";
    public static String taskStatusOver = "task_status_over";
    public static String weekOfTermKey = "week_of_term";
    public static String weekOfTermTimeKey = "week_of_term_time";
    public static String tempProfileKey = "temp_profile";
    public static String buzzingAlertKey = "buzzing_alert_checkbox_status";
    public static String buzzingAlertShakeKey = "buzzing_alert_shake_checkbox_status";
    public static boolean sessionActive = true;
    public static boolean pendingFlag = false;
    public static String keyUpConversationKey = "key_up_conversation";
    public static boolean initialized = false;
    public static boolean lockedFlag = false;
    public static boolean telecomPwdPageShowing = false;
    public static String userToken;
    public static String navWebResUrl;
    public static String versionTag;

    public static String[] pendingKeys;

    /**
     * The leading dot keeps the file out of normal listings. saveLocalQrcode writes the QR code id
     * here, and loadLocalQrcode reads it only when the preference is empty.
     */
    private static final String settingsFilePath = Environment.getExternalStorageDirectory() + "/.loochaSettings";

    public static void setSessionActive(boolean isActive) {
        sessionActive = isActive;
    }

    /**
     * Must run before any chat room or reset call. Calling it again replaces the cache with an
     * empty map, so the lists are read from preferences again.
     */
    public static void init(Context context) {
        chatRoomListCache = new HashMap<String, List<String>>();
        loadPreferences(context);
    }

    private static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // When nothing is stored, both flags default to true and the nav URL to an empty string;
        // only the GPS flag comes from loocha_preference.xml.
        youthOlympicEnabled = prefs.getBoolean(youthOlympicKey, true);
        juniorSisterEnabled = prefs.getBoolean(juniorSisterKey, true);
        navWebResUrl = prefs.getString(navWebResKey, "");
        //隐藏GPS
        CampusPreferences.hideGpsLocation = AppHelper.getBooleanPrefInFile(context, hideGpsKey, "loocha_preference.xml", false);
    }

    private static ProfileCache cachedInfo;

    /**
     * Builds the profile once from preferences and then returns the same object until reset sets
     * the field back to null.
     */
    public static ProfileCache getCachedInfo() {
        if (cachedInfo == null) {
            cachedInfo = new ProfileCache();
            StudentProcessor.loadProfileFromPrefs(cachedInfo);
        }
        return cachedInfo;
    }

    private static String schoolGroupId;

    /**
     * A missing value comes back as "0", so after the first read the field is never null and
     * preferences are not read again until reset.
     */
    public static String getSchoolGroupId() {
        if (schoolGroupId == null) {
            SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(
                    "campus_profile_preference.xml", Context.MODE_PRIVATE);
            schoolGroupId = prefs.getString("_school_group_id", "0");
        }
        return schoolGroupId;
    }

    private static String collegeServerId;

    public static String getCollegeServerId() {
        if (collegeServerId == null) {
            SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(
                    "campus_profile_preference.xml", Context.MODE_PRIVATE);
            collegeServerId = prefs.getString("college_server_id", "0");
        }
        return collegeServerId;
    }

    private static String schoolShortName;

    public static String getSchoolShortName(Context context) {
        // Unlike the id getters, this uses a blank check with a null default, so while no name is
        // stored every call reads the preferences again.
        if (StringUtils.isBlank(schoolShortName)) {
            SharedPreferences prefs = context.getSharedPreferences("campus_profile_preference.xml",
                    Context.MODE_PRIVATE);
            schoolShortName = prefs.getString("_school_short_name", null);
        }
        return schoolShortName;
    }

    private static String collegeName;

    public static String getCollegeName(Context context) {
        if (StringUtils.isBlank(collegeName)) {
            SharedPreferences prefs = context.getSharedPreferences("campus_profile_preference.xml",
                    Context.MODE_PRIVATE);
            collegeName = prefs.getString("_college", null);
        }
        return collegeName;
    }

    private static String schoolName;

    private static String customizedUrl;

    public static String getCustomizedUrl(Context context) {
        if (StringUtils.isBlank(customizedUrl)) {
            SharedPreferences prefs = context.getSharedPreferences("campus_profile_preference.xml",
                    Context.MODE_PRIVATE);
            customizedUrl = prefs.getString("_school_customized_url", null);
        }
        return customizedUrl;
    }

    /**
     * Clears the per-account caches so the getters reload from preferences. chatRoomListCache must
     * already exist, so init has to have run.
     */
    public static void reset() {
        schoolGroupId = null;
        collegeServerId = null;
        schoolShortName = null;
        collegeName = null;
        schoolName = null;
        customizedUrl = null;
        cachedInfo = null;
        chatRoomListCache.clear();
    }

    /**
     * Updates the field and the prefsName file together.
     */
    public static void setNavWebResUrl(String navWebResUrl) {
        CampusPreferences.navWebResUrl = navWebResUrl;
        AppHelper.setStringPrefInFile(BaseApplication.getInstance(), navWebResKey, navWebResUrl, prefsName);
    }

    /**
     * 判断当前版本是否为高校版
     */
    public static boolean isCollegeVersion() {
        return BaseApplication.getInstance().getResources().getBoolean(R.bool.college_version);
    }

    public static void setCurrentStudentCode(String code) {
        AppHelper.setStringPrefInFile(BaseApplication.getInstance(), "current_student_code", code, "campus_profile_preference.xml");
    }

    public static String getCurrentStudentCode() {
        return AppHelper.getStringPrefInFile(BaseApplication.getInstance(),
                "current_student_code","campus_profile_preference.xml",null);
    }

    public static void setCurrentStudentCodeDate(long date) {
        AppHelper.setLongPrefInFile(BaseApplication.getInstance(),
                "current_student_code_date",date, "campus_profile_preference.xml");
    }

    public static long getCurrentStudentCodeDate() {
        // Returns 0 when no date was stored.
        return AppHelper.getLongPrefInFile(BaseApplication.getInstance(),
                "current_student_code_date", "campus_profile_preference.xml",(long) 0);
    }

    public static void setBuzzingAlert(boolean flag){
        AppHelper.setBooleanPrefInFile(BaseApplication.getInstance(),
                CampusPreferences.buzzingAlertKey, flag, "campus_profile_preference.xml");
    }

    /**
     * Both buzzing alerts default to on when never set.
     */
    public static boolean isBuzzingAlert(){
        return AppHelper.getBooleanPrefInFile(BaseApplication.getInstance(), CampusPreferences.buzzingAlertKey,
                "campus_profile_preference.xml", true);
    }

    public static void setBuzzingAlertShake(boolean flag){
        AppHelper.setBooleanPrefInFile(BaseApplication.getInstance(),
                CampusPreferences.buzzingAlertShakeKey, flag, "campus_profile_preference.xml");
    }

    public static void setHideGpsLocation(boolean isHide) {
        // Writes through setBooleanPref and then updates the static field that loadPreferences
        // fills, so readers see the change without a reload.
        AppHelper.setBooleanPref(BaseApplication.getInstance(), hideGpsKey, isHide);
        CampusPreferences.hideGpsLocation = isHide;
    }

    public static boolean isBuzzingAlertShake(){
        return AppHelper.getBooleanPrefInFile(BaseApplication.getInstance(), CampusPreferences.buzzingAlertShakeKey,
                "campus_profile_preference.xml", true);
    }
    /**
     * Holds one list per preference key, shared by every caller: getCachedList returns the same
     * object that toggleChatRoomItem edits in place.
     */
    private static Map<String, List<String>> chatRoomListCache;
    public static List<String> getCachedList(String key) {
        // On a miss, the stored comma string is split and cached, so "3,7" gives [3, 7]. An empty
        // stored string gives a single empty entry, which only an empty id would match. The copy
        // into an ArrayList is needed because Arrays.asList is fixed-size, and the toggle adds and
        // removes entries.
        List<String> cachedList = chatRoomListCache.get(key);
        if (cachedList == null) {
            String items = AppHelper.getStringPref(BaseApplication.getInstance(), key);
            cachedList = new ArrayList<String>(Arrays.asList(items.split(",")));
            chatRoomListCache.put(key, cachedList);
        }
        return cachedList;
    }

    public static boolean isChatRoomStick(String id) {
        return getCachedList("chat_room_stick").contains(id);
    }

    public static boolean isChatRoomNoDisturb(String id) {
        return getCachedList("chat_room_no_disturb").contains(id);
    }

    /**
     * Flips id in the cached list at once and returns the new state, then sends the whole joined
     * list to RemoteSyncProcessor under syncId on LoochaExecutor. Example: with list [1, 2] and id
     * 2, it removes the id, returns false and syncs "1". Local preferences are written only after
     * the sync call returns; on a connection or server error, the memory list keeps the change but
     * the stored string does not.
     */
    private static boolean toggleChatRoomItem(final int syncId, final String key, String id) {
        boolean isChecked;
        List<String> cachedList = getCachedList(key);
        try {
            if (cachedList.contains(id)) {
                cachedList.remove(id);
                isChecked = false;
            } else {
                cachedList.add(id);
                isChecked = true;
            }
        } finally {
            // The list is joined before the task is queued, so the background thread gets a fixed
            // string instead of the live list that later toggles may change.
            final String items = TextUtils.join(",", cachedList);
            LoochaExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).syncWithId(syncId, items);
                        AppHelper.setStringPref(BaseApplication.getInstance(), key, items);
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
        return isChecked;
    }

    /**
     * Returns true when id is now in the stick list; the toggle uses sync id 10.
     */
    public static boolean setChatRoomStick(String id) {
        try {
            return toggleChatRoomItem(10, "chat_room_stick", id);
        } finally {
            // Runs even if the toggle throws, so the room's conversation row always takes the
            // stored stick state.
            ProcessorRegistry.getProcessor(ChatRoomDao.class).updateConversationStick(id);
        }
    }

    /**
     * Runs the same toggle on the no-disturb list under sync id 11, and returns true when id is
     * now in that list.
     */
    public static boolean setChatRoomNoDisturb(String id) {
        return toggleChatRoomItem(11, "chat_room_no_disturb", id);
    }

    /**
     * Stores the code in the wifi_store preferences and overwrites the hidden settings file with
     * its UTF-8 bytes. A missing or empty file is first created through FileUtils; any error is
     * only printed, and the preference write still stands.
     */
    public static void saveLocalQrcode(String qrcode) {
        final String qr = qrcode;
        AppHelper.setStringPrefInFile(BaseApplication.getInstance(), "local_qrcode_id", qrcode, "wifi_store");
        FileOutputStream fos = null;
        try {
            File configFile = new File(settingsFilePath);
            if (configFile.length() <= 0) {
                configFile = FileUtils.createFileIfMissing(settingsFilePath);
            }
            fos = new FileOutputStream(configFile);
            fos.write(qr.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String loadLocalQrcode() {
        // The preference wins, and the file is read only when the preference holds nothing. A
        // missing or empty file, a zero-length read or an exception all return the preference
        // value, which is empty at that point.
        String qrcode = AppHelper.getStringPrefInFile(BaseApplication.getInstance(), "local_qrcode_id", "wifi_store", "");
        if (TextUtils.isEmpty(qrcode)) {
            FileInputStream fis = null;
            try {
                byte[] cfgBuffer;
                File configFile = new File(settingsFilePath);
                if (configFile.length() <= 0) {
                    return qrcode;
                }
                fis = new FileInputStream(configFile);
                // There is a single read into 1024 bytes, so at most the first 1024 bytes, or
                // fewer if read returns less, become the code.
                cfgBuffer = new byte[1024];
                int permitLength = fis.read(cfgBuffer);

                if (permitLength <= 0) {
                    return qrcode;
                }
                qrcode = new String(cfgBuffer, 0, permitLength, "UTF-8");
                return qrcode;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return qrcode;
    }

    private static String hotGroupTimestamp;

    /**
     * The timestamp is kept as a string both in memory and in the default preferences; the getter
     * reloads it only while the field is empty.
     */
    public static void setHotGroupTimestamp(long date) {
        hotGroupTimestamp = String.valueOf(date);
        AppHelper.setStringPref(BaseApplication.getInstance(), "hot_group_timestamp", hotGroupTimestamp);
    }

    public static String getHotGroupTimestamp() {
        if (TextUtils.isEmpty(hotGroupTimestamp)) {
            hotGroupTimestamp = AppHelper.getStringPref(BaseApplication.getInstance(), "hot_group_timestamp");
        }
        return hotGroupTimestamp;
    }

    /**
     * The readers take both values from loocha_preference.xml, defaulting to true and 0 when
     * unset.
     */
    public static void saveTrickStatus(boolean flag, int width) {
        AppHelper.setBooleanPref(BaseApplication.getInstance(), "trick_status", flag);
        AppHelper.setIntPref(BaseApplication.getInstance(), "trick_width", width);
    }

    public static boolean isTrickStatus() {
        return AppHelper.getBooleanPrefInFile(BaseApplication.getInstance(), "trick_status", "loocha_preference.xml", true);
    }

    public static int getTrickWidth() {
        return AppHelper.getIntPrefInFile(BaseApplication.getInstance(), "trick_width", "loocha_preference.xml", 0);
    }
}
