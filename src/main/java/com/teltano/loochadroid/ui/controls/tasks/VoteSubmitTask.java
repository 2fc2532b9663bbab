/*
 * Submits a vote for an option in an activity and reports the result through toasts and, in some
 * cases, a weakly held callback. doInBackground reduces the outcome to "success", "failed",
 * "conn_exc" or the server's response text, and flags a re-login for error codes 74, 75 and 467.
 * The static helpers keep a per-activity preference record of the option ids saved that day, as a
 * "[yyMMdd]" prefix followed by the ids. getVoteRecord clears the record once the date no longer
 * matches the current day. That day comes from getCurrentTime, which uses the device clock in
 * debug builds and SntpTimeService otherwise.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.content.Context;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class VoteSubmitTask extends BaseAsyncTask<String, Void, String> {

    /**
     * Holds submitVote's return value, which is passed to the callback. doInBackground's local
     * variable of the same name carries the status string instead.
     */
    private String result;
    private Context context;
    private String activityId;
    private String optionId;
    private boolean retryOnFail;
    private WeakReference<VoteCallback> callbackRef;

    private boolean needRelogin;

    /**
     * Defaults retryOnFail to true, so a failure that needs re-login also saves the vote record.
     */
    public VoteSubmitTask(String activityId, String optionId, VoteCallback callback) {
        this(activityId, optionId, true, callback);
    }

    public VoteSubmitTask(String activityId, String optionId, boolean retryOnFail, VoteCallback callback) {
        this.context = BaseApplication.getInstance();
        this.activityId = activityId;
        this.optionId = optionId;
        this.retryOnFail = retryOnFail;
        this.needRelogin = false;
        this.callbackRef = new WeakReference<VoteCallback>(callback);
    }

    @Override
    protected String doInBackground(String... params) {
        // "failed" is kept for any exception that is neither a server rejection nor a
        // ConnectException.
        String result = "failed";
        try {
            this.result = CompeteUserProcessor.getInstance().submitVote(context, activityId, optionId, "0", retryOnFail);
            result = "success";
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServerResponseException) {
                ServerResponseException serverResponseException = (ServerResponseException) e;

                String status = String.valueOf(serverResponseException.getCode());
                // Codes 74, 75 and 467 mark the failure as needing a new login.
                if (String.valueOf(75).equals(status) || String.valueOf(74).equals(status)
                        || String.valueOf(467).equals(status)) {
                    needRelogin = true;
                }

                // The server's response text becomes the result, and onPostExecute shows that text
                // directly as the toast for a logged-in user.
                result = serverResponseException.getResponse().response;
            } else if (e instanceof ConnectException) {
                result = "conn_exc";
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        boolean success = false;
        if ("success".equals(result)) {

            ToastHelper.showToast(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT);
            success = true;
        } else {

            if ("conn_exc".equals(result)) {
                ToastHelper.showToast(context, com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
            } else if ("failed".equals(result) && LoochaSettings.isLoggedIn()) {
                ToastHelper.showToast(context, R.string.str_young_vote_failed, Toast.LENGTH_SHORT);
            } else if (LoochaSettings.isLoggedIn()) {
                ToastHelper.showToast(context, result, Toast.LENGTH_SHORT);
            }
        }

        // The record is saved only when retrying is allowed and the failure was a login failure,
        // so that this day's vote is kept locally.
        if (retryOnFail && needRelogin) {
            saveVoteRecord(activityId, optionId);
        }

        // The callback runs only in the re-login case, never after an ordinary success or failure,
        // and is skipped once its holder has been collected.
        if (needRelogin) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onVoteFinished(activityId, optionId, this.result, success);
            }
        }
    }

    /**
     * Example: a stored value of "[yyMMdd]12;34;" whose date equals today's returns "12;34;". An
     * older date deletes the preference and returns null. A value that cannot be parsed returns
     * null and is left stored.
     */
    public static String getVoteRecord(String activityId) {
        BaseApplication application = BaseApplication.getInstance();
        String key = "activity_vote_" + activityId;
        String vote_json = AppHelper.getStringPref(application, key);
        if (!StringUtils.isBlank(vote_json)) {
            try {
                // The date is the text between the first "[" and the first "]", parsed as an int
                // and compared with the current day in the same yyMMdd form.
                int s = vote_json.indexOf("[") + 1;
                int e = vote_json.indexOf("]");
                int str_date = Integer.parseInt(vote_json.substring(s, e));
                int current = Integer.parseInt(DateUtils2.formatWithPattern(getCurrentTime(), "yyMMdd"));
                if (current == str_date) {

                    return vote_json.substring(e + 1);
                } else {

                    AppHelper.removePreference(application, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Stored as "[yyMMdd]" followed by the option ids, each ended by ";"
    public static void saveVoteRecord(String activityId, String optionId) {
        BaseApplication application = BaseApplication.getInstance();
        String key = "activity_vote_" + activityId;
        String date = DateUtils2.formatWithPattern(getCurrentTime(), "[yyMMdd]");
        // Reading through getVoteRecord drops a previous day's ids, so each save starts the day
        // fresh. Example: an existing "12;" plus option 34 stores "[yyMMdd]12;34;". The same
        // option saved twice appears twice.
        String vote_str = getVoteRecord(activityId);
        StringBuffer sb = new StringBuffer(date);
        if (!StringUtils.isBlank(vote_str)) {
            sb.append(vote_str);
        }
        sb.append(optionId + ";");
        AppHelper.setStringPref(application, key, sb.toString());
    }

    /**
     * The is_debug resource selects the device clock. Otherwise the time comes from
     * SntpTimeService, so both the stored date and the comparison date use the same source.
     */
    public static long getCurrentTime() {
        BaseApplication application = BaseApplication.getInstance();
        boolean is_debug = application.getResources().getBoolean(com.teltano.loochadroid.R.bool.is_debug);
        return is_debug ? System.currentTimeMillis() : SntpTimeService.getInstance().getCurrentTime();
    }

    /**
     * Receives the activity, the option, submitVote's return value and whether the vote succeeded.
     */
    public interface VoteCallback {
        void onVoteFinished(String activityId, String optionId, String voteResult, boolean success);
    }
}
