/*
 * Submits a vote request in the background while a spinner dialog is shown, then maps the outcome
 * to a toast. onPreExecute shows the dialog. vote calls requestActivityRecord with the vote id,
 * the first two string parameters and the anonymous flag, and turns the outcome into an integer
 * code. showResult dismisses the dialog and selects a message from that code. The dialog is
 * created lazily from the weakly held context and reused on later shows, and hideProgress lets
 * callers dismiss it from outside.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.VisitorProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class YoungVoteTask extends AsyncTask<String, Object, Integer> {
    private String voteId;
    private boolean anonymous;
    /**
     * Set from the server response in vote on success; it is left unchanged when the request
     * fails.
     */
    private String voteResult;
    /**
     * Held weakly so the task does not keep the context alive; showProgress builds the dialog from
     * it when the task starts.
     */
    private WeakReference<Context> contextRef;
    private CustomProgressDialog progressDialog;

    public YoungVoteTask(String voteId, boolean anonymous, Context context) {
        this.voteId = voteId;
        this.anonymous = anonymous;
        contextRef = new WeakReference<Context>(context);
    }

    public void hideProgress() {
        dismissProgress();
    }

    private void showProgress() {
        // The dialog is built only once, and later calls just show the existing instance.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(contextRef.get());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessageRes(R.string.str_young_vote);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        // Only a dialog that exists and is visible is dismissed, so calling this twice, or before
        // showProgress, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        showProgress();
    }

    /**
     * This still overrides AsyncTask.onPostExecute, so it runs on the UI thread with the code
     * returned by doInBackground.
     */
    protected void onPostExecute(Integer res) {
        showResult(res);
    }

    @Override
    protected Integer doInBackground(final String... params) {
        return vote(params);
    }

    /**
     * params must hold at least two strings; elements 0 and 1 are passed as the second and third
     * request arguments.
     */
    protected Integer vote(final String... params) {
        // -2 stays for failures that bring neither a numeric server code nor a connection error,
        // and falls to the generic failure toast.
        int result = -2;
        try {
            // Any exception from the request lands in the single catch below and is classified
            // there by its type.
            voteResult = VisitorProcessor.getInstance().requestActivityRecord(voteId, params[0], params[1], anonymous);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServerResponseException) {
                // A server error code that is not a number keeps the generic failure result.
                try {
                    // For example, a status message "68" gives 68, which showResult maps to the
                    // vote-finished toast.
                    result = Integer.parseInt(((ServerResponseException) e).getStatusMessage());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            } else if (e instanceof ConnectException) {
                // A ConnectException gives -1, which showResult maps to the network-error toast.
                result = -1;
            }
        }
        return result;
    }

    protected void showResult(Integer res) {
        // The dialog is dismissed before any toast, whatever the code.
        dismissProgress();
        // Codes 67, 68, 59, 4, 466 and 467 come from parsed server status messages, 0 from success
        // and -1 from a connection failure. Any other value, including the default -2, falls to
        // the generic failure toast.
        if (res == 67) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_no_ticket), Toast.LENGTH_SHORT);
        } else if (res == 68) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_finish), Toast.LENGTH_SHORT);
        } else if (res == 59) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_new_finish), Toast.LENGTH_SHORT);
        } else if (res == -1) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.network_error_failed), Toast.LENGTH_SHORT);
        } else if (res == 0) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_success), Toast.LENGTH_SHORT);
        } else if (res == 4) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_not_found), Toast.LENGTH_SHORT);
        } else if (res == 466) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_real_name_error), Toast.LENGTH_SHORT);
        } else if (res == 467) {
            // Unlike the other branches, this one passes the resource id itself rather than a
            // resolved string.
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.str_activity_vote_repeat, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_young_vote_failed), Toast.LENGTH_SHORT);
        }
        super.onPostExecute(res);
    }
}
