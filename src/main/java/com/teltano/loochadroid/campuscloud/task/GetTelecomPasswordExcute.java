/*
 * Obtains a one-key telecom Wi-Fi password for the current user and reports progress to a single
 * PasswordListener. It queries the server on a worker thread, or, when that is impossible,
 * composes an encrypted SMS for the user to send. execute picks the route, starts a CountDownTimer
 * and may show a confirmation dialog before an identity SMS, while receiverSms accepts the reply
 * SMS when offline. The shared singleton holds the timer, the query thread, the success flag and
 * the counters. remainTime acts as a busy flag that blocks a new execute until the countdown
 * finishes or forceStopTimer runs.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringCipher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetTelecomPasswordExcute {

    /**
     * onPasswordResult can be called from PasswordQueryThread or from the autoQueryPassword
     * thread, not only from the main thread.
     */
    public static interface PasswordListener {
        public void onTimeTick(int total, int remain);

        public void onPasswordResult(int status, String msg);

        public void onQueryFinished(boolean hasSuccess, boolean needHumanRegister, boolean onTimeOut);
    }

    private static final String LOG_TAG = GetTelecomPasswordExcute.class.getSimpleName();
    /**
     * Key handed to StringCipher.init before every SMS payload is encrypted.
     */
    private static final String PSW = "!tr:>,??&";
    /**
     * Prefix of the password-request SMS body, whose fields are joined with '$'.
     */
    public static final String PSW_PRE = "XYJJ";
    /**
     * Prefix of the identity SMS body used for binding, whose fields are joined with '|'.
     */
    public static final String PSW_BIND_PRE = "XYBD";

    private static GetTelecomPasswordExcute sInstance;
    private PasswordListener listener;

    private boolean isForBind = false;
    private CountDownTimer timer;
    private PasswordQueryThread excuteTask;
    public static long DEFAULT_TIME_OUT = 60 * 1000;
    public static long TIME_INTERVAL = 1 * 1000;
    /**
     * Countdown length in milliseconds used by startTimer, replaced by each accepted execute call.
     */
    private long timeOut = DEFAULT_TIME_OUT;
    private boolean hasSuccess = false;
    private static final String STATUS_SUCCESS = "0";
    private boolean needInit = false;
    /**
     * Index into the server's SMS number list. -1 marks an attempt that went to the server.
     * sendSms raises it to 0, and each unsuccessful countdown after that adds one, so the next SMS
     * goes to the next number.
     */
    private int timeoutTime = -1;
    /**
     * Not a running count. startTimer sets it to the full timeout, and it returns to 0 when the
     * countdown ends or is force-stopped, so a nonzero value means a query is in progress.
     */
    private int remainTime = 0;
    /**
     * Raised when an identity SMS is needed, lowered when one is actually composed, and reset to 0
     * on server success. Listeners get needHumanRegister true once it reaches RESEND_COUNT. For
     * example, three declined confirmation dialogs leave it at 3.
     */
    private int rebindCount = 0;
    private static final int RESEND_COUNT = 3;
    private boolean needShowSendIdenSmsConfirmDialog = true;
    /**
     * Main-thread handler for the confirmation dialog, because that request can come from
     * PasswordQueryThread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 注册状态
    private boolean hasStarted = false;

    /**
     * Reports hasStarted, which execute sets to true and which receiverSms requires before it
     * handles any SMS.
     */
    public boolean hasRegister() {
        return hasStarted;
    }

    public void setHasRegister(boolean hasRegister) {
        this.hasStarted = hasRegister;
    }

    // 一键登录的错误码
    private static final int ERR_WIFI_MOBILE_OTHER = 1;
    private static final int ERR_WIFI_MOBILE_NOT_BIND = 25007;
    private static final int ERR_WIFI_MOBILE_NOT_MATCH = 25008;

    /**
     * Created lazily on the first call, so all callers share one timer, query thread, listener and
     * set of counters.
     */
    public static GetTelecomPasswordExcute getInstance() {
        if (sInstance == null) {
            sInstance = new GetTelecomPasswordExcute();
        }
        return sInstance;
    }

    private GetTelecomPasswordExcute() {
    }

    public void setIsForBind(boolean isForBind) {
        this.isForBind = isForBind;
    }

    public void setNeedShowSendIdenSmsConfrimDialog(boolean needShow) {
        needShowSendIdenSmsConfirmDialog = needShow;
    }

    public void setOnGetTelecomPasswordListener(PasswordListener listener) {
        // Replaces the stored listener whenever the argument differs from it, including when null
        // is passed.
        if (this.listener == null || this.listener != listener) {
            this.listener = listener;
        }
    }

    public boolean execute(Context context, long timeout, boolean needInit_, boolean needIdenSms) {
        hasStarted = true;
        // remainTime stays nonzero from startTimer until the countdown finishes or forceStopTimer
        // runs, so a second call during a query is refused. hasStarted has already been set above.
        if (remainTime != 0) {
            return false;
        }
        this.needInit = needInit_;
        // The timer is discarded, not just cancelled. startTimer builds a timer only when none
        // exists, and a CountDownTimer keeps the duration it was built with, so without this the
        // new timeout would be ignored.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (excuteTask != null && !excuteTask.isInterrupted()) {
            excuteTask.interrupt();
        }
        timeOut = timeout;
        hasSuccess = false;
        // Route choice: a server query when the network is up, a password SMS when offline and not
        // binding, an immediate failure when offline and binding, or the identity-SMS dialog when
        // needIdenSms is set.
        if (!needIdenSms) {
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                getPasswordFromServer(context);
            } else {
                if (!isForBind) {
                    getPasswordBySms(context);
                } else {
                    //绑定时判断是否连上Wifi,无网络就退出
                    getFailOther(BaseApplication.getInstance().getString(R.string.network_error_try_later));
                }
            }
        } else {
            // Counted as a pending identity SMS. sendIdenSms takes the count back off, so only a
            // declined dialog leaves the increment in place.
            rebindCount++;
            startTimer();
            showConfirmIdenSmsDialog(context);
        }
        return true;
    }

    public void receiverSms(String smsNumber, String smsContent) {
        if (!hasStarted) {
            return;
        }
        // Acts only while neither the device network nor ConnectionService is connected.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()) && !ConnectionService.getInstance().isConnected()) {
            // The pattern wraps the resource text with '<(.*)>,', and replaceAll keeps only that
            // group. For a body made of the resource text, then '<ab12>,', then more text, pwd
            // becomes 'ab12'.
            String matchRegex = ".*" + BaseApplication.getInstance().getString(R.string.get_telecom_pwd_sms_match) + "<(.*)>,.*";
            Pattern p = Pattern.compile(matchRegex);
            Matcher matcher = p.matcher(smsContent);
            // A body that does not match is returned unchanged by replaceAll, so pwd is then
            // non-empty. This is why matcher.find() is also required below.
            String pwd = smsContent.replaceAll(matchRegex, "$1");
            if (!TextUtils.isEmpty(smsContent) && LoochaSettings.isLoggedIn()
                    && LoochaSettings.getCurrentUser() != null && CampusPreferences.isCollegeVersion()
                    && LoochaSettings.getCurrentUser().isPermittedTelecomCarrier()
                    && !TextUtils.isEmpty(pwd)
                    && matcher.find()
                    ) {
                // In the foreground the listener gets the password at once. Otherwise the password
                // is written to preferences with status 3, the same status getSuccess reports, and
                // the listener is not notified.
                if (CampusApplication.getInstance().isForeground) {
                    getSuccess(pwd);
                } else {
                    AppHelper.setIntPref(BaseApplication.getInstance(), "getPasswordStatus", 3);
                    AppHelper.setStringPref(BaseApplication.getInstance(), "getPasswordPassword", pwd);
                    AppHelper.setBooleanPref(BaseApplication.getInstance(), "getPasswordSuccessed", true);
                }
            }
        }
    }

    private void getPasswordFromServer(Context context) {
        // Sets -1 to mark a server attempt, then starts the countdown before the thread so the
        // timeout covers the whole query.
        timeoutTime = -1;
        excuteTask = new PasswordQueryThread(context);
        startTimer();
        excuteTask.start();
    }

    /**
     * Does nothing when no timer was ever built. Otherwise it clears the busy flag and reports
     * with true as the third argument, whereas a countdown that runs out reports false there.
     */
    public void forceStopTimer() {
        if (timer != null) {
            timer.cancel();
            remainTime = 0;
            if (listener != null) {
                listener.onQueryFinished(hasSuccess, rebindCount >= RESEND_COUNT ? true : false, true);
            }
        }
    }

    /**
     * When the dialog is switched off, sendIdenSms runs directly on the calling thread. Otherwise
     * the dialog is posted to the main thread, where OK composes the SMS and Cancel stops the
     * countdown.
     */
    private void showConfirmIdenSmsDialog(final Context context) {
        if (!needShowSendIdenSmsConfirmDialog) {
            sendIdenSms(context);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomDialog.Builder dialog = new CustomDialog.Builder(context);
                    dialog.setTitleRes(R.string.alert_title).setMessageRes(R.string.confirm_send_iden_sms)
                            .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendIdenSms(context);
                                }
                            }).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            forceStopTimer();
                        }
                    });
                    CustomDialog customDialog = dialog.create();
                    customDialog.setCanceledOnTouchOutside(false);
                    customDialog.setCancelable(false);
                    customDialog.show();
                }
            });
        }
    }

    /**
     * The body is PSW_BIND_PRE, then the encrypted 'mobile|device-id part|random', then the
     * signature resource, all separated by '|'.
     */
    private void sendIdenSms(Context context) {
        rebindCount--;
        String mobile = LoochaSettings.getLoginUserId();
        String mac = ServerSetting.getServerDeviceId();
        // Only the part of the device id before the first '-' is sent. If split yields no
        // elements, as for an id made only of '-' characters, the whole id is used.
        String[] split = mac.split("-");
        String mac1 = "";
        if (split.length > 0) {
            mac1 = split[0];
        } else {
            mac1 = mac;
        }
        /** 100到999的随机数 */
        int random = (int) (Math.random() * 1000);
        // Math.random gives 0 to 999 here, and values below 100 are shifted up. So 42 becomes 142,
        // and the result is always three digits, from 100 to 999.
        if (random < 100) {
            random = 100 + random;
        }
        String smsSign = BaseApplication.getInstance().getString(R.string.telecom_password_sms_bind_extend);
        String smsBody = PSW_BIND_PRE + "|" + getEncryptionSMS(mobile + "|" + mac1 + "|" + String.valueOf(random)) + "|" + smsSign;
        sendSms(context, smsBody, false);
    }

    private void getPasswordBySms(Context context) {
        // Seconds since the epoch, so the encrypted 'mobile$timestamp' differs on every request.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String smsSign = BaseApplication.getInstance().getString(R.string.telecom_password_sms_extend);
        String smsBody = PSW_PRE + "$" + getEncryptionSMS(LoochaSettings.getCurrentUser().mobile + "$" + timeStamp) + "$" + smsSign;
        sendSms(context, smsBody, true);
    }

    /**
     * Needs an Activity as context, because it opens the SMS app with startActivityForResult.
     */
    private void sendSms(final Context context, String smsBody, boolean isBind) {
        String defaultNumber = BaseApplication.getInstance().getString(R.string.china_telecom_password_phone_number);
        String smsNumber = "";
        // The first SMS after a server attempt turns -1 into 0, so the modulo below picks the
        // first number.
        if (timeoutTime < 0) {
            timeoutTime = 0;
        }
        if (ServerSetting.getServerSetting().getPasswordPhoneNumber() != null && !ServerSetting.getServerSetting().getPasswordPhoneNumber().isEmpty()) {
            // Cycles through the server's numbers: with three numbers and timeoutTime 4, index 4 %
            // 3 = 1 is used. A missing or empty list, or an empty entry, falls back to the default
            // number resource.
            smsNumber = ServerSetting.getServerSetting().getPasswordPhoneNumber().get(timeoutTime % ServerSetting.getServerSetting().getPasswordPhoneNumber().size());
        }
        if (TextUtils.isEmpty(smsNumber)) {
            smsNumber = defaultNumber;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + smsNumber));
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.addFlags(0x00080000);
        // getPasswordBySms passes true and gets request code 1000, while sendIdenSms passes false
        // and gets 1001.
        if (isBind) {
            ((Activity) context).startActivityForResult(sendIntent, 1000);
        } else {
            ((Activity) context).startActivityForResult(sendIntent, 1001);
        }
    }

    //自动取一键登录密码
    public void autoQueryPassword() {
        // Does nothing when the instance is set up for binding. Otherwise a new thread waits 40
        // seconds, queries the server once, and reports success or the not-match failure. Other
        // error codes and exceptions produce no callback.
        AppLogger.info(LOG_TAG, "autoQueryPassword start");
        if (!isForBind) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info(LOG_TAG, "autoQueryPassword thread start");
                    try {
                        // An interrupt during the wait is only printed, and the query runs anyway.
                        Thread.sleep(40 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppLogger.info(LOG_TAG, "autoQueryPassword exec");
                    String error = null;
                    TelecomWifiRes res = null;
                    try {
                        Pair pair = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchDefaultWifi();
                        error = (String) pair.first;
                        res = (TelecomWifiRes) pair.second;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.equals(error, "0")) {
                        if (res != null && res.code == 1) {
                            getCZSuccess(res.password);
                        } else {
                            getSuccess(res.password);
                        }
                    } else if (TextUtils.equals(error, String.valueOf(GetTelecomPasswordExcute.ERR_WIFI_MOBILE_NOT_MATCH))) {
                        getFail();
                    }
                }
            }).start();
        }
    }


    /**
     * Runs one server query and maps its error code to a callback. fetchDefaultWifi returns a Pair
     * of the error code string and a TelecomWifiRes.
     */
    private class PasswordQueryThread extends Thread {

        Context context;

        public PasswordQueryThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String error = null;
            TelecomWifiRes res = null;
            try {
                Pair pair = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchDefaultWifi();
                error = (String) pair.first;
                res = (TelecomWifiRes) pair.second;
            } catch (ServerResponseException serverException) {
                serverException.printStackTrace();
            } catch (Exception e) {
                // Any other exception switches to the SMS route instead of reporting a failure.
                getPasswordBySms(context);
                e.printStackTrace();
                return;
            }
            if (TextUtils.equals(error, "0")) {
                rebindCount = 0;
                // res.code 1 is reported through getCZSuccess (status 10) instead of getSuccess
                // (status 3).
                if (res != null && res.code == 1) {
                    getCZSuccess(res.password);
                } else {
                    getSuccess(res.password);
                }
            } else if (TextUtils.equals(error, String.valueOf(GetTelecomPasswordExcute.ERR_WIFI_MOBILE_NOT_BIND))) {
                // Not bound yet, so the attempt is counted and the identity-SMS confirmation is
                // offered on the main thread.
                rebindCount++;
                showConfirmIdenSmsDialog(context);
            } else if (TextUtils.equals(error, String.valueOf(GetTelecomPasswordExcute.ERR_WIFI_MOBILE_NOT_MATCH))) {
                getFail();
            } else if (TextUtils.equals(error, String.valueOf(GetTelecomPasswordExcute.ERR_WIFI_MOBILE_OTHER))) {
                // For the general error code, the server's password field carries the message. An
                // empty one is replaced by the generic failure text.
                if (TextUtils.isEmpty(res.password)) {
                    res.password = context.getString(R.string.get_telecom_psw_fail_other);
                }
                getFailOther(res.password);
            } else {
                getFailOther(context.getString(R.string.get_telecom_psw_fail_other));
            }
        }
    }

    /**
     * StringCipher is initialised with PSW before every process call. An init failure is only
     * printed, and process still runs.
     */
    private String getEncryptionSMS(String args) {
        try {
            StringCipher.init(PSW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringCipher.process(args);
    }

    /**
     * Marks the instance busy through remainTime and builds the timer only if none exists. Cancel
     * followed by start then restarts the countdown from the full length. A reused timer keeps the
     * duration it was built with, even if timeOut has changed since.
     */
    public void startTimer() {
        remainTime = (int) timeOut;
        if (timer == null) {
            timer = new CountDownTimer(timeOut, TIME_INTERVAL) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        // Both values are whole seconds. With the default 60000 ms timeout and
                        // 59400 ms left, this reports total 60 and remain 59.
                        listener.onTimeTick((int) (timeOut / 1000), (int) (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    // Interrupts a query thread still left from this attempt when time runs out.
                    if (excuteTask != null && !excuteTask.isInterrupted()) {
                        excuteTask.interrupt();
                    }
                    // Only SMS attempts, where timeoutTime is not -1, advance the number index, so
                    // a retry after a failed SMS goes to the next server number.
                    if (!hasSuccess && timeoutTime != -1) {
                        timeoutTime++;
                    }
                    if (listener != null) {
                        listener.onQueryFinished(hasSuccess, rebindCount >= RESEND_COUNT ? true : false, false);
                    }
                    // Cleared only after the listener runs, so an execute call made inside
                    // onQueryFinished is still refused.
                    remainTime = 0;
                }
            };
        }
        timer.cancel();
        timer.start();
    }

    /**
     * Each result method sets hasSuccess, which onFinish and forceStopTimer later report, then
     * passes a numeric status to the listener.
     */
    public void getSuccess(String password) {
        hasSuccess = true;
        if (listener != null) {
            listener.onPasswordResult(3, password);
        }
    }

    public void getCZSuccess(String password) {
        hasSuccess = true;
        if (listener != null) {
            listener.onPasswordResult(10, password);
        }
    }

    public void getTimeOut() {
        hasSuccess = false;
        if (listener != null) {
            listener.onPasswordResult(2, "");
        }
    }

    public void getFail() {
        hasSuccess = false;
        if (listener != null) {
            listener.onPasswordResult(4, "");
        }
    }

    public void getFailOther(String msg) {
        hasSuccess = false;
        if (listener != null) {
            listener.onPasswordResult(9, msg);
        }
    }

    /**
     * Restarts the countdown from the full timeout once the SMS has been sent.
     */
    public void sentSmsSuccess(String from) {
        startTimer();
    }
}
