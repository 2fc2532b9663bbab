/*
 * Writes a login record (account, password and an auto-login flag) through the app's content
 * provider on a background thread, then reads the outcome from the path segments of the URI the
 * insert returns. The URI passes from doInBackground to onPostExecute and into handleResult.
 * handleResult shows a toast for each failure kind, marks the login successful on a SUCCESS path
 * unless the listener claims that step, and finally hands the URI to the listener. The listener
 * must be set before execute for its shouldHandle choice to apply.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;

import java.util.List;

public class AccountInsertTask extends AsyncTask<String, Void, Object> {
    /**
     * Receives the insert outcome; returning true from shouldHandle makes the listener responsible
     * for marking the login successful.
     */
    public interface ResultListener {
        void onUriResult(Uri result);

        boolean shouldHandle();
    }

    private ResultListener listener;
    /**
     * Stored in the auto column; defaults to "2" and is replaced by the one-argument constructor.
     */
    private String autoLogin = "2";
    private Context context = BaseApplication.getInstance();

    @Override
    protected Object doInBackground(String... os) {
        // The account first, the password second.
        return insertAccount(os);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Uri) o);
    }

    public AccountInsertTask() {
    }

    public AccountInsertTask(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Expects the account at index 0 and the password at index 1. Any exception, including a short
     * array or a failing insert, yields null, which handleResult reports as a network error.
     */
    protected Uri insertAccount(String... params) {
        Uri uri = null;
        try {
            String account = params[0];
            String password = params[1];
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", account);
            contentValues.put("password", password);
            contentValues.put("auto", autoLogin);
            ContentResolver contentResolver = context.getContentResolver();
            uri = contentResolver.insert(ContentUris2.loginUri, contentValues);
        } catch (Exception e) {
        }
        return uri;
    }

    protected void handleResult(Uri uri) {
        super.onPostExecute(uri);
        // A null URI is returned when the insert failed.
        List<String> path = uri != null ? uri.getPathSegments() : null;
        // A null URI covers both a thrown exception and a provider that returned null.
        if (path == null) {
            ToastHelper.showToast(context, R.string.network_error_failed, Toast.LENGTH_SHORT);
        } else if (path.get(0).equals("SUCCESS")) {
            /* skip marking the login as successful when the listener handles it */
            if (listener != null && listener.shouldHandle()) {
            } else {
                markLoginSuccess();
            }
        } else {
            // Failure URIs carry a category in segment 1 and, for DEFINED, a code in segment 2.
            // For example, segments x, DEFINED, 1001 show the unknown-user-or-wrong-password
            // toast. A category not matched below shows no toast.
            String subPath = path.get(1);
            if (subPath.equals("DEFINED")) {
                subPath = path.get(2);
                if (subPath.equals("1")) {
                    ToastHelper.showToast(context, "operate failed", Toast.LENGTH_SHORT);
                } else if (subPath.equals("1000") || subPath.equals("1001")) {
                    ToastHelper.showToast(context, R.string.user_unexist_or_password_failed, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(context, R.string.network_error_failed, Toast.LENGTH_SHORT);
                }
            } else if (subPath.equals("HTTP")) {
                ToastHelper.showToast(context, R.string.network_error_failed, Toast.LENGTH_SHORT);
            } else if (subPath.equals("UNEXPECTED")) {
                ToastHelper.showToast(context, R.string.network_error_failed, Toast.LENGTH_SHORT);
            } else if (subPath.equals("OUTLIMIT")) {
                ToastHelper.showToast(context, com.teltano.loochadroid.campuscloud.R.string.login_accounts_max_limit, Toast.LENGTH_SHORT);
            }
        }
        // Runs after every branch, so the listener receives null on failure as well as the success
        // and error URIs.
        if (listener != null) {
            listener.onUriResult(uri);
        }
    }

    /**
     * Static so a listener that returned true from shouldHandle can finish the login itself; it
     * sets the logged-in flag and drops the temporary profile preference.
     */
    public static void markLoginSuccess() {
        LoochaSettings.setLoggedIn(true);
        AppHelper.removePreference(BaseApplication.getInstance(), CampusPreferences.tempProfileKey);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
