/*
 * Runs the account life cycle of the app's user against the server, and keeps the user's local
 * copy in step with it. RegistrationTask is a background Runnable that registers by phone: it asks
 * the server for a number to text, sends that number an SMS and then polls until the server
 * confirms, reporting the outcome to its listeners. onUserLogin chooses among a first login, a
 * switch to another account (which wipes the old data first) and a local password check followed
 * by a server refresh in the background, and returns its outcome as one of the static Uri
 * prefixes. The user record is kept in the _users table and copied into the "login_user.xml"
 * preferences on every insert or update, so findUser can try the preferences before the database.
 * Settings shared across the app are read and written through LoochaSettings.
 */
package com.teltano.loochadroid.provider.processor;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ConnectionException;
import com.teltano.loochadroid.error.ErrorCodeException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.TimeoutException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseUser;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.DeviceInfo;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringCipher;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The BaseEntityProcessor overrides near the end pass the generic entity calls to the
 * User-specific SQL methods in this class, casting each ServerEntity to User.
 */
public class UserManager extends BaseEntityProcessor {

     public static final String logTag = UserManager.class.getSimpleName();

     /**
      * These are the outcome Uris that the login methods return. The error kinds take a suffix
      * through Uri.withAppendedPath, so httpErrorUri with status 500 becomes "ERROR/HTTP/500".
      * unexpectedErrorUri and successUri are returned as they stand.
      */
     public static Uri unexpectedErrorUri = Uri.parse("ERROR/UNEXPECTED");
     public static Uri httpErrorUri = Uri.parse("ERROR/HTTP/");
     public static Uri timeoutErrorUri = Uri.parse("ERROR/TIMEOUT/");
     public static Uri outLimitErrorUri = Uri.parse("ERROR/OUTLIMIT/");
     public static Uri definedErrorUri = Uri.parse("ERROR/DEFINED/");
     public static Uri successUri = Uri.parse("SUCCESS/");
     public static Uri failedUri = Uri.parse("FAILED/");

    /**
     * RegistrationTask.run turns a RegistrationException into its own type and turns any other
     * exception into UNKNOWN before it passes the value to onError.
     */
    public enum RegistrationError {
        // Server reports the user as already registered.
        ALREADY_REGISTERED,
        // Request failed or the server response was invalid.
        NETWORK,
        // Polling for the registration result timed out.
        TIMEOUT,
        // Any other error.
        UNKNOWN,
        // Sending the registration SMS failed.
        SMS
    }

    /**
     * Callbacks run on the thread that runs the task. The exception is addListener on an already
     * completed task, which calls onSuccess at once on the caller's thread.
     */
    public interface RegistrationListener {
        /**
         * user is the record returned by the last successful poll. sendDeviceInfo is the task's
         * flag as it stands when the callback is made.
         */
        void onSuccess(User user, boolean sendDeviceInfo);

        void onError(RegistrationError error);
    }

    /**
     * One-shot registration job whose steps depend on each other. requestPhoneNumber fills user
     * with the server id and the mobile to text. sendRegistrationSms texts that mobile.
     * pollForPhoneNumber swaps in the user the server confirms. Every step reads the user field
     * left by the step before it.
     */
    public static class RegistrationTask implements Runnable {
        /**
         * Guarded by the task's own monitor. Being a HashSet, it keeps a listener only once,
         * however many times it is added.
         */
        Collection<RegistrationListener> listeners;
        /**
         * Starts true and can only be switched off, because setSendDeviceInfo ignores true. Once
         * false, it stays false for the life of the task.
         */
        private boolean sendDeviceInfo = true;
        /**
         * Written under the task's lock, and only after a successful run. It is never reset, so
         * startTask never submits a completed task again. A failed run leaves it false, which
         * allows another submission.
         */
        private boolean completed = false;
        private User user;
        /**
         * Set from the monotonic clock when run begins. Each poll sends the milliseconds passed
         * since then as its "time" field.
         */
        private long startTime;
        private Context context;
        /**
         * Fixed when the task is built. The same value is sent in step one, written into the SMS
         * text and sent with every poll, so the three steps all refer to one registration.
         */
        private String userCode;
        private boolean useNewPolling = true;

        /**
         * userCode comes from the device and subscriber ids when DeviceInfo reports them.
         * Otherwise it is the current wall-clock milliseconds as a decimal string, for example
         * "1234567890123".
         */
        public RegistrationTask(boolean useNewPolling) {
            listeners = new HashSet<RegistrationListener>();
            context = AppHelper.getAppContext();
            this.useNewPolling = useNewPolling;
            if (DeviceInfo.hasDeviceIds(getContext()))
                userCode = DeviceInfo.getDeviceAndSubscriberId(getContext());
            else
                userCode = String.valueOf(System.currentTimeMillis());
        }

        /**
         * Only false has any effect. A later call with true cannot switch device info back on
         * after start() or stopTask has turned it off.
         */
        public void setSendDeviceInfo(boolean value) {
            if (!value) {
                sendDeviceInfo = false;
            }
        }

        public boolean isCompleted() {
            return completed;
        }

        public void removeListener(RegistrationListener listener) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }

        /**
         * The add and the completed check happen under the same lock that run uses to set
         * completed and copy the listeners. A new listener is therefore either in run's copy or
         * sees completed as true, and is told once either way. A listener added after a failed run
         * gets no callback.
         */
        public void addListener(RegistrationListener l) {
            boolean executeCallback = false;
            synchronized (this) {
                listeners.add(l);
                if (isCompleted()){
                    executeCallback = true;
                }
            }
            // The callback is made outside the lock, so listener code never runs while the task's
            // monitor is held.
            if (executeCallback) {
                l.onSuccess(user, sendDeviceInfo);
            }
        }

        @Override
        public void run() {
            // The three steps must run in this order, and the first one that throws skips the
            // rest. A run that stops because of an exception never sets completed.
            try {
                startTime = elapsedRealtime();
                requestPhoneNumber();
                sendRegistrationSms();
                pollForPhoneNumber(useNewPolling);
                AppLogger.info(logTag, "Registration complete");
                // The listeners are copied under the lock and called outside it, so a callback can
                // add or remove listeners without a concurrent modification and without holding
                // the monitor.
                Collection<RegistrationListener> x = new HashSet<RegistrationListener>();
                synchronized (this) {
                    completed = true;
                    x.addAll(listeners);
                }
                for (RegistrationListener l : x) {
                    l.onSuccess(user, sendDeviceInfo);
                }
            } catch (Exception e) {
                // Only the task's own RegistrationException carries a specific type. Network
                // exceptions from HttpManager and interrupts while sleeping arrive here as
                // UNKNOWN.
                RegistrationError error =
                        (e instanceof RegistrationException)
                                ? ((RegistrationException) e).getErrorType()
                                : RegistrationError.UNKNOWN;
                AppLogger.error(logTag, "Registration error", e);
                Collection<RegistrationListener> x = new HashSet<RegistrationListener>();
                synchronized (this) {
                    x.addAll(listeners);
                }
                for (RegistrationListener l : x) {
                    l.onError(error);
                }
            }
        }

        /**
         * Posts a User that holds only the code to UserMobileCreate. It adds the extra form fields
         * only while sendDeviceInfo is true. An error status, a body that cannot be parsed, or a
         * missing id or mobile each ends as NETWORK. On success the task's user holds the server
         * id and the mobile the SMS will go to.
         */
        private void requestPhoneNumber() throws Exception {
            User received = new User();
            received.code = userCode;
            AppLogger.debug(logTag, "step 1: Get server phone number with userCode = [", userCode, "]");
            String userJson = JsonSerializer.toJsonSafe(received);
            Map<String, String> valuePairs = new HashMap<String, String>();
            List<FormField> header = null;
            if (sendDeviceInfo){
                header = new ArrayList<FormField>();
                FormField deviceInfo = new StringFormField();
                deviceInfo.setName("deviceInfo");
                // When the application instance is not available yet, userCode stands in as the
                // deviceInfo value.
                if(BaseApplication.getInstance() != null) {
                    deviceInfo.setBody(AppHelper.getDeviceUniqueId(BaseApplication.getInstance()));
                } else {
                    deviceInfo.setBody(userCode);
                }
                header.add(deviceInfo);
                FormField preInstallField = new StringFormField();
                preInstallField.setName("preInstallAuto");
                preInstallField.setBody(String.valueOf(true));
                header.add(preInstallField);
            }
            StatusEntityPair pair = HttpManager.executeJson(ApiEndpoint.UserMobileCreate, valuePairs, userJson, header, false);
            int status = pair.getCode();
            // Statuses listed in BroadcastActions.handledErrorCodes count as failures. Any other
            // status goes on to have its body parsed.
            if (BroadcastActions.handledErrorCodes.contains(status)) {
                AppLogger.error(logTag, "ERROR CODE = " , status);
                throw new RegistrationException(RegistrationError.NETWORK);
            }
            String jsonString = HttpUtils.entityToString(pair.getEntity());
            ServerResponseUser userResponse = JsonSerializer.fromJsonSafe(jsonString, ServerResponseUser.class);
            if (userResponse == null) {
                throw new RegistrationException(RegistrationError.NETWORK, "serverResponse is null");
            }
            user =userResponse.user;
            // Both values are required. The mobile is the SMS destination, and the id goes into
            // the SMS text and into every poll.
            if (!(user != null && !TextUtils.isEmpty(user.getId()) && !TextUtils.isEmpty(user.mobile))) {
                throw new RegistrationException(RegistrationError.NETWORK);
            }
            AppLogger.debug(logTag, "step 1: return  [", user.getId(), ",", user.mobile, "]");
        }

        /**
         * The text is the registration_uri string resource, formatted with userCode and then the
         * user id. Any exception, from formatting or from SmsManager, is wrapped as SMS with the
         * cause kept.
         */
        private void sendRegistrationSms() throws Exception {
            try {
                String id = user.getId();
                sendSms(getContext().getResources().getString(R.string.registration_uri, userCode, id));
            } catch (Exception e) {
                throw new RegistrationException(RegistrationError.SMS, null, e);
            }
        }

        /**
         * Sends one text to user.mobile through the default SmsManager, with a one-shot "SMS_SENT"
         * broadcast for the send result and no delivery intent. The result broadcast is not waited
         * for here, so returning normally only means the message was handed to the platform.
         */
        private void sendSms(String text) {
            SmsManager sms = SmsManager.getDefault();
            Intent sent = new Intent("SMS_SENT");
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, -1,sent, PendingIntent.FLAG_ONE_SHOT);
            sms.sendTextMessage(user.mobile, null, text, sentIntent, null);
        }

        /**
         * The deadline is 180000 ms, three minutes after polling starts. Polls are about one
         * second apart plus request time, so there are at most about 180 of them. A null result
         * means no confirmation yet and the loop goes on. Any exception from a poll, including
         * ALREADY_REGISTERED, leaves the loop at once.
         */
        private void pollForPhoneNumber(boolean userNewPolling) throws Exception {
            long end = elapsedRealtime() + 180000L;
            // The loop compares by difference and keeps going while the current time is at or
            // before the deadline.
            while (elapsedRealtime() - end <= 0) {
                User received = null;
                if(userNewPolling) {
                    received=pollRegisterStatus();
                } else {
                    received=pollRegisterResult();
                }
                if (received != null) {
                    AppLogger.debug(logTag, "getMyPhonenumber  = ", received.mobile, "server code:", received.code);
                    user = received;
                    return;
                }
                // An interrupt during this sleep throws InterruptedException, which run reports as
                // UNKNOWN.
                Thread.sleep(1000);
            }
            throw new RegistrationException(RegistrationError.TIMEOUT);
        }

        /**
         * Sends the id, userCode and elapsed time as three string fields to UserMobileQuery. An
         * error status returns null, so the caller polls again. A returned user whose code starts
         * with "-1" aborts the task as ALREADY_REGISTERED.
         */
        private User pollRegisterStatus() throws Exception {
            List<FormField> header = new ArrayList<FormField>();
            FormField request = null;
            request = new StringFormField();
            request.setName("id");
            request.setBody(user.getId());
            header.add(request);
            request = new StringFormField();
            request.setName("code");
            request.setBody(userCode);
            header.add(request);
            // Milliseconds since run began. For example, if run started at clock 5000 and the
            // clock now reads 12500, the field is "7500".
            long time=elapsedRealtime() - startTime;
            request = new StringFormField();
            request.setName("time");
            request.setBody(Long.toString(time));
            header.add(request);
            Map<String, String> valuePairs = new HashMap<String, String>();
            AppLogger.debug(logTag, "step 3: send polling with = [userCode:", userCode, "id:", user.getId(), "]", time);
            StatusEntityPair pair = HttpManager.execute(ApiEndpoint.UserMobileQuery,
                    valuePairs, header, false);
            int status = pair.getCode();
            if (BroadcastActions.handledErrorCodes.contains(status)) {
                AppLogger.error(logTag, "ERROR CODE = " , status);
                return null;
            }
            String jsonReturn = HttpUtils.entityToString(pair.getEntity());
            AppLogger.debug(logTag, "returnJsonString: ", jsonReturn);
            ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
            User receivedUser=signInServerResponse.user;
            if (receivedUser != null && receivedUser.code != null && receivedUser.code.startsWith("-1")) {
                throw new RegistrationException(RegistrationError.ALREADY_REGISTERED);
            }
            // The confirmed mobile is stored as the phone key. requestUser later pairs this key
            // with accounts that contain "_" to build its "ex" field.
            if (receivedUser != null) {
                LoochaSettings.setPhoneKey(receivedUser.mobile);
            }
            return receivedUser;
        }

        /**
         * Polling path used when the task is built with useNewPolling false. It sends the same
         * three fields to UserCodeQuery, treats a response status of "1" as ALREADY_REGISTERED,
         * and does not store a phone key. A null user means keep polling.
         */
        private User pollRegisterResult() throws Exception {
            List<FormField> valuePairs = new ArrayList<FormField>();
            FormField request = null;
            request = new StringFormField();
            request.setName("id");
            request.setBody(user.getId());
            valuePairs.add(request);
            request = new StringFormField();
            request.setName("code");
            request.setBody(userCode);
            valuePairs.add(request);
            long time=elapsedRealtime() - startTime;
            request = new StringFormField();
            request.setName("time");
            request.setBody(Long.toString(time));
            valuePairs.add(request);
            Map<String, String> header = new HashMap<String, String>();
            AppLogger.debug(logTag, "step 3: send polling with = [userCode:", userCode, "id:", user.getId(), "]", time);
            StatusEntityPair pair = HttpManager.execute(ApiEndpoint.UserCodeQuery, header, valuePairs, false);
            int status = pair.getCode();
            if (BroadcastActions.handledErrorCodes.contains(status)) {
                AppLogger.error(logTag, "ERROR CODE = " , status);
                return null;
            }
            String jsonReturn = HttpUtils.entityToString(pair.getEntity());
            AppLogger.debug(logTag, "returnJsonString: ", jsonReturn);
            ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
            if(String.valueOf(1).equals(signInServerResponse.getStatus())){
                throw new RegistrationException(RegistrationError.ALREADY_REGISTERED);
            }
            return signInServerResponse.user;
        }

        /**
         * SystemClock.elapsedRealtime counts from boot, including deep sleep, and does not move
         * when the wall clock changes, so the deadline and the "time" field are not thrown off by
         * clock adjustments.
         */
        private long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }

        /**
         * Private to the task, so only the task's own steps throw it, and run unwraps it to choose
         * the listener error.
         */
        private static class RegistrationException extends Exception {
            public RegistrationException(RegistrationError error) {
                this(error, null);
            }

            public RegistrationException(RegistrationError error, String message) {
                this(error, message, null);
            }

            public RegistrationException(RegistrationError error, String message, Throwable cause) {
                super(message, cause);
                errorType = error;
            }

            public RegistrationError getErrorType() {
                return errorType;
            }

            private RegistrationError errorType;
        }

        private Context getContext() {
            return context;
        }
    }

    /**
     * Created once on first use and reused afterwards. registrationFuture records the latest
     * submission. Both are read and written inside synchronized methods on the UserManager
     * instance.
     */
    private RegistrationTask registrationTask;
    private Future<?> registrationFuture;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static UserManager instance = null;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {
    }

    /**
     * Always passes false, so a task started here never sends the deviceInfo and preInstallAuto
     * fields.
     */
    public void start() {
        startTask(false,AsyncTaskHelper.BaseAsyncTask.getExecutor(2));
    }
    /**
     * The task is always built with the new polling path, so pollRegisterStatus is the method it
     * uses.
     */
    private synchronized void ensureTask() {
        if (registrationTask == null) {
            registrationTask = new RegistrationTask(true);
        }
    }

    /**
     * Submits only when the task has not completed and no earlier submission is still running, so
     * calling start() again during a run does nothing. After a failed run the same task object,
     * with the same userCode, is submitted again. The flag is applied even when nothing is
     * submitted.
     */
    private synchronized void startTask(boolean collectPhoneData, ExecutorService executor) {
        ensureTask();
        registrationTask.setSendDeviceInfo(collectPhoneData);
        if (!registrationTask.isCompleted()
                && (registrationFuture == null || registrationFuture.isDone())) {
            registrationFuture = executor.submit(registrationTask);
        }
    }

    /**
     * Turns device info off but does not cancel registrationFuture, so a submitted run goes on to
     * the end.
     */
    public synchronized void stopTask() {
        if (registrationTask != null) {
            registrationTask.setSendDeviceInfo(false);
        }
    }

    /**
     * ensureTask runs first so that the removal always has a task, even before registration has
     * ever started.
     */
    public void removeListener(RegistrationListener l) {
        ensureTask();
        registrationTask.removeListener(l);
    }

    /**
     * Posts a user built from the ContentValues to NewUserRandomCodeCreate, with validCode as
     * random_code and, when info is given, a "time" field. It returns a string code: the HTTP
     * status for handled errors, "0" on success, "-2" when the confirmed id is empty or anything
     * throws, and otherwise the server's status. On success the account, password and
     * auto-registration id are stored in LoochaSettings.
     */
    public String confirmCreateUser(ContentValues values, String info) {
        AppLogger.debug(logTag, "START confirmCreateLoochaUser");
        String z=values.getAsString("validCode");
        try {
            Map<String, String> valuePairs = new HashMap<String, String>();
            valuePairs.put("random_code", z);
            User user = new User();
            String sNumber=values.getAsString("mobile");
            user.mobile=sNumber;
            String sPassword = values.getAsString("password");
            user.password=sPassword;
            user.vcard=values.getAsString("vcard");
            user.name = values.getAsString("name");
            user.template_id = values.getAsString("templateId");
            user.code = values.getAsString("code");
            String userJson = JsonSerializer.toJsonSafe(user);
            List<FormField> params = null;
            if (info != null){
                params = new ArrayList<FormField>();
                StringFormField param = new StringFormField();
                param.setName("time");
                param.setBody(info);
                params.add(param);
            }
            StatusEntityPair pair = HttpManager.executeJson(ApiEndpoint.NewUserRandomCodeCreate,
                    valuePairs, userJson, params, false);
            int status = pair.getCode();
            if (BroadcastActions.handledErrorCodes.contains(status)) {
                AppLogger.error(logTag, "ERROR CODE = " , status);
                return String.valueOf(status);
            }
            String jsonReturn = HttpUtils.entityToString(pair.getEntity());
            ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
            String statusCode = signInServerResponse.getStatus();
            if(statusCode.equals("0")){
                String loochaUserIdConfirmed = signInServerResponse.response;
                if (TextUtils.isEmpty(loochaUserIdConfirmed)) {
                    AppLogger.error(logTag, "TextUtils.isEmpty(loochaUserIdConfirmed)");
                    return String.valueOf(-2);
                }
                // Local data is wiped only when a different, non-empty mobile was stored before.
                // Confirming the same number again keeps it.
                if (!TextUtils.isEmpty(LoochaSettings.getMobile())
                        && !LoochaSettings.getMobile().equals(sNumber)) {
                    clearAll(true);
                }
                LoochaSettings.updateLoginAccount(sNumber);
                LoochaSettings.setPassword(sPassword);

                LoochaSettings.setAutoRegUserId(loochaUserIdConfirmed);
                AppLogger.debug(logTag, "confirmCreateLoochaUser ", jsonReturn);
                return String.valueOf(0);
            }
            else{
                AppLogger.error(logTag, "Server Response status error = " , statusCode);
                return statusCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(logTag, e.getMessage());
            return String.valueOf(-2);
        } finally {
            AppLogger.debug(logTag, "END confirmCreateLoochaUser");
        }
    }

    /**
     * Logs in against LoginQuery with the account and password as credentials. It sends the client
     * version, "auto" when non-empty, the device model and, in some cases, an "ex" field. On
     * success it returns the server's user with the password the caller typed. Failures come back
     * as exceptions of distinct types, which the login methods map to outcome Uris.
     */
    private User requestUser(String account, String password, String auto, Context context) throws Exception {
        ServerSetting.getServerSetting().loginAccount(account);
        AppLogger.debug(logTag, "Start: requestNetUser");
        User user = new User();
        user.mobile = account;
        user.password = password;
        List<FormField> pairs = new ArrayList<FormField>();
        FormField request = new StringFormField();
        request.setName("version");
        request.setBody(AppHelper.getClientTag());
        pairs.add(request);
        if (!TextUtils.isEmpty(auto)) {
            request = new StringFormField();
            request.setName("auto");
            request.setBody(auto);
            pairs.add(request);
        }
        String model;
        model = Build.MODEL;
        final String deviceBrand = model;
        // An empty Build.MODEL is sent as the literal "unknow".
        if (TextUtils.isEmpty(deviceBrand)) {
            model = "unknow";
        }
        request = new StringFormField();
        request.setName("model");
        request.setBody(model);
        pairs.add(request);
        // The "ex" field is added only when both parts are present. For example, an account
        // "abc_1" with a stored phone key sends the ciphered form of "abc_1:" followed by the key,
        // while an account without "_" skips it.
        if(!account.contains("_") || TextUtils.isEmpty(LoochaSettings.getPhoneKey())){ //no openId
            AppLogger.debug("openId", "no openId");
        }else{
            StringCipher.initDefault();
            request = new StringFormField();
            request.setName("ex");
            request.setBody(StringCipher.process(account + ":" + LoochaSettings.getPhoneKey()));
            pairs.add(request);
            AppLogger.debug("openId", LoochaSettings.getPhoneKey());
        }

        StatusEntityPair pair = HttpManager.executeForUser(
                ApiEndpoint.LoginQuery, pairs, user);
        int status = pair.getCode();
        // 401 is checked before the general error list, so it becomes a ConnectionException with
        // message "1000" instead of an ErrorCodeException. The unread body is consumed before the
        // throw.
        if (401 == status) {
            AppLogger.error(logTag, "ERROR CODE = " , status);
            pair.getEntity().consumeContent();
            throw new ConnectionException("1000");
        }
        if (BroadcastActions.handledErrorCodes.contains(status)) {
            AppLogger.error(logTag, "ERROR CODE = " , status);
            throw new ErrorCodeException(status);
        }
        String jsonReturn = HttpUtils.entityToString(pair.getEntity());
        AppLogger.debug(logTag, "response: ", jsonReturn);
        ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
        String statusCode = signInServerResponse.getStatus();
        if(statusCode.equals("0")){
            // When ConnectionService reports no connection, LoochaSettings.firstLaunch is set to
            // true before the user is returned.
            boolean connected = ConnectionService.getInstance().isConnected();
            AppLogger.logDaily("XMPPLOGIN", "request user login ===> xmpp connect:", connected);
            if(!connected){
                LoochaSettings.firstLaunch = true;
            }
            User loadedUser = signInServerResponse.user;
            loadedUser.password = password;//还是使用用户输入的密码
            return loadedUser;
        }else{
            AppLogger.error(logTag, "status error code = " , statusCode);
            // A status that is not numeric is parsed with -1 as the default.
            throw new ServerResponseException(statusCode, ValueParser.parseInt(statusCode, -1), signInServerResponse);
        }
    }

    /**
     * Used when no mobile is stored. The catch clauses go from specific to general and turn each
     * failure into a Uri: TimeoutException gives outLimitErrorUri plus "-1", and
     * ErrorCodeException gives httpErrorUri plus its code. ServerResponseException and
     * ConnectionException give definedErrorUri plus their message. Anything else gives
     * unexpectedErrorUri. login then runs without clearing. If login throws, the result stays
     * unexpectedErrorUri.
     */
    private Uri loginNewUser(Context context, String account, String password, String auto){
        Uri uri=unexpectedErrorUri;
        User user;
        try {
            user = requestUser(account ,password, auto, context);
            if(user != null){
                LoochaSettings.setLoginAdminFlag(user.admin_flag);
            }
        }
        catch(TimeoutException e){
            return Uri.withAppendedPath(outLimitErrorUri, String.valueOf(-1));
        }
        catch(ErrorCodeException e){
            return Uri.withAppendedPath(httpErrorUri, String.valueOf(e.getCode()));
        }
        catch(ServerResponseException e){
            return Uri.withAppendedPath(definedErrorUri, e.getStatusMessage());
        }
        catch(ConnectionException e){
            return Uri.withAppendedPath(definedErrorUri, e.getErrorMessage());
        }
        catch (Exception e) {
            return unexpectedErrorUri;
        }
        if (user == null) {
            AppLogger.error(logTag, "user don't existe or password is not correct");
            uri = Uri.withAppendedPath(definedErrorUri, "1000");
        } else{
            try {
                login(user, false);
                uri = successUri;
                // On success the "app_version" long preference is reset to 0.
                AppHelper.setLongPref(context, "app_version", 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Used when the account differs from the stored mobile. It follows loginNewUser except in two
     * ways: login is called with clear true, so the previous user's preferences and database are
     * wiped first, and a ConnectionException also opens the login screen before returning.
     */
    private Uri switchUser(Context context, String account, String password, String auto){
            AppLogger.debug(logTag, "user is not the same as current database ", account);
            Uri uri = unexpectedErrorUri;
            User user;
            try {
                // 远程服务器获取用户信息
                user = requestUser(account , password, auto, context);
                if(user != null){
                    LoochaSettings.setLoginAdminFlag(user.admin_flag);
                }
            }catch(TimeoutException e){
                return Uri.withAppendedPath(outLimitErrorUri, String.valueOf(-1));
            }
            catch(ErrorCodeException e){
                return Uri.withAppendedPath(httpErrorUri, String.valueOf(e.getCode()));
            }
            catch(ServerResponseException e){
                return Uri.withAppendedPath(definedErrorUri, String.valueOf(e.getStatusMessage()));
            }
            catch(ConnectionException e){
                AppHelper.startLoginActivity();
                return Uri.withAppendedPath(definedErrorUri, e.getErrorMessage());
            }
            catch(Exception e){
                return unexpectedErrorUri;
            }
            if (user == null) {
                AppLogger.error(logTag, "user don't existe or password is not correct");
                uri = Uri.withAppendedPath(definedErrorUri, "1000");
            } else {
                try {
                    login(user, true);
                    uri = successUri;
                    AppHelper.setLongPref(context, "app_version", 0L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return uri;
    }

    @Override
    protected Class<User> getElementClass() {
        return User.class;
    }

    /**
     * The wipe, when asked for, has to come first so that the new user's values are not erased.
     * The method then records the id, password, account and both flags in LoochaSettings, upserts
     * the row, sets the current user and notifies usersUri observers. The role lookup runs
     * synchronously on the caller's thread, only while the Wuxi setting is still -1, a value
     * fetchAdminFlag never writes, and only for a mobile without "_".
     */
    public void login(User user, boolean clear) throws Exception {
        if (clear) {
            clearAll(true);
        }
        LoochaSettings.setLoginUserId(user.getId());
        LoochaSettings.setPassword(user.password);
        LoochaSettings.updateLoginAccount(user.mobile);
        LoochaSettings.setLoginUserFlag(user.flag);
        LoochaSettings.setLoginAdminFlag(user.admin_flag);
        save(user,null);
        LoochaSettings.setCurrentUser(user, true);
        notifyUserChanged(null);
        if(LoochaSettings.getWuxiUser() == -1 && LoochaSettings.getMobile().indexOf("_") == -1){
            fetchAdminFlag();
        }
    }

    /**
     * Asks RoleQuery about the logged-in user and stores bit 0 of the numeric response as 1 or 0.
     * For example, "3" gives 3 & 1 = 1, so 1 is stored, and "2" gives 0. A null response or an
     * exception leaves the setting as it was, and the exception is only printed.
     */
    private void fetchAdminFlag(){
        Map<String,String> valuePairs = new HashMap<String,String>();
        valuePairs.put("user_id", LoochaSettings.getLoginUserId());
        try {
            BaseServerResponse response = UserManager.getInstance()
                    .requestWithParams(valuePairs, ApiEndpoint.RoleQuery, null, BaseServerResponse.class);
            if(response != null) {
                int flags = ValueParser.parseInt(response.response);
                final int bit = 1 << 0;
                if ((flags & bit) != 0) {
                    LoochaSettings.setWuxiUser(1);
                } else {
                    LoochaSettings.setWuxiUser(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With true, all user preference files are emptied and the database is reset. With false, only
     * clearDatabase runs, and it is given the same flag.
     */
    public void clearAll(boolean value) {
        if (value)clearUserSharedPreferences(true);
        clearDatabase(value);
    }

    /**
     * When clearValue is true, it empties "storexml", "loocha_preference.xml" and
     * "campus_profile_preference.xml", keeping only key_last_version_code, and then re-initialises
     * the application's services. "visitor_info" is emptied on every call, whatever the flag.
     */
    public static void clearUserSharedPreferences(boolean clearValue) {
        AppLogger.debug(logTag, "clearUserSharedPreferences begin ===> clear user ", clearValue);
        if (clearValue){
            SharedPreferences preferences = AppHelper.getAppContext().getSharedPreferences("storexml", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            preferences = AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE);
            // read before clearing so the value can be restored afterwards
            int lastVersionCode = preferences.getInt("key_last_version_code",0);
            editor = preferences.edit();
            editor.clear();
            editor.commit();
            // 0 is the default read when the key was absent, so in that case nothing is written
            // back.
            if(lastVersionCode != 0){
                AppHelper.setIntPref(AppHelper.getAppContext(), "key_last_version_code", lastVersionCode);
            }
            preferences = AppHelper.getAppContext().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.clear();
            editor.commit();
            // Services are re-initialised only after all three files have been emptied.
            BaseApplication.getInstance().initServices();
        }
        SharedPreferences preferences = AppHelper.getAppContext().getSharedPreferences("visitor_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        AppLogger.debug(logTag, "clearUserSharedPreferences end");
    }

    /**
     * Empties "share_token". logout calls it before contacting the server.
     */
    private void clearAppSharePreferences() {
        SharedPreferences preferences = AppHelper.getAppContext().getSharedPreferences("share_token" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        AppLogger.debug(logTag, "clearAppSharePreferences end");
    }

    /**
     * Forwards the flag to both database helpers, DatabaseHelper first.
     */
    private void clearDatabase(boolean value) {
        AppLogger.debug(logTag, "clearDB begin");
        DatabaseHelper.getInstance().resetDatabase(value);
        DatabaseHelper2.getInstance().clearData(value);
        AppLogger.debug(logTag, "clearDB end");
    }

    /**
     * A blank stored mobile leads to a first login. A different account leads to switchUser, which
     * wipes the old data. The same account with a non-empty password equal to the stored one is
     * checked locally, and a local hit returns success at once and refreshes from the server in
     * the background. Every other case falls back to loginNewUser.
     */
    public Uri onUserLogin(final ContentValues values, final Context context) {
        String account = values.getAsString("user_id");
        String password = values.getAsString("password");
        final String auto = values.getAsString("auto");
        AppLogger.debug(logTag, "onUserLoginAction ===> account:", account);
        Uri uri;
        if (TextUtils.isEmpty(LoochaSettings.getMobile())) {
            uri = loginNewUser(context, account, password, auto);
        } else {
            if (!account.equals(LoochaSettings.getMobile())) {
                uri = switchUser(context, account, password, auto);
            } else { // the same user
                if (!TextUtils.isEmpty(password)&&password.equals(LoochaSettings.getPassword())) {
                    // 使用本地验证
                    User loginuser = findUser(account, password);
                    // findUser gives back an empty User with no id when neither the preferences
                    // nor the table match, so an empty id marks a miss.
                    if (loginuser != null && !TextUtils.isEmpty(loginuser.getId())) {
                        LoochaSettings.setLoginUserId(loginuser.getId());
                        LoochaSettings.setPassword(password);
                        LoochaSettings.updateLoginAccount(account);
                        LoochaSettings.setLoginUserFlag(loginuser.flag);
                        LoochaSettings.setCurrentUser(loginuser, false);

                        // 再次向远程服务器获取用户信息并更新
                        LoochaExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    User user = requestUser(account, password, auto, BaseApplication.getInstance());
                                    if (user != null) {
                                        save(user, null);
                                        LoochaSettings.setCurrentUser(user, false);
                                        LoochaSettings.setLoginAdminFlag(user.admin_flag);
                                        if(String.valueOf(true).equals(user.clear)){
                                            LoochaSettings.setCacheDataClear(String.valueOf(true));
                                            AppHelper.exitAppToHome(BaseApplication.getInstance());
                                        }
                                        notifyUserChanged(null);
                                    }
                                } catch (TimeoutException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        uri = successUri;
                    } else {
                        uri = loginNewUser(context, account, password, auto);
                    }
                } else {
                    uri = loginNewUser(context, account, password, auto);
                }
            }
        }
        return uri;
    }

    /**
     * Returns -1 when oldPassword does not equal the stored password, in which case no request is
     * made. It returns -2 when the HTTP status is -1, and 0 for handled HTTP errors, for server
     * statuses "1", "6", "8" or any unknown status, and for exceptions. It returns 1 after status
     * "0". The request authenticates with the stored mobile and the old password and carries the
     * new password as JSON in the "json" field.
     */
    public int updatePassword(Context context,String oldPassword, String newPassword) {
        int status_code = -1;
        String mpassword = oldPassword;
        AppLogger.debug(logTag, "Start: updatePassword");
        if (!oldPassword.equals(LoochaSettings.getPassword())) {
            AppLogger.error(logTag,"password wrong");
        } else {
            try {
                User user=new User();
                user.mobile = LoochaSettings.getMobile();
                user.password = mpassword;
                List<FormField> params = new ArrayList<FormField>();
                User new_password=new User();
                new_password.password = newPassword;
                String userJson = JsonSerializer.toJsonSafe(new_password);
                JsonFormField param = new JsonFormField();
                param.setName("json");
                param.setBody(userJson);
                params.add(param);
                Map<String,String> valuePairs = new HashMap<String,String>();
                valuePairs.put("user_id", LoochaSettings.getLoginUserId());
                StatusEntityPair pair = HttpManager
                        .executeWithAuth(ApiEndpoint.UserUpdate, valuePairs, params, user, false);
                int status = pair.getCode();
                // Checked before the handled-error list, so a status of -1 always gives -2.
                if (status == -1) {
                    status_code=-2;
                    return status_code;
                }
                if (BroadcastActions.handledErrorCodes.contains(status)) {
                    AppLogger.error(logTag, "ERROR CODE = " , status);
                    status_code = 0;
                    return status_code;
                }
                String jsonReturn = HttpUtils.entityToString(pair.getEntity());
                ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
                if (signInServerResponse.getStatus().equals("1")) {
                    AppLogger.error(logTag, "operate failed");
                    status_code = 0;
                    return status_code;
                }
                else if (signInServerResponse.getStatus().equals("6")) {
                    AppLogger.error(logTag, "user not exist");
                    status_code = 0;
                    return status_code;
                }
                else if (signInServerResponse.getStatus().equals("8")) {
                    AppLogger.error(logTag, "number or password illegal");
                    status_code = 0;
                    return status_code;
                }
                else if (signInServerResponse.getStatus().equals("0")) {
                    // On success the new password goes into the current user object, into
                    // LoochaSettings and into the _users row. The writable database is passed in,
                    // so save does not open its own.
                    User localuser = LoochaSettings.getCurrentUser();
                    localuser.password = newPassword;
                    LoochaSettings.setPassword(newPassword);
                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    UserManager.getInstance().save(localuser, db);
                }
                else {
                    AppLogger.error(logTag, "Should not be here");
                    status_code = 0;
                    return status_code;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error(logTag, e.getMessage());
                status_code = 0;
                return status_code;
            }
            AppLogger.debug(logTag, "End: updatePassword");
            status_code = 1;
        }
        return status_code;
    }

    /**
     * Calls WebLogoutQuery with authorization. A negative status throws ConnectException, any
     * status other than 200 throws ResponseCodeException, and a body status other than "0" throws
     * ServerResponseException. Writing "0".equals(statusCode) lets a null status fail the check
     * instead of throwing.
     */
    private void checkServer() throws Exception {
        Map<String, String> valuePairs = new HashMap<String, String>();
        List<FormField> pairs = new ArrayList<FormField>();
        StatusEntityPair pair = HttpManager.executeAuthorized(ApiEndpoint.WebLogoutQuery, valuePairs, pairs);

        int status = pair.getCode();
        if (status < 0) {
            throw new ConnectException();
        }
        if (200 != status) {
            throw new ResponseCodeException(status);
        }
        String result = HttpUtils.entityToString(pair.getEntity());
        ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(result, ServerResponseUser.class);
        String statusCode = signInServerResponse.getStatus();
        if (!"0".equals(statusCode)) {
            throw new ServerResponseException(statusCode, ValueParser.parseInt(statusCode, -1), signInServerResponse);
        }
    }

    /**
     * share_token is cleared at once, before the server call, which runs on LoochaExecutor and
     * whose failures are only printed. No user rows or other preferences are cleared here.
     */
    public void logout() {
        clearAppSharePreferences();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LoochaExecutor.getInstance().execute(runnable);
    }

    /**
     * Types "2" and "4" go to UserIdCodeQuery and every other type goes to CodeQuery. The response
     * is thrown away, so callers learn of failure only through exceptions from requestWithParams.
     */
    public void requestSmsCode(String mobile, String type) throws Exception{
        Map<String,String> valuePairs = new HashMap<String,String>();
        valuePairs.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> params = new ArrayList<FormField>();
        StringFormField mobileParam = new StringFormField();
        mobileParam.setName("mobile");
        mobileParam.setBody(mobile);
        params.add(mobileParam);
        StringFormField typeParam = new StringFormField();
        typeParam.setName("type");
        typeParam.setBody(type);
        params.add(typeParam);
        ApiEndpoint codeUserQuery = ApiEndpoint.CodeQuery;
        if(String.valueOf(2).equals(type) || String.valueOf(4).equals(type)){
            codeUserQuery = ApiEndpoint.UserIdCodeQuery;
        }
        requestWithParams(valuePairs, codeUserQuery, params, BaseServerResponse.class);
    }

    /**
     * Posts mobile, password and code to CampusAuthRebindCreate. A "0" status with non-empty
     * response text shows that text as a long toast. It returns the server status, or null when
     * postJson returns null.
     */
    public String validateCode(String mobile, String password, String code) throws Exception {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.code = code;
        Map<String,String> valuePairs = new HashMap<String,String>();
        valuePairs.put("user_id", LoochaSettings.getLoginUserId());
        ServerResponse serverResponse = postJson(valuePairs, ApiEndpoint.CampusAuthRebindCreate, user);
        if(serverResponse != null){
            if(String.valueOf(0).equals(serverResponse.getStatus()) && !TextUtils.isEmpty(serverResponse.response)){
                AppHelper.showToastWithType(serverResponse.response, 0, Toast.LENGTH_LONG);
            }
            return serverResponse.getStatus();
        }
        return null;
    }

    /**
     * Posts the new user as JSON together with a recommend_mobile field to RegisterCreate. A
     * negative status throws ConnectException and a handled status throws ResponseCodeException.
     * Status "0" returns the server's user, any other status throws ServerResponseException, and a
     * body that cannot be parsed returns null.
     */
    public User registerUser(String name, String mobile, String password, String code, String recommendMobile) throws Exception {
        User user = new User();
        user.name = name;
        user.mobile = mobile;
        user.password = password;
        user.code = code;
        String userJson = JsonSerializer.toJsonSafe(user);
        List<FormField> params = new ArrayList<FormField>();
        StringFormField recommendMobileParam = new StringFormField();
        recommendMobileParam.setName("recommend_mobile");
        recommendMobileParam.setBody(recommendMobile);
        params.add(recommendMobileParam);
        StatusEntityPair pair = HttpManager.executeJson(ApiEndpoint.RegisterCreate, new HashMap<String, String>(), userJson, params, false);
        int status = pair.getCode();
        if (status < 0) {
            throw new ConnectException();
        }
        if (BroadcastActions.handledErrorCodes.contains(status)) {
            AppLogger.error(logTag, "ERROR CODE = " , status);
            throw new ResponseCodeException(status);
        }
        String jsonReturn = HttpUtils.entityToString(pair.getEntity());
        ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
        if (signInServerResponse != null) {
            String statusCode = signInServerResponse.getStatus();
            if (statusCode.equals("0")) {
                return signInServerResponse.user;
            }
        	else{
                AppLogger.error(logTag, "status error code = " ,signInServerResponse.getStatus());
                throw new ServerResponseException(signInServerResponse.getStatus(), ValueParser.parseInt(signInServerResponse.getStatus(), -1), signInServerResponse);
            }
        }
        return null;
    }

    /**
     * Same checks as registerUser, against PasswordResetCreate. A body that cannot be parsed
     * returns normally, as if the reset had succeeded.
     */
    public void resetPassword(String mobile, String password, String code) throws Exception {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.code = code;
        String userJson = JsonSerializer.toJsonSafe(user);
        AppLogger.debug(logTag, "onResetPassword");
        StatusEntityPair pair = HttpManager.executeBody(
                ApiEndpoint.PasswordResetCreate, new HashMap<String, String>(), userJson, false);
        int status = pair.getCode();
        if (status < 0) {
            throw new ConnectException();
        }
        if (BroadcastActions.handledErrorCodes.contains(status)) {
            AppLogger.error(logTag, "ERROR CODE = " , status);
            throw new ResponseCodeException(status);
        }
        String jsonReturn = HttpUtils.entityToString(pair.getEntity());
        ServerResponseUser signInServerResponse = JsonSerializer.fromJsonSafe(jsonReturn, ServerResponseUser.class);
        if (signInServerResponse != null) {
            String statusCode = signInServerResponse.getStatus();
            if (!statusCode.equals("0")) {
                AppLogger.error(logTag, "status error code = " , signInServerResponse.getStatus());
                throw new ServerResponseException(signInServerResponse.getStatus(), ValueParser.parseInt(signInServerResponse.getStatus(), -1), signInServerResponse);
            }
        }
    }

    // Quotes a value as an SQL string literal; null is written as 'null'.
    private static String sqlQuote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
        // O'Brien becomes 'O''Brien'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds its filter from whichever of mobile and password are non-empty, and returns true if
     * any row matches. For mobile "123" and an empty password the query is "SELECT _id FROM _users
     * WHERE 1=1 AND _number='123'". With both empty, any row in the table counts as a match.
     */
    public boolean exists3(User user) throws Exception {
        boolean exist = false;
        if (user != null) {
            String sql = "SELECT _id FROM _users WHERE 1=1";
            if (!TextUtils.isEmpty(user.mobile)) {
                sql = "SELECT _id FROM _users WHERE 1=1 AND _number="
                        + sqlQuote(user.mobile);
            }
            if (!TextUtils.isEmpty(user.password)) {
                sql += " AND _password=" + sqlQuote(user.password);
            }
            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,null);
            if (cursor != null) { // 有可能cursor为空
                exist = cursor.moveToFirst();
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * The argument is ignored. Observers of usersUri are notified, and the method always returns
     * false.
     */
    public boolean notifyUserChanged(User user) throws Exception {
        Context context = BaseApplication.getInstance();
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(ContentUris2.usersUri, null);
        return false;
    }

    @Override
    public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        save((User)entity,db);
    }

    @Override
    public boolean shouldSkip(ServerEntity entity) throws Exception {
        // Because notifyUserChanged always returns false, no entity is ever skipped. Each check
        // still sends a change notification.
        return notifyUserChanged((User) entity);
    }

    @Override
    public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        update((User) entity, db);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        delete((User) entity,db);
    }

    /**
     * Upserts by mobile alone, falling back to the password only when the mobile is empty, and
     * opens the writable database itself when none is passed. For example, a user with mobile
     * "123" already in the table is updated, not inserted again.
     */
    public void save(User user,SQLiteDatabase db) throws Exception {
        boolean closeDb=false;
        if(db==null){
            db = DatabaseHelper.getInstance().getWritableDatabase();
            closeDb=true;
        }
        User key = new User();
        key.mobile = user.mobile;
        if (TextUtils.isEmpty(key.mobile)) {
            key.password = user.password;
        }
        if (exists3(key)) {
            update(user, db);
        } else {
            insert(user, db);
        }
    }

    /**
     * Columns other than _user_id and _flag are written only when the value is non-empty, and city
     * only when it is non-zero, so a partial user does not blank stored values. For id "42",
     * mobile "123", flag 1 and name "Ann", the statement is "UPDATE _users SET
     * _user_id='42',_name='Ann',_flag='1' WHERE 1=1 AND _user_id='42' AND _number='123'". With
     * both id and mobile empty, every row is updated.
     */
    public void update(User user, SQLiteDatabase db) throws Exception {
        String sql = "UPDATE _users SET _user_id=" + sqlQuote(user.getId());
        if (!TextUtils.isEmpty(user.name)) {
            sql += ",_name='"+user.name.replace("'","''")+"'";
        }
        if (!TextUtils.isEmpty(user.password)) {
            sql += ",_password=" + sqlQuote(user.password);
        }
        if (!TextUtils.isEmpty(user.avatar)) {
            sql += ",_avatar="+sqlQuote(user.avatar);
        }
        if (!TextUtils.isEmpty(user.avatar)) {
            sql += ",_savatar="+sqlQuote(user.savatar);
        }
        if (!TextUtils.isEmpty(user.vcard)) {
            sql += ",_profile_id="+sqlQuote(user.vcard);
        }
        if (!TextUtils.isEmpty(user.template_id)) {
            sql += ",_template_id="+sqlQuote(user.template_id);
        }
        if (!TextUtils.isEmpty(user.carrier)) {
            sql += ",_carrier=" + sqlQuote(user.carrier);
        }
        if (user.city_id != 0L) {
            sql += ",_city_id='" + user.city_id + "'";
        }
        if (!TextUtils.isEmpty(user.last_login_time)) {
            sql += ",_update_time=" + sqlQuote(user.last_login_time);
        }
        sql = sql + ",_flag='"+user.flag+"'";
        sql = sql + " WHERE 1=1";
        if (!TextUtils.isEmpty(user.getId())) {
            sql += " AND _user_id=" + sqlQuote(user.getId());
        }
        if (!TextUtils.isEmpty(user.mobile)) {
            sql = sql + " AND _number=" + sqlQuote(user.mobile);
        }
        db.execSQL(sql);
        saveUserPreferences(user);
    }

    /**
     * The fifteen placeholders are bound in the order of the column list, with city_id and flag
     * turned into strings. The preferences copy is refreshed after the insert.
     */
    public void insert(User user, SQLiteDatabase db) throws Exception {
        String sql = "INSERT INTO _users (_user_id,_name,_password,_number,_avatar,_savatar,_create_time,_update_time,_code,_country,_profile_id,_template_id,_carrier,_city_id,_flag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new String[] { user.getId(), user.name, user.password,
                user.mobile, user.avatar,user.savatar, user.last_login_time, user.update,
                user.code, user.country, user.vcard,
                user.template_id, user.carrier, String.valueOf(user.city_id),String.valueOf(user.flag) });
        saveUserPreferences(user);
    }

    /**
     * The row is removed only when exists3 finds it by the user's mobile and password. The cached
     * preferences are cleared if they hold the same id. loadUserPreferences returns a user only
     * when its id is non-null, so the equals call has a value to work on.
     */
    public void delete(User user,SQLiteDatabase db) throws Exception {
        if (exists3(user)) {
            String sql = "DELETE FROM _users WHERE _user_id=" + sqlQuote(user.getId());
            db.execSQL(sql);
        }
        User u = loadUserPreferences();
        if(u != null && u.getId().equals(user.getId())){
            clearUserPreferences();
        }
    }

    /**
     * Uses the same filter as exists3 but returns whole rows. The caller owns the cursor, and
     * readUser closes it.
     */
    public Cursor queryUser(String mobileNumber, String password) {
        String sql = "SELECT * FROM _users WHERE 1=1";
        if(!TextUtils.isEmpty(mobileNumber)){
            sql = "SELECT * FROM _users WHERE 1=1 AND _number=" + sqlQuote(mobileNumber);
        }
        if (!TextUtils.isEmpty(password)) {
            sql += " AND _password=" + sqlQuote(password);
        }
        return DatabaseHelper.getInstance().rawQuery2(sql,null);
    }

    /**
     * Reads only the first row. It always closes the cursor, even if reading throws. A null or
     * empty cursor gives a new User with every field unset.
     */
    public User readUser(Cursor cursor) {
        User user = new User();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    user.setId(cursor.getString(cursor.getColumnIndex("_user_id")));
                    user.name = cursor.getString(cursor.getColumnIndex("_name"));
                    user.password = cursor.getString(cursor.getColumnIndex("_password"));
                    user.mobile = cursor.getString(cursor.getColumnIndex("_number"));
                    user.avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
                    user.savatar = cursor.getString(cursor.getColumnIndex("_savatar"));
                    user.code = cursor.getString(cursor.getColumnIndex("_code"));
                    user.country = cursor.getString(cursor.getColumnIndex("_country"));
                    user.vcard = cursor.getString(cursor.getColumnIndex("_profile_id"));
                    user.template_id = cursor.getString(cursor.getColumnIndex("_template_id"));
                    user.last_login_time = cursor.getString(cursor.getColumnIndex("_update_time"));
                    user.carrier = cursor.getString(cursor.getColumnIndex("_carrier"));
                    user.city_id = cursor.getLong(cursor.getColumnIndex("_city_id"));
                    user.flag = cursor.getInt(cursor.getColumnIndex("_flag"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * A null mobile or password gives an empty User. Otherwise the cached preferences are used
     * when both the mobile and password match them exactly, and the database is asked only when
     * they do not.
     */
    public User findUser(String mobileNumber, String password) {
        User user = new User();
        if(mobileNumber != null && password != null){
            user = loadUserPreferences(); // sharedPreferences first
            if(user == null || !mobileNumber.equals(user.mobile) || !password.equals(user.password)){
                user = readUser(queryUser(mobileNumber, password));
            }
        }
        return user;
    }

    /**
     * Caches the first row of _users with no filter. On an empty table readUser gives a user with
     * no id, so saveUserPreferences writes nothing and the old cache stays.
     */
    public void loadLoginUser() {
        String sql = "SELECT * FROM _users WHERE 1=1";
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.rawQuery2(sql,null);
        User user = readUser(cursor);
        saveUserPreferences(user);
    }

    /**
     * Does nothing unless the user has an id. Null string fields are left out rather than removed,
     * so earlier values for those keys stay. For example, saving a user whose name is null keeps
     * the old "_name". City and flag are always written.
     */
    public void saveUserPreferences(User user){
        if(user != null && user.getId() != null){
            SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences("login_user.xml", Context.MODE_PRIVATE).edit();
            editor.putString("_user_id", user.getId());
            if(user.name != null) editor.putString("_name", user.name);
            if(user.password != null) editor.putString("_password", user.password);
            if(user.mobile != null) editor.putString("_number", user.mobile);
            if(user.avatar != null) editor.putString("_avatar", user.avatar);
            if(user.savatar != null) editor.putString("_savatar", user.savatar);
            if(user.code != null) editor.putString("_code", user.code);
            if(user.country != null) editor.putString("_country", user.country);
            if(user.vcard != null) editor.putString("_profile_id", user.vcard);
            if(user.template_id != null) editor.putString("_template_id", user.template_id);
            if(user.last_login_time != null) editor.putString("_update_time", user.last_login_time);
            if(user.carrier != null) editor.putString("_carrier", user.carrier);
            editor.putLong("_city_id", user.city_id);
            editor.putInt("_flag", user.flag);
            editor.commit();
        }
    }

    /**
     * Returns null when no id is cached. Missing strings come back as null, and city and flag
     * default to 0.
     */
    public User loadUserPreferences(){
        User user = null;
        SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("login_user.xml", Context.MODE_PRIVATE);
        String userId = preferences.getString("_user_id", null);
        if(userId != null){
            (user = new User()).setId(userId);
            user.name = preferences.getString("_name", null);
            user.password = preferences.getString("_password", null);
            user.mobile = preferences.getString("_number", null);
            user.avatar = preferences.getString("_avatar", null);
            user.savatar = preferences.getString("_savatar", null);
            user.code = preferences.getString("_code", null);
            user.country = preferences.getString("_country", null);
            user.vcard = preferences.getString("_profile_id", null);
            user.template_id = preferences.getString("_template_id", null);
            user.last_login_time = preferences.getString("_update_time", null);
            user.carrier = preferences.getString("_carrier", null);
            user.city_id = preferences.getLong("_city_id", 0);
            user.flag = preferences.getInt("_flag", 0);
        }
        return user;
    }

    public void clearUserPreferences() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("login_user.xml", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public int updateFlag(int flag) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values;
        values = new ContentValues();
        values.put("_flag", flag);

        // The null where clause updates _flag on every row of _users.
        int count = db.update("_users", values, null, new String[] {});

        // Only when at least one row changed are the cached preferences, LoochaSettings and
        // usersUri observers brought up to date. On an empty table it returns 0 and changes
        // nothing else.
        if (count > 0) {
            User user = loadUserPreferences();
            if(user != null){
                user.flag = flag;
                saveUserPreferences(user);
            }
            LoochaSettings.setLoginUserFlag(flag);
            Context context;
            context = BaseApplication.getInstance();
            ContentResolver cr = context.getContentResolver();
            cr.notifyChange(ContentUris2.usersUri, null);
        }
        return count;
    }
}
