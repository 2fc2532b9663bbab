/*
 * Fetches campus student profiles from the server, turns each into a ProfileCache, keeps the
 * signed-in user's copy in SharedPreferences and writes rows to the _student table, where
 * _is_search_data 0 marks profile rows and 1 marks search results. Network methods such as
 * loadProfile, refreshStudent, searchStudents and the credit fetches parse a response, then queue
 * database tasks (StudentSync.StudentSaveTask, RealtimeInfoTask, StudentsSaveTask) that call back
 * into the singleton's save, update and notify methods. toProfileCache merges the private,
 * friend-visible and public JSON blocks of a Student, and buildContentValues maps a Student plus
 * its ProfileCache onto columns. State shared across calls is the raw body of the last request(),
 * guarded by the instance monitor, a captured Context for content notifications, and a weakly held
 * listener that is called on the main thread.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.Students;
import com.teltano.loochadroid.model.server.proxy.SerializeQueryParameterSearchStudent;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.upload.StudentSync;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonHelper;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import android.util.Base64;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生信息处理类
 */
public class StudentProcessor extends BaseEntityProcessor {
    private static final String TAG = StudentProcessor.class.getSimpleName();

    /**
     * Created lazily by getInstance; the database tasks at the end of the class reach the same
     * object through getInstance rather than holding their own reference.
     */
    private static StudentProcessor instance;
    /**
     * Set by searchStudents only while still null, and replaced by queryFriendStudent and
     * queryStudentsByType; notifyProfileChanged does nothing while it is null.
     */
    private Context context;
    /**
     * Bound to the main looper so listener callbacks posted from database or network threads run
     * on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Casts to Student, so an entity of another type fails with ClassCastException; saveStudent
     * then chooses insert or update by looking for an existing row.
     */
    @Override
    public void saveEntity(final ServerEntity entity, SQLiteDatabase db) throws Exception {
        final Student student = (Student) entity;
        saveStudent(student, db);
    }

    /**
     * notifyStudentChanged always returns false, so no entity is ever skipped; the call exists for
     * its side effect of sending content-change notifications.
     */
    @Override
    public boolean shouldSkip(ServerEntity entity) throws Exception {
        return notifyStudentChanged((Student) entity);
    }

    @Override
    public void updateEntity(final ServerEntity entity, SQLiteDatabase db) throws Exception {
        final Student student = (Student) entity;
        updateStudent(student, db);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        final Student student = (Student) entity;
        deleteStudent(student, db);
    }

    /**
     * No locking: the first caller creates the instance, and every later call returns that same
     * object.
     */
    public static StudentProcessor getInstance() {
        if (instance == null) {
            instance = new StudentProcessor();
        }
        return instance;
    }

    /**
     * 获取学生信息
     *
     * @param id 被查询学生的id
     */
    public ServerResponseCampusUser fetchStudent(String id) throws Exception {
        // An empty id returns null at once and no request is sent.
        if (TextUtils.isEmpty(id)) {
            AppLogger.error(TAG, "Empty User ID");
            return null;
        } else {
            // The signed-in user is always sent as user_id, and the profile to fetch goes in
            // student_id.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            params.put("student_id", id);
            // Uses the same endpoint loadProfile and refreshStudent pick for the signed-in user's
            // own profile; the result is returned without being cached or written to the database.
            return requestWithParams(params, ApiEndpoint.CampusStudentListQuery, null, ServerResponseCampusUser.class);
        }
    }


    /**
     * Blocking fetch that returns the converted profile, or null when the id is empty or the
     * response holds no student; request failures reach the caller as exceptions.
     */
    public ProfileCache loadProfile(String user_id) throws Exception {
        if (TextUtils.isEmpty(user_id)) {
            AppLogger.error(TAG, "Empty User ID");
            return null;
        }
        ProfileCache profileCache = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("student_id", user_id);
        try {
            ServerResponseCampusUser serverResponseCampusUser;
            // The user's own profile and another user's profile come from two different endpoints,
            // chosen by comparing the id with the signed-in user.
            if(user_id.equals(LoochaSettings.getLoginUserId()))
                // 拉取自己的信息接口
                serverResponseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentListQuery, null, ServerResponseCampusUser.class);
            else
                serverResponseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentQuery, null, ServerResponseCampusUser.class);
            Student student = serverResponseCampusUser.student;
            if (student != null) {
                // The server may omit user_id, so the requested id is filled in to keep the
                // database row and the verification keyed correctly.
                if (TextUtils.isEmpty(student.user_id)) {
                    student.user_id = user_id;
                }

                // Verification state is stored through VerifiedUserProcessor; any failure there is
                // ignored so the profile is still returned.
                try {
                    VerifiedUserProcessor.getInstance().verifyUser(student.user_id, String.valueOf(student.verifyState), DatabaseHelper.getInstance().getWritableDatabase());
                } catch (Exception e) {
                }
                profileCache = toProfileCache(student);
                // saveProfileToPrefs writes nothing unless pendingSave is true, so the flag must
                // be set before the call; only the signed-in user's profile is written to
                // preferences.
                if (user_id.equals(LoochaSettings.getLoginUserId())) {
                    //如果是自己则缓存资料
                    profileCache.pendingSave = true;
                    saveProfileToPrefs(profileCache);
                }
                // The database write is queued and runs later, so the returned ProfileCache may be
                // in the caller's hands before the _student row is updated.
                DatabaseHelper.getInstance().runAsync(new StudentSync.StudentSaveTask(student, profileCache, true));
            }
        } catch (ServerResponseException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        return profileCache;
    }

    /**
     * 5 * 60 * 1000 = 300000 ms, so refreshStudent skips the network when the stored _fetch_time
     * is at most five minutes old.
     */
    private long cacheExpiry = 5 * 60 * 1000;

    /**
     * Returns -1 only when the request fails with ConnectException and 0 in every other case,
     * including an empty id, a fresh cache and other failures. With oldAPI true the response is
     * first parsed quickly by request(), then fully parsed again off-thread.
     */
    public int refreshStudent(final String user_id, final boolean oldAPI, boolean useCache) {
        if (TextUtils.isEmpty(user_id)) {
            AppLogger.error(TAG, "Empty User ID");
            return 0;
        }
        // Example: a stored _fetch_time of 1000000 and a current time of 1250000 give 250000 <=
        // 300000, so the call returns without fetching. When no row exists, getFetchTime returns 0
        // and the difference is always large enough to fetch.
        if (useCache && (System.currentTimeMillis() - getFetchTime(user_id)) <= cacheExpiry) {
            return 0;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("student_id", user_id);
        try {
            ServerResponseCampusUser serverResponseCampusUser;
            String oldBody = null;
            // The then-branch has no braces: the inner if/else on oldAPI is the whole branch, so
            // the later else belongs to this own-user test.
            if (user_id.equals(LoochaSettings.getLoginUserId()))
                // 拉取自己的信息接口
                if (oldAPI) {
                    // request() is synchronized on this same object, so holding the monitor across
                    // both the call and the read makes oldBody the body of this call's response.
                    synchronized (this) {
                        serverResponseCampusUser = request(params, ApiEndpoint.CampusStudentListQuery, null);
                        oldBody = lastResponse;
                    }
                } else {
                    serverResponseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentListQuery, null, ServerResponseCampusUser.class);
                }
            else {
                // 拉取其他人的信息接口
                if (oldAPI) {
                    synchronized (this) {
                        serverResponseCampusUser = request(params, ApiEndpoint.CampusStudentQuery, null);
                        oldBody = lastResponse;
                    }
                } else {
                    // In the admin build, other users' profiles come from the admin view path
                    // instead of the normal student query.
                    if (CampusHelper.isAdVersion()) {
                        serverResponseCampusUser = requestWithParams(params, CampusApiPaths.getAdminViewUserInfo(), null, ServerResponseCampusUser.class);
                    } else {
                        serverResponseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentQuery, null, ServerResponseCampusUser.class);
                    }
                }
            }
            // On the old API path this student comes from parseStudent, so it carries only a few
            // fields and has fromQuickParse set, which stops updateFriendRecord from touching
            // friend rows.
            Student student = serverResponseCampusUser.student;
            if (student != null) {
                if (TextUtils.isEmpty(student.user_id)) {
                    student.user_id = user_id;
                }
                // Fills a missing server id with the user id, because the _student update and
                // existence checks are keyed on _server_id.
                if (TextUtils.isEmpty(student.getId())) {
                    student.setId(user_id);
                }
                ProfileCache profileCache = toProfileCache(student);
                // On the old API path the quick-parsed profile is not written to preferences;
                // saveFromResponse writes it later from the fully parsed body.
                if (!oldAPI && user_id.equals(LoochaSettings.getLoginUserId())) {
                    //如果是自己则缓存资料
                    profileCache.pendingSave = true;
                    saveProfileToPrefs(profileCache);
                }
                DatabaseHelper.getInstance().runAsync(new StudentSync.StudentSaveTask(student, profileCache, true));
            }
            // The old API path parses only a few fields quickly. The raw body in lastResponse is
            // then parsed again off-thread and saved. The body is copied from lastResponse right
            // after this call's request(), so a later request() call cannot replace it.
            if (oldAPI) {
                final String body = oldBody;
                LoochaExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveFromResponse(body, user_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // request() throws ConnectException when HttpManager reports a negative status code,
            // and that case alone is reported to the caller as -1.
            if (e instanceof ConnectException)
                return -1;
        }
        return 0;
    }


    /**
     * Takes a Student already in hand, without any request. Missing ids are filled from
     * loginUserId, and preferences are written only when that argument equals the signed-in user.
     */
    public void saveProfile(Student student, String loginUserId) {
        if (student != null) {
            if (TextUtils.isEmpty(student.user_id)) {
                student.user_id = loginUserId;
            }
            if (TextUtils.isEmpty(student.getId())) {
                student.setId(loginUserId);
            }
            ProfileCache profileCache = toProfileCache(student);
            if (loginUserId.equals(LoochaSettings.getLoginUserId())) {
                //如果是自己则缓存资料
                profileCache.pendingSave = true;
                saveProfileToPrefs(profileCache);
            }
            DatabaseHelper.getInstance().runAsync(new StudentSync.StudentSaveTask(student, profileCache, true));
        }
    }

    /**
     * Full parse of a body captured by refreshStudent, run on a LoochaExecutor thread. Unlike
     * refreshStudent, it does not fill a missing user_id or id on the student before queuing the
     * save.
     */
    private void saveFromResponse(String response, String user_id) throws Exception {
        ServerResponseCampusUser serverResponseCampusUser = JsonSerializer.fromJsonSafe(response, ServerResponseCampusUser.class);
        Student student = serverResponseCampusUser.student;
        if (student != null) {
            ProfileCache profileCache = toProfileCache(student);
            if (user_id.equals(LoochaSettings.getLoginUserId())) {
                //如果是自己则缓存资料
                profileCache.pendingSave = true;
                saveProfileToPrefs(profileCache);
            }
            DatabaseHelper.getInstance().runAsync(new StudentSync.StudentSaveTask(student, profileCache, true));
        }
    }

    /**
     * Raw body of the most recent request() call. It is written inside the synchronized method and
     * read by refreshStudent under the same monitor.
     */
    private String lastResponse = null;

    /**
     * Manual request path used by refreshStudent's old API branch. A negative code throws
     * ConnectException, any code other than 200 throws ResponseCodeException, and a JSON status
     * other than "0" throws ServerResponseException; only a success returns the parsed response.
     */
    public synchronized ServerResponseCampusUser request(final HashMap<String, String> param, ApiEndpoint api, List<FormField> formFields) throws Exception {
        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(api, param, formFields);
        int code = statusEntityPair.getCode();
        if (code < 0) {
            throw new ConnectException();
        }
        if (code != 200) {
            throw new ResponseCodeException(code);
        }
        // The body is kept in lastResponse before parsing so the caller can hand it to the full
        // parser afterwards.
        lastResponse = HttpUtils.entityToString(statusEntityPair.getEntity());
        AppLogger.debug(TAG, "response: ", lastResponse);
        ServerResponseCampusUser response = parseResponse(lastResponse);
        String status = response.getStatus();
        if ("0".equals(status)) {
            return response;
        } else {
            throw new ServerResponseException(status);
        }
    }

    private static ServerResponseCampusUser parseResponse(String content) throws IOException, JSONException {
        // new JSONObject throws JSONException for a body that is not a JSON object, and that
        // exception leaves request() unchanged.
        return parseUserResponse(new JSONObject(content));
    }

    /**
     * Builds a response holding only the student and the status field; every other part of the
     * body is ignored here.
     */
    private static ServerResponseCampusUser parseUserResponse(JSONObject jsonObject)
            throws IOException, JSONException {
        final ServerResponseCampusUser response = new ServerResponseCampusUser();
        Student student = parseStudent(JsonHelper.getJsonObject(jsonObject, "student"));
        if (student != null) {
            // isSearchData 0 keeps the row among profile rows, and fromQuickParse stops
            // updateFriendRecord from pushing this partial data into friend records.
            student.isSearchData = 0;
            student.fromQuickParse = true;
            response.student = student;
        }
        response.setStatus(JsonHelper.getString(jsonObject, "status"));
        return response;
    }

    /**
     * Returns null when the student object is absent. Otherwise it reads a fixed set of top-level
     * fields plus gender and signature from the nested data block.
     */
    private static Student parseStudent(JSONObject json) throws IOException, JSONException {
        Student student = null;
        if (json != null) {
            student = new Student();
            student.setId(JsonHelper.getString(json, "id"));
            student.name = JsonHelper.getString(json, "name");
            try {
                // A missing or non-numeric coverResId throws inside Integer.valueOf; the exception
                // is swallowed and the field keeps its default.
                student.coverResId = Integer.valueOf(JsonHelper.getString(json, "coverResId"));
            } catch (Exception e) {

            }
            student.coverUrl = JsonHelper.getString(json, "coverUrl");
            // The data field holds JSON text, which is parsed again into a small map of gender and
            // signature.
            final Map<String, String> extraData =
                    StudentProcessor.parseExtraData(JsonHelper.parseJsonObject(JsonHelper.getString(json, "data")));
            if (extraData != null) {
                String gender = extraData.get("gender");
                if (!TextUtils.isEmpty(gender)) {
                    try {
                        // A gender string that is not a number is ignored and the default stays.
                        student.gender = Integer.valueOf(gender);
                    } catch (Exception e) {

                    }
                }
                student.signature = extraData.get("signature");
            }
            student.avatar = JsonHelper.getString(json, "avatar");
            student.savatar = JsonHelper.getString(json, "savatar");
            student.user_id = JsonHelper.getString(json, "user_id");
            // This assignment runs after the data block has been read, so the top-level signature
            // replaces the one taken from extraData.
            student.signature = JsonHelper.getString(json, "signature");
            student.level = JsonHelper.getString(json, "level");
            student.honorary_title = JsonHelper.getString(json, "honorary_title");
            student.visible = JsonHelper.getString(json, "visible");
            student.audio_url = JsonHelper.getString(json, "audio_url");
        }
        return student;
    }

    /**
     * Returns null for a null object. Otherwise both keys are always present, with whatever values
     * JsonHelper.getString returns for them.
     */
    private static Map<String, String> parseExtraData(JSONObject extraData) throws IOException {
        Map<String, String> datas = null;
        if (extraData != null) {
            datas = new HashMap<>();
            datas.put("gender", JsonHelper.getString(extraData, "gender"));
            datas.put("signature", JsonHelper.getString(extraData, "signature"));
        }
        return datas;
    }

    /**
     * Fetches counters such as praise, visit and level for userId, queues them to be written to
     * that user's profile row, and returns them. Any failure is printed and null is returned.
     */
    public StudentRealtimeInfo getRealtimeInfo(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("student_id", userId);
        try {
            ServerResponseCampusUser serverResponseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentRealtimeQuery, null, ServerResponseCampusUser.class);

            if (serverResponseCampusUser != null && serverResponseCampusUser.studentRealtimeInfo != null) {
                // Built with the one-argument constructor, so the task does not call
                // notifyStudentChanged afterwards; updateRealtimeInfo still updates the cached
                // profile and notifies the listener when userId is the signed-in user.
                DatabaseHelper.getInstance().runAsync(new RealtimeInfoTask(serverResponseCampusUser.studentRealtimeInfo));
                return serverResponseCampusUser.studentRealtimeInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the signed-in user's credit summary, stores its counters through saveRealtimeInfo
     * and returns it. Failures are printed and give null rather than an exception.
     */
    public CreditManage fetchCreditManage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        try {
            ServerResponseCreditMessage serverResponseCreditMessage = requestWithParams(params, ApiEndpoint.CreditManageQuery, null, ServerResponseCreditMessage.class);
            if (serverResponseCreditMessage != null && serverResponseCreditMessage.creditManage != null) {
                CreditManage creditManage = serverResponseCreditMessage.creditManage;
                // The honorary title argument is null, so a stored title is left as it is; only
                // non-empty values are written by updateRealtimeInfo.
                saveRealtimeInfo(creditManage.all_credit, creditManage.level, creditManage.getCanLevelUp(),
                        creditManage.add_credit_sum, creditManage.next_level_credit, null, creditManage.own_honorary_sum, creditManage.own_props_sum, creditManage.own_gift_sum);
                return serverResponseCreditMessage.creditManage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike fetchCreditManage, request failures propagate to the caller. Only level, level-up,
     * added credit and next-level credit are stored; the other arguments are null and are skipped.
     */
    public UserLevelInfo fetchUserLevel() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        ServerResponseCreditMessage serverResponseCreditMessage = requestWithParams(params, ApiEndpoint.UserLevelInfoQuery, null, ServerResponseCreditMessage.class);
        if (serverResponseCreditMessage != null && serverResponseCreditMessage.levelInfo != null) {
            UserLevelInfo userLevelInfo = serverResponseCreditMessage.levelInfo;
            saveRealtimeInfo(null, userLevelInfo.level, userLevelInfo.getCanLevelUp(),
                    userLevelInfo.add_credit_sum, userLevelInfo.next_level_credit, null, null, null, null);
            return serverResponseCreditMessage.levelInfo;
        }
        return null;
    }

    /**
     * Passes one value and eight nulls; updateRealtimeInfo writes only non-empty fields, so the
     * other stored counters are left as they are.
     */
    public void updateCreditSum(String creditSum) {
        saveRealtimeInfo(creditSum, null, null, null, null, null, null, null, null);
    }

    public void updateCanLevelUp(String canLevelUp) {
        saveRealtimeInfo(null, null, canLevelUp, null, null, null, null, null, null);
    }

    public void updateHonoraryTitle(String honoraryTitle) {
        saveRealtimeInfo(null, null, null, null, null, honoraryTitle, null, null, null);
    }

    /**
     * Packs the signed-in user's counters into a StudentRealtimeInfo and queues a RealtimeInfoTask
     * that also sends the student-change notification. When every argument is blank, nothing is
     * queued.
     */
    private void saveRealtimeInfo(String credit_sum, String level, String canLevelUp, String add_credit_sum,
                                  String next_level_credit, String honoraryTitle, String honoraryTitleCount, String propCount, String giftCount) {
        if (StringUtils.allBlank(credit_sum, level, canLevelUp, add_credit_sum, next_level_credit, honoraryTitle, honoraryTitleCount, propCount, giftCount)) {
            AppLogger.debug(TAG, "all empty value");
            return;
        }
        AppLogger.debug(TAG, credit_sum);
        StudentRealtimeInfo realtimeInfo = new StudentRealtimeInfo();
        // Always targets the signed-in user, whatever account the values were fetched for.
        realtimeInfo.user_id = LoochaSettings.getLoginUserId();
        realtimeInfo.credit_sum = credit_sum;
        realtimeInfo.level = level;
        realtimeInfo.canLevelUp = canLevelUp;
        realtimeInfo.add_credit_sum = add_credit_sum;
        realtimeInfo.next_level_credit = next_level_credit;
        realtimeInfo.honorary_title = honoraryTitle;
        realtimeInfo.honorary_title_count = honoraryTitleCount;
        realtimeInfo.props_count = propCount;
        realtimeInfo.gift_count = giftCount;
        DatabaseHelper.getInstance().runAsync(new RealtimeInfoTask(realtimeInfo, true));
    }


    /**
     * Held weakly so a registered listener can still be garbage collected; both notify methods
     * check get() before posting.
     */
    private WeakReference<Listener> listenerRef;

    public interface Listener {
        void onProfileUpdated(ProfileCache profile);

        void onRealtimeUpdated(StudentRealtimeInfo realtimeInfo);
    }

    /**
     * Sent as the limit form field on every search page.
     */
    private int searchLimit = 24;

    /**
     * Writes the signed-in user's profile to campus_profile_preference.xml, but only when
     * pendingSave is true. After a synchronous commit it clears the flag, drops the cached
     * settings profile, resets CampusPreferences and notifies the listener, so later reads see the
     * new values.
     */
    public void saveProfileToPrefs(ProfileCache profile) {
        if (!profile.pendingSave)
            return;
        SharedPreferences.Editor prefs = BaseApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).edit();
        prefs.putString("_server_id", profile.serverId);
        prefs.putString("_name", profile.name);
        prefs.putString("_real_name", profile.realName);
        prefs.putInt("_real_name_pr", profile.realNamePr);
        prefs.putString("_avatar", profile.avatar);
        prefs.putString("_savatar", profile.savatar);
        prefs.putInt("_gender", profile.gender);
        prefs.putString("_birthday", profile.birthday);
        prefs.putInt("_birthday_pr", profile.birthdayPr);
        prefs.putString("_constellation", profile.constellation);
        prefs.putString("_birth_city_id", profile.birthCityId);
        prefs.putString("_birth_city", profile.birthCity);
        prefs.putString("_birth_province_id", profile.birthProvinceId);
        prefs.putString("_birth_province", profile.birthProvince);
        // A non-empty birth province turns off cookie_first_new_version, both in stored
        // preferences and in the in-memory LoochaSettings flag.
        if (!TextUtils.isEmpty(profile.birthProvince)) {
            AppLogger.debug("ProfileStudentProcessor", "birth set");
            AppHelper.setBooleanPref(BaseApplication.getInstance(), "cookie_first_new_version", false);
            LoochaSettings.cookieFirstNewVersion = false;
        } else {
            AppLogger.debug("ProfileStudentProcessor", "birth not set");
        }
        prefs.putString("_school_group_id", profile.schoolGroupId);
        prefs.putString("_college_address_province_id", profile.collegeAddressProvinceId);
        prefs.putString("_college_address", profile.collegeAddress);
        prefs.putString("college_server_id", profile.collegeServerId);
        prefs.putString("_college", profile.college);
        prefs.putString("_college_faculty_server_id", profile.collegeFacultyServerId);
        prefs.putString("_college_faculty", profile.collegeFaculty);
        prefs.putString("_college_faculty_class", profile.collegeFacultyClass);
        prefs.putString("_college_year", profile.collegeYear);
        prefs.putInt("_college_faculty_pr", profile.collegeFacultyPr);

        // A school group other than empty or "0" marks the campus login; nothing here ever sets it
        // back to false.
        if (!TextUtils.isEmpty(profile.schoolGroupId) && !"0".equals(profile.schoolGroupId))
            LoochaSettings.setCampusLoggedIn(true);

        prefs.putString("_mobile", profile.mobile);
        prefs.putInt("_mobile_pr", profile.mobilePr);
        prefs.putInt("_cover_id", profile.coverId);
        prefs.putString("_cover_url", profile.coverUrl);
        prefs.putString("_audio_url", profile.audioUrl);
        prefs.putInt("_verify_state", profile.verifyState);

        prefs.putInt("_top_edu_type", profile.topEduType);
        prefs.putInt("_visible", profile.visible);
        // Written only when non-empty, so a profile without a signature keeps the previously
        // stored one.
        if (!TextUtils.isEmpty(profile.signature))
            prefs.putString("_signature", profile.signature);
        // A null short name is stored as an empty string.
        prefs.putString("_school_short_name", profile.schoolShortName == null ? "" : profile.schoolShortName);
        prefs.putString("_school_logo_url", profile.schoolLogoUrl);
        prefs.putString("_school_customized_url", profile.schoolCustomizedUrl);
        // commit writes to disk before returning, so the resets and the notification that follow
        // see the saved values.
        prefs.commit();
        // Clearing the flag makes a second call with the same object a no-op until the flag is set
        // again.
        profile.pendingSave = false;
        LoochaSettings.clearCachedProfile();
        CampusPreferences.reset();
        notifyProfileUpdated(profile);
    }

    /**
     * Static reader that fills the caller's ProfileCache from the same preference file. userId
     * comes from the current login rather than the file, and both id and serverId get _server_id.
     * Several keys written by saveProfileToPrefs, such as _audio_url and the three school keys,
     * are not read here.
     */
    public static void loadProfileFromPrefs(ProfileCache profileCache) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
        String _id = prefs.getString("_server_id", "");
        String _name = prefs.getString("_name", "");
        String _real_name = prefs.getString("_real_name", null);
        // Defaults when nothing has been stored: real name visibility 2, birthday and mobile
        // visibility 1, top education type 5, visible 1, and birth province and city ids "0".
        int _real_name_pr = prefs.getInt("_real_name_pr", 2);
        String _avatar = prefs.getString("_avatar", "");
        String _savatar = prefs.getString("_savatar", "");
        int _gender = prefs.getInt("_gender", 0);

        String _birthday = prefs.getString("_birthday", "");
        String _constellation = prefs.getString("_constellation", "");
        int _birthday_pr = prefs.getInt("_birthday_pr", 1);
        int verifyState = prefs.getInt("_verify_state", 0);

        String _birth_province = prefs.getString("_birth_province", "");
        String _birth_province_id = prefs.getString("_birth_province_id", "0");
        String _birth_city = prefs.getString("_birth_city", "");
        String _birth_city_id = prefs.getString("_birth_city_id", "0");
        String _college_address_province_id = prefs.getString("_college_address_province_id", "");
        String _college_address = prefs.getString("_college_address", "");
        String _college = prefs.getString("_college", "");
        String _school_group_id = prefs.getString("_school_group_id", "");

        String college_server_id = prefs.getString("college_server_id", "");
        String _college_faculty_server_id = prefs.getString("_college_faculty_server_id", "");
        String _college_faculty = prefs.getString("_college_faculty", "");
        String _college_faculty_class = prefs.getString("_college_faculty_class", "");

        String _college_year = prefs.getString("_college_year", "");
        int _cover_id = prefs.getInt("_cover_id", 0);
        String _cover_url = prefs.getString("_cover_url", "");
        int _college_faculty_pr = prefs.getInt("_college_faculty_pr", 0);
        String _mobile = prefs.getString("_mobile", "");
        int _mobile_pr = prefs.getInt("_mobile_pr", 1);
        int _top_edu_type = prefs.getInt("_top_edu_type", 5);
        String _signature = prefs.getString("_signature", "");
        int _visible = prefs.getInt("_visible", 1);
        profileCache.userId = LoochaSettings.getLoginUserId();
        profileCache.serverId = _id;
        profileCache.id = _id;
        profileCache.name = _name;
        profileCache.realName = _real_name;
        profileCache.realNamePr = _real_name_pr;
        profileCache.avatar = _avatar;
        profileCache.savatar = _savatar;
        profileCache.gender = _gender;
        profileCache.birthday = _birthday;
        profileCache.birthdayPr = _birthday_pr;
        profileCache.verifyState = verifyState;
        profileCache.constellation = _constellation;
        profileCache.birthProvince = _birth_province;
        profileCache.birthProvinceId = _birth_province_id;
        profileCache.birthCity = _birth_city;
        profileCache.birthCityId = _birth_city_id;
        profileCache.collegeAddressProvinceId = _college_address_province_id;
        profileCache.collegeAddress = _college_address;
        profileCache.schoolGroupId = _school_group_id;
        profileCache.collegeServerId = college_server_id;
        profileCache.college = _college;
        profileCache.collegeFacultyServerId = _college_faculty_server_id;
        profileCache.collegeFacultyClass = _college_faculty_class;
        profileCache.collegeFaculty = _college_faculty;
        profileCache.collegeYear = _college_year;
        profileCache.collegeFacultyPr = _college_faculty_pr;
        profileCache.coverId = _cover_id;
        profileCache.coverUrl = _cover_url;
        profileCache.mobile = _mobile;
        profileCache.mobilePr = _mobile_pr;
        profileCache.topEduType = _top_edu_type;
        profileCache.signature = _signature;
        profileCache.visible = _visible;
    }

    /**
     * Runs a full searchStudents call, with its database save and activity-count side effects, and
     * returns the size of the returned list. Any exception gives -1, and a null list would also
     * give -1.
     */
    public int countStudents(Context context, String type, String gender, String group_id, String depart_id, String year, String name, String school_province_id, String cs, String county_id, String birth_province_id, String birth_province_city, String relationType) {
        try {
            List<Student> students = searchStudents(context, type, gender, group_id, depart_id, year, name, school_province_id, cs, county_id, birth_province_id, birth_province_city, relationType);
            return students == null ? -1 : students.isEmpty() ? 0 : students.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Pages through student search results. An index of "0" starts a new search; any other value
     * is replaced by the next page number stored by StudentsSaveTask. For example, a first call
     * with "0" stores "1", and the next non-zero call sends index "1" and stores "2".
     */
    public List<Student> searchStudents(final Context context, String index, String gender, String group_id, String depart_id, String year,
                                        String name, String school_province_id, String cs, String county, String birth_province_id,
                                        String birth_province_city, String relationType) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Kept only the first time so that notifyProfileChanged has a content resolver to notify.
        if (this.context == null)
            this.context = context;
        if (!"0".equals(index)) {
            index = SyncTimesManager.getInstance().getBefore("_profile_studentprocessor_search");
            if (TextUtils.isEmpty(index)) index = "0";
        }
        // With every filter blank, the search returns an empty list without a request; cs and the
        // page index are not part of this check.
        if (StringUtils.allBlank(name, school_province_id, county, group_id, depart_id, year, gender, birth_province_id, birth_province_city, relationType)) {
            AppLogger.warn("ProfileStudentProcessor", "search parameter all null");
            return new ArrayList<>();
        }
        QueryParameterSearchStudent searchParams = new QueryParameterSearchStudent();
        // County maps to city_id, birth_province_city to birth_city_id and relationType to type;
        // the ValueParser helpers turn the strings into numbers.
        searchParams.birth_city_id = ValueParser.parseLong(birth_province_city);
        searchParams.birth_province_id = ValueParser.parseLong(birth_province_id);
        searchParams.city_id = ValueParser.parseLong(county);
        searchParams.depart_id = ValueParser.parseLong(depart_id);
        searchParams.gender = ValueParser.parseInt(gender);
        searchParams.group_id = ValueParser.parseLong(group_id);
        searchParams.name = ValueParser.emptyIfNull(name);
        searchParams.province_id = ValueParser.parseLong(school_province_id);
        searchParams.type = ValueParser.parseInt(relationType);
        searchParams.year = ValueParser.parseInt(year);

        // The filters are serialized to bytes and sent as Base64 in the parameter field; flag 2 is
        // Base64.NO_WRAP, so the encoded text has no line breaks.
        byte[] proxy = SerializeQueryParameterSearchStudent.initializeProxy(searchParams);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> fields = new ArrayList<FormField>();

        FormField field = new StringFormField();
        field.setName("parameter");
        field.setBody(Base64.encodeToString(proxy, 2));
        fields.add(field);

        // The cs field is sent only when non-empty.
        if (!TextUtils.isEmpty(cs)) {
            FormField csField = new StringFormField();
            csField.setName("cs");
            csField.setBody(cs);
            fields.add(csField);
        }
        FormField indexField = new StringFormField();
        indexField.setName("index");
        indexField.setBody(index);
        fields.add(indexField);

        FormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(searchLimit));
        fields.add(limitField);

        // Goes through EntityProcessor2's request helper rather than this class's own methods, so
        // it throws the declared exception types defined there.
        ServerResponse response = EntityProcessor2.requestWithParams(params, ApiEndpoint.CampusStudentSearchNewQuery, fields, ServerResponse.class);

        if (response != null && response.students != null) {
            // The search rows are written later on the database queue, so the list returned here
            // may reach the caller before they are saved. The server's total sum is also cast to
            // int and stored as the application's activity count.
            DatabaseHelper.getInstance().runAsync(new StudentsSaveTask(response.students, index));
            BaseApplication.getInstance().setActivityCount((int) response.students.sum);
        } else {
            return new ArrayList<>();
        }

        if (response.students.students == null)
            return new ArrayList<>();
        else
            return response.students.students;

    }

    /**
     * A row counts as existing only when both _server_id and _is_search_data match, so one student
     * can have a profile row and a search row at the same time. prepareValues also rewrites the
     * preferences when the student is the signed-in user.
     */
    public void saveStudent(Student student, SQLiteDatabase db) throws Exception {
        if (existsStudent(student)) {
            updateStudent(student, db);
        } else {
            insertStudent(student, db);
        }
    }

    /**
     * Uses the supplied profile directly, so unlike saveStudent it never writes preferences.
     */
    public void saveStudentWithProfile(Student student, ProfileCache profile, SQLiteDatabase db) throws Exception {
        if (existsStudent(student)) {
            updateStudentWithProfile(student, profile, db);
        } else {
            insertStudentWithProfile(student, profile, db);
        }
    }

    /**
     * For other users' fully parsed profiles, copies the current name and avatar into the friend
     * records of both friend processors. The signed-in user and quick-parsed students are skipped.
     */
    private void updateFriendRecord(Student student, SQLiteDatabase db) {
        if (!LoochaSettings.getLoginUserId().equals(student.user_id) && !student.fromQuickParse) {
            int result = FriendProcessor.getInstance().updateFriendNameAvatar(student.user_id, student.name, student.avatar, db);
            ProcessorRegistry.getProcessor(FriendProcessor2.class).countByKeys(student.user_id, student.name, student.avatar);
            AppLogger.debug(TAG, "update friend record, result:", result);
        }
    }

    public void updateStudent(Student student, SQLiteDatabase db) throws Exception {
        AppLogger.debug("ProfileStudentProcessor", "onUpdateToDatabase: name = ", student.name);
        ContentValues values = prepareValues(student);
        // Matches on server id plus the search flag, so updating a search result never touches the
        // profile row of the same student.
        db.update("_student", values, "_server_id=? AND _is_search_data=?",
                new String[]{student.getId(), String.valueOf(student.isSearchData)});
        updateFriendRecord(student, db);
    }

    public void updateStudentWithProfile(Student student, ProfileCache profile, SQLiteDatabase db) throws Exception {
        ContentValues values = buildContentValues(student, profile);
        db.update("_student", values, "_server_id=? AND _is_search_data=?",
                new String[]{student.getId(), String.valueOf(student.isSearchData)});
        updateFriendRecord(student, db);
    }

    @Override
    protected Class<Student> getElementClass() {
        return Student.class;
    }

    /**
     * Writes only the non-empty counters to the signed-in-or-other user's profile row, matched by
     * _user_id and _is_search_data 0. The relationed count goes to the _secret_crush_count column.
     * Praise, crush and visit counts do not set notifyProfile; each credit-related field does.
     */
    private void updateRealtimeInfo(final StudentRealtimeInfo realtimeInfo, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(realtimeInfo.praise_count)) {
            values.put("_praise_count", realtimeInfo.praise_count);
        }
        if (!TextUtils.isEmpty(realtimeInfo.relationed_count)) {
            values.put("_secret_crush_count", realtimeInfo.relationed_count);
        }
        if (!TextUtils.isEmpty(realtimeInfo.visit_count)) {
            values.put("_visit_count", realtimeInfo.visit_count);
        }
        boolean notifyProfile = false;
        if (!TextUtils.isEmpty(realtimeInfo.level)) {
            values.put("_level", realtimeInfo.level);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.honorary_title)) {
            values.put("_honorary_title", realtimeInfo.honorary_title);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.credit_sum)) {
            values.put("_credit", realtimeInfo.credit_sum);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.getCanLevelUp())) {
            values.put("_can_Level_Up", realtimeInfo.getCanLevelUp());
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.add_credit_sum)) {
            values.put("_add_credit_sum", realtimeInfo.add_credit_sum);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.next_level_credit)) {
            values.put("_next_level_credit", realtimeInfo.next_level_credit);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.honorary_title_count)) {
            values.put("_honorary_title_count", realtimeInfo.honorary_title_count);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.props_count)) {
            values.put("_props_count", realtimeInfo.props_count);
            notifyProfile = true;
        }
        if (!TextUtils.isEmpty(realtimeInfo.gift_count)) {
            values.put("_gift_count", realtimeInfo.gift_count);
            notifyProfile = true;
        }
        // SQLiteDatabase.update throws IllegalArgumentException for empty values, so the update is
        // skipped when no field was set.
        if (!values.valueSet().isEmpty()) {
            db.update("_student", values, "_user_id=? AND _is_search_data=?", new String[]{realtimeInfo.user_id, String.valueOf(0)});
        }
        // The cached profile and the listener follow only the signed-in user's credit-related
        // changes.
        if (notifyProfile && !TextUtils.isEmpty(realtimeInfo.user_id) && realtimeInfo.user_id.equals(LoochaSettings.getLoginUserId())) {
            updateProfileCredit(realtimeInfo);
            notifyRealtimeUpdated(realtimeInfo);
        }
    }

    /**
     * Copies the non-empty credit fields into the ProfileCache returned by
     * CampusPreferences.getCachedInfo. Count strings go through Long.valueOf, so a non-numeric
     * count throws NumberFormatException.
     */
    private void updateProfileCredit(StudentRealtimeInfo realtimeInfo) {
        ProfileCache profileCache = CampusPreferences.getCachedInfo();
        if (!TextUtils.isEmpty(realtimeInfo.level))
            profileCache.level = realtimeInfo.level;
        if (!TextUtils.isEmpty(realtimeInfo.credit_sum))
            profileCache.credit = realtimeInfo.credit_sum;
        if (!TextUtils.isEmpty(realtimeInfo.honorary_title))
            profileCache.honoraryTitle = realtimeInfo.honorary_title;

        if (!TextUtils.isEmpty(realtimeInfo.getCanLevelUp()))
            profileCache.canLevelUp = realtimeInfo.getCanLevelUp();
        if (!TextUtils.isEmpty(realtimeInfo.add_credit_sum))
            profileCache.addCreditSum = realtimeInfo.add_credit_sum;
        if (!TextUtils.isEmpty(realtimeInfo.next_level_credit))
            profileCache.nextLevelCredit = realtimeInfo.next_level_credit;
        if (!TextUtils.isEmpty(realtimeInfo.honorary_title_count))
            profileCache.honoraryTitleCount = Long.valueOf(realtimeInfo.honorary_title_count);
        if (!TextUtils.isEmpty(realtimeInfo.props_count))
            profileCache.propsCount = Long.valueOf(realtimeInfo.props_count);
        if (!TextUtils.isEmpty(realtimeInfo.gift_count))
            profileCache.giftCount = Long.valueOf(realtimeInfo.gift_count);
    }


    public void insertStudent(Student student, SQLiteDatabase db) throws Exception {
        // _server_id is the null-column hack required by SQLiteDatabase.insert; the values here
        // are never empty.
        db.insert("_student", "_server_id", prepareValues(student));
        updateFriendRecord(student, db);
    }

    public void insertStudentWithProfile(Student student, ProfileCache profile, SQLiteDatabase db) throws Exception {
        db.insert("_student", "_server_id", buildContentValues(student, profile));
        updateFriendRecord(student, db);
    }

    /**
     * Derives the profile from the student's own data blocks. For the signed-in user it also
     * writes preferences as a side effect, so each insert or update of that user's row refreshes
     * the stored profile.
     */
    private ContentValues prepareValues(Student student) {
        ProfileCache profileCache = toProfileCache(student);
        if (student.user_id != null && student.user_id.equals(LoochaSettings.getLoginUserId())) {
            //如果是自己则缓存资料
            profileCache.pendingSave = true;
            saveProfileToPrefs(profileCache);
        }
        return buildContentValues(student, profileCache);
    }

    /**
     * Maps raw student fields and the derived profile onto _student columns. _fetch_time is set to
     * now, which is the time refreshStudent's five-minute check compares against.
     */
    private ContentValues buildContentValues(Student student, ProfileCache profile) {
        ContentValues values = new ContentValues();
        values.put("_server_id", student.getId());
        values.put("_user_id", student.user_id);
        values.put("_data", student.data);
        values.put("_pdata", student.pdata);
        values.put("_fdata", student.fdata);
        values.put("_data_type", student.data_type);
        values.put("_privilege", student.privilege);
        values.put("_create_time", student.time);
        values.put("_update_time", student.update_time);
        values.put("_is_search_data", student.isSearchData);

        // A student gender of 0 falls back to the gender parsed from the data blocks.
        if (student.gender != 0) {
            values.put("_gender", student.gender);
        } else {
            values.put("_gender", profile.gender);
        }

        values.put("_fetch_time", System.currentTimeMillis());
        values.put("_name", profile.name);
        values.put("_avatar", profile.avatar);
        values.put("_savatar", profile.savatar);
        values.put("_birthday", profile.birthday);
        values.put("_birth_province_id", profile.birthProvinceId);
        values.put("_birth_province", profile.birthProvince);
        values.put("_birth_city_id", profile.birthCityId);
        values.put("_birth_city", profile.birthCity);
        values.put("_signature", profile.signature);

        values.put("_college_address", profile.collegeAddress);

        values.put("_mobile", profile.mobile);
        values.put("_school_group_id", profile.schoolGroupId);
        values.put("_college", profile.college);
        values.put("college_server_id", profile.collegeServerId);
        values.put("_college_faculty", profile.collegeFaculty);
        values.put("_college_faculty_server_id", profile.collegeFacultyServerId);
        values.put("_college_faculty_class", profile.collegeFacultyClass);
        values.put("_college_year", profile.collegeYear);

        values.put("_technical_school", profile.technicalSchool);
        values.put("_technical_school_year", profile.technicalSchoolYear);
        values.put("_high_school", profile.highSchool);
        values.put("_high_school_year", profile.highSchoolYear);
        values.put("_junior_high_school", profile.juniorHighSchool);
        values.put("_junior_high_school_year", profile.juniorHighSchoolYear);
        values.put("_primary_school", profile.primarySchool);
        values.put("_primary_school_year", profile.primarySchoolYear);
        values.put("_cover_id", profile.coverId);
        values.put("_cover_url", profile.coverUrl);
        values.put("_audio_url", profile.audioUrl);
        values.put("_verify_state", profile.verifyState);
        values.put("_top_edu_type", profile.topEduType);
        // Credit, level, honorary title and constellation are added only when non-empty. On
        // update, a missing column keeps its stored value, so a profile without a level does not
        // erase the level already saved.
        if (!TextUtils.isEmpty(profile.credit))
            values.put("_credit", profile.credit);
        if (!TextUtils.isEmpty(profile.level))
            values.put("_level", profile.level);
        if (!TextUtils.isEmpty(profile.honoraryTitle))
            values.put("_honorary_title", profile.honoraryTitle);
        if (!TextUtils.isEmpty(profile.constellation))
            values.put("_constellation", profile.constellation);
        values.put("_real_name", profile.realName);
        values.put("_real_name_pr", profile.realNamePr);
        values.put("_visible", profile.visible);
        return values;
    }

    /**
     * Copies top-level student fields, then lets the parsed data blocks fill the rest. A visible
     * value that is missing or not a number becomes 1, and a coverResId of -1 leaves coverId
     * unset.
     */
    private ProfileCache toProfileCache(Student student) {
        ProfileCache profileCache = new ProfileCache();
        profileCache.serverId = student.getId();
        profileCache.name = student.name;
        profileCache.avatar = student.avatar;
        profileCache.savatar = student.savatar;
        profileCache.schoolGroupId = student.school_group_id;
        profileCache.verifyState = student.verifyState;

        profileCache.schoolShortName = student.school_short_name;
        profileCache.schoolLogoUrl = student.school_logo_url;
        profileCache.schoolCustomizedUrl = student.school_customized_url;

        int visible = 1;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both cases keep the default of 1.
            visible = Integer.parseInt(student.visible);
        } catch (NumberFormatException e) {
        }
        profileCache.visible = visible;

        if (!TextUtils.isEmpty(student.coverUrl)) {
            profileCache.coverUrl = student.coverUrl;
        }

        if (!TextUtils.isEmpty(student.audio_url)) {
            profileCache.audioUrl = student.audio_url;
        }

        if (student.coverResId != -1) {
            profileCache.coverId = student.coverResId;
        }

        if (!TextUtils.isEmpty(student.credit_sum)) {
            profileCache.credit = student.credit_sum;
        }

        if (!TextUtils.isEmpty(student.level)) {
            profileCache.level = student.level;
        }

        if (!TextUtils.isEmpty(student.honorary_title)) {
            profileCache.honoraryTitle = student.honorary_title;
        }
        if (!TextUtils.isEmpty(student.signature)) {
            profileCache.signature = student.signature;
        }

        // 依次解析私密、好友可见、公开资料
        parseCampusData(profileCache, student.pdata, student.data_type, 2);
        // Each later call overwrites fields the earlier block also set, so public values win. The
        // number passed is stored in the matching *Pr field to record which block supplied
        // realName, birthday, mobile and faculty.
        parseCampusData(profileCache, student.fdata, student.data_type, 1);
        parseCampusData(profileCache, student.data, student.data_type, 0);

        // Explicit real name and login mobile on the student take precedence over any value from
        // the data blocks.
        if (!TextUtils.isEmpty(student.realName)) {
            profileCache.realName = student.realName;
        }
        if (!TextUtils.isEmpty(student.login_mobile)) {
            profileCache.mobile = student.login_mobile;
        }
        return profileCache;
    }

    /**
     * Merges one JSON data block into the profile, tagging values with visibility level property
     * (2, 1 or 0). The block is skipped when data or type is empty, and any parse or conversion
     * error is printed and abandons the rest of that block.
     */
    private void parseCampusData(ProfileCache profile, String data, String type, int property) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(type)) {
            try {
                CUData cdata = JsonSerializer.fromJsonSafe(data, CUData.class);
                if (cdata != null) {
                    if (!TextUtils.isEmpty(cdata.realName)) {
                        profile.realName = cdata.realName;
                        profile.realNamePr = property;
                    }
                    // Gender is copied without a check, so each parsed block overwrites it,
                    // including with 0.
                    profile.gender = cdata.gender;
                    if (!TextUtils.isEmpty(cdata.constellation)) {
                        profile.constellation = cdata.constellation;
                    }

                    if (!TextUtils.isEmpty(cdata.birthday)) {
                        profile.birthday = cdata.birthday;
                        profile.birthdayPr = property;
                    }
                    if (!TextUtils.isEmpty(cdata.mobile)) {
                        profile.mobile = cdata.mobile;
                        profile.mobilePr = property;
                    }
                    // An id of 0 means the birth province is not set in this block, and the
                    // earlier value is kept.
                    if (cdata.birth_province_id != 0l) {
                        profile.birthProvinceId = String.valueOf(cdata.birth_province_id);
                        profile.birthProvince = cdata.birth_province;
                    }
                    if (cdata.birth_city_id != 0l) {
                        profile.birthCityId = String.valueOf(cdata.birth_city_id);
                        profile.birthCity = cdata.birth_city;
                    }
                    List<SchoolData> sdatas = cdata.sdatas;
                    // && binds tighter than ||, so the school section runs when the list has
                    // entries or when an earlier block has already set an education type.
                    if (sdatas != null && !sdatas.isEmpty() || profile.topEduType != 0) {
                        int topEducation = 0;
                        int type_int = 0;
                        boolean result = false;
                        String depart = null;
                        String college = null;
                        // Type 1 fills the primary school and type 2 the junior high school; types
                        // 3 to 5 fill the college fields. Only types 3 to 5 with a school name
                        // count toward topEducation. Example: entries of type 1, 4 and 3, each
                        // with a name, give topEducation 4.
                        for (SchoolData sdata : sdatas) {
                            type_int = 0;
                            if (sdata.type != null)
                                type_int = Integer.valueOf(sdata.type);
                            result = false;
                            // These track the last entry of any type, for the friend and public
                            // fallback after the loop.
                            college = sdata.school_name;
                            depart = sdata.depart_name;
                            switch (type_int) {
                                case 1:
                                    if (!TextUtils.isEmpty(sdata.school_name)) {
                                        profile.primarySchool = sdata.school_name;
                                        profile.primarySchoolYear = sdata.year;
                                        result = false;
                                    }
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(sdata.school_name)) {
                                        profile.juniorHighSchool = sdata.school_name;
                                        profile.juniorHighSchoolYear = sdata.year;
                                        result = false;
                                    }
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    if (!TextUtils.isEmpty(sdata.school_name)) {
                                        profile.collegeAddressProvinceId = sdata.school_address_province_id;
                                        profile.collegeAddress = sdata.school_address;
                                        result = true;
                                        if (!TextUtils.isEmpty(sdata.school_serverId)) {
                                            profile.collegeServerId = sdata.school_serverId;
                                        }
                                        profile.college = college;
                                    }
                                    if (!TextUtils.isEmpty(depart)) {
                                        profile.collegeFacultyServerId = sdata.depart_server_id;
                                        profile.collegeFaculty = depart;
                                        profile.collegeFacultyClass = sdata.depart_class_name;
                                        profile.collegeFacultyPr = property;
                                    }
                                    if (!TextUtils.isEmpty(sdata.year)) {
                                        profile.collegeYear = sdata.year;
                                    }
                                    break;
                            }
                            if (result && type_int > topEducation) {
                                topEducation = type_int;
                            }
                        }
                        // With no college-level entry and no earlier type, the top education type
                        // defaults to 5.
                        if (topEducation == 0 && (profile.topEduType == 0))
                            topEducation = 5;
                        // Only the private block (property 2) can set topEduType from the entries.
                        if (topEducation != 0 && property == 2) {
                            profile.topEduType = topEducation;
                        }
                        // For friend and public blocks, college and faculty are taken from the
                        // last entry only when they are still empty.
                        if (property != 2) {
                            if (TextUtils.isEmpty(profile.college))
                                profile.college = college;
                            if (TextUtils.isEmpty(profile.collegeFaculty))
                                profile.collegeFaculty = depart;
                        }
                    } else {
                        // A block with no school list, while no type has been set, marks the top
                        // education type as 5.
                        profile.topEduType = 5;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void deleteStudent(Student student, SQLiteDatabase db) throws Exception {
        // Deletes only the row with the same search flag, so deleting a search result keeps the
        // student's profile row.
        db.execSQL("DELETE FROM _student WHERE _server_id= ? AND _is_search_data = ?",
                new Object[]{student.getId(), String.valueOf(student.isSearchData)});
    }

    /**
     * Removes every search-result row. StudentsSaveTask calls it when a new search starts at index
     * "0".
     */
    public void deleteSearchResults(SQLiteDatabase db) {
        db.execSQL("DELETE FROM _student WHERE  _is_search_data='1'");
    }

    /**
     * Same delete as deleteSearchResults, but on a writable database obtained here rather than one
     * passed in.
     */
    public void clearSearchCache() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM _student WHERE  _is_search_data='1'");
    }

    /**
     * Queries through the readable database rather than the db the save is using, and returns true
     * when at least one row matches id and search flag. A null cursor counts as not found.
     */
    public boolean existsStudent(Student student) throws Exception {
        String sql = "SELECT _id FROM _student WHERE 1=1 AND _server_id = ? AND _is_search_data = ?";
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql,
                new String[]{student.getId(), String.valueOf(student.isSearchData)});
        if (cursor != null) {
            boolean result = cursor.moveToFirst();
            cursor.close();
            return result;
        }
        return false;
    }

    /**
     * Always returns false. It notifies the profile-student URI, and also the friends URI when the
     * student's user is blocked; a null student sends only the first notification.
     */
    public boolean notifyStudentChanged(Student student) throws Exception {
        BaseApplication.getInstance().getContentResolver().notifyChange(CampusUris.PROFILE_STUDENT_QUERY, null);
        if (student != null && ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(student.user_id)) {
            BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FRIENDS, null);
        }
        return false;
    }

    /**
     * Notifies the search-results URI through the captured context; before any search or query has
     * set it, nothing is sent. Always returns false.
     */
    public boolean notifyProfileChanged() {
        if (context != null)
            context.getContentResolver().notifyChange(CampusUris.STUDENT_SEARCH_QUERY, null);
        return false;
    }

    /**
     * Finds the profile row (not search rows) by _user_id. An empty id returns null, and the
     * caller must close the cursor it gets.
     */
    private Cursor queryStudent(String id) {
        if (!TextUtils.isEmpty(id)) {
            return DatabaseHelper.getInstance().getReadableDatabase()
                    .query(
                            "_student",
                            null,
                            "_user_id=? AND _is_search_data = ?",
                            new String[]{id, String.valueOf(0)},
                            null, null, null);
        }
        return null;
    }

    /**
     * The left join returns the student even without a friend record, with the friend columns
     * null. A non-blank alias replaces _name in the result. The caller owns and must close the
     * cursor.
     */
    public Cursor queryFriendStudent(Context context, String id) {
        this.context = context;
        String sql = "SELECT s.*, f._flag, f._user_state, f._friend_state, f._close_user_state, f._close_friend_state, " +
                "case when f._alias is not null and length(trim(f._alias))>0 then f._alias else s._name end _name " +
                " FROM _student s left join _friends f on s._user_id = f._friend_id WHERE s._user_id=? " +
                "AND s._is_search_data=?";
        return DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{id, String.valueOf(0)});
    }

    /**
     * Returns the stored _fetch_time of the user's profile row, or 0 for an empty id or a missing
     * row, which makes refreshStudent fetch. The cursor is closed on both branches.
     */
    public long getFetchTime(String id) {
        long result = 0;
        if (!TextUtils.isEmpty(id)) {
            Cursor c = queryStudent(id);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(c.getColumnIndex("_fetch_time"));
                    c.close();
                } else {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * restore "true" selects rows whose search flag is '2'; any other value, including null,
     * selects search results with '1'.
     */
    public Cursor queryStudentsByType(Context context, String restore) {
        this.context = context;
        String condition = "true".equals(restore) ? "SELECT * FROM _student WHERE _is_search_data = '2'"
                : "SELECT * FROM _student WHERE _is_search_data = '1'";
        return DatabaseHelper.getInstance().query(condition);
    }

    /**
     * Posts to the main thread and checks the weak reference again there, because the listener can
     * be collected between posting and running.
     */
    public void notifyProfileUpdated(final ProfileCache cache) {
        if (listenerRef != null && listenerRef.get() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onProfileUpdated(cache);
                    }
                }
            });
        }

    }

    /**
     * Any exception thrown inside the posted callback is caught and printed, so it does not reach
     * the main looper.
     */
    public void notifyRealtimeUpdated(final StudentRealtimeInfo info) {
        if (listenerRef != null && listenerRef.get() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listenerRef.get().onRealtimeUpdated(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Recreates the main-thread handler if the static field is ever null.
     */
    private Handler getHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /**
     * Queued database task that writes realtime counters through the singleton. With notifyProfile
     * true it also sends the student-change notification after the update. Info without a user id
     * does nothing.
     */
    public static class RealtimeInfoTask extends TaskExecutor.DatabaseTask {
        private StudentRealtimeInfo info;
        private boolean notifyProfile = false;

        public RealtimeInfoTask(StudentRealtimeInfo info, boolean notifyProfile) {
            this.info = info;
            this.notifyProfile = notifyProfile;
        }

        public RealtimeInfoTask(StudentRealtimeInfo info) {
            this(info, false);
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (info != null && !TextUtils.isEmpty(info.user_id)) {
                AppLogger.debug(TAG, "StudentRealtimeInfoUpdate");
                StudentProcessor.getInstance().updateRealtimeInfo(info, db);
                if (notifyProfile) {
                    StudentProcessor.getInstance().notifyStudentChanged(null);
                }
            }
            return false;
        }
    }

    /**
     * Queues two separate tasks: the praise count for userId, and, through updateCreditSum, the
     * total credit for the signed-in user. A null creditCount does nothing.
     */
    public void saveCreditCount(String userId, UserCreditCount creditCount) {
        if (creditCount != null) {
            StudentRealtimeInfo realtimeInfo = new StudentRealtimeInfo();
            realtimeInfo.user_id = userId;
            realtimeInfo.praise_count = creditCount.count;
            DatabaseHelper.getInstance().runAsync(new RealtimeInfoTask(realtimeInfo));
            //更新用户信息里的积分
            updateCreditSum(creditCount.all_credit);
        }
    }

    /**
     * Posts the new name as a single form field for the signed-in user and returns the server's
     * status string, or null when there is no response. Local rows and preferences are not changed
     * here.
     */
    public String updateName(String name) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", LoochaSettings.getLoginUserId());

        List<FormField> formFields = new ArrayList<FormField>(1);
        FormField field = new StringFormField();
        field.setBody(name);
        field.setName("name");
        formFields.add(field);

        ServerResponse serverResponse = postRequestWithParams(param, CampusApiPaths.studentName, formFields);
        if (serverResponse != null) {
            return serverResponse.getStatus();
        }
        return null;
    }

    /**
     * Writes one page of search results to the _student table and records the next page number
     * used by searchStudents.
     */
    public static class StudentsSaveTask extends TaskExecutor.DatabaseTask {
        private Students students;
        private String searchIndex;

        public StudentsSaveTask(Students students, String index) {
            this.students = students;
            this.searchIndex = index;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (students != null && students.students != null) {
                // A first page clears earlier search rows so results of a previous search do not
                // mix with the new ones.
                if ("0".equals(searchIndex)) {
                    StudentProcessor.getInstance().deleteSearchResults(db);
                }
                // Marks every student as search data so these rows are kept apart from profile
                // rows, which existsStudent and the update and delete statements key on.
                for (Student student : students.students)
                    student.isSearchData = 1;
                StudentProcessor.getInstance().saveEntities(db, students.students);
                StudentProcessor.getInstance().notifyProfileChanged();
                // The next page number is the current index plus one; for example "3" is stored as
                // "4". A non-numeric index would throw NumberFormatException here.
                int newIndex = Integer.valueOf(searchIndex).intValue() + 1;
                SyncTimesManager.getInstance().saveSyncBefore(db, "_profile_studentprocessor_search", String.valueOf(newIndex));
            }
            return false;
        }
    }
}
