/*
 * Checks in the background whether a cached profile exists and, if not, loads the logged-in user's
 * profile, then acts on the numeric result on the UI thread. checkLogin runs on the worker thread
 * and returns 1 after a fresh load, 0 when a profile is already cached, -2 for a server status
 * message of "4", and -1 for any other failure. onCheckResult completes the login for 1 and shows
 * a network-error toast for -1, leaving 0 and -2 with no visible action.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.LoginControl;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class AccountCheckTask extends AsyncTask<Void, Void, Integer> {

    @Override
    protected void onPostExecute(Integer res) {
        onCheckResult(res);
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        return checkLogin(params);
    }

    protected Integer checkLogin(final Void... params) {
        int result = -1;
        try {
            if (CampusPreferences.getCachedInfo() == null) {
                StudentProcessor.getInstance().loadProfile(LoochaSettings.getLoginUserId());
                result = 1;
            } else
                result = 0;
        } catch (ServerResponseException exception) {
            // Only a status message equal to the text "4" maps to -2; any other server error keeps
            // -1 and so gets the network-error toast.
            if (String.valueOf(4).equals(exception.getStatusMessage())) {
                result = -2;
            }
        } catch (final ConnectException ne) {
            ne.printStackTrace();
        } catch (final Exception ee) {
            ee.printStackTrace();
        }
        return result;
    }

    protected void onCheckResult(Integer res) {
        if (res == 1) {
            // This runs only after a fresh profile load; a cached profile (result 0) skips login
            // completion entirely.
            AccountInsertTask.markLoginSuccess();
            LoginControl.completeLogin(BaseApplication.getInstance(), false);
        } else if (res == -1) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_failed, Toast.LENGTH_SHORT);
        }
    }

}
