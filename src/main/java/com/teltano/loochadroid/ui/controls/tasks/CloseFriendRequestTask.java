/*
 * Sends an SMS-type request carrying a mobile number, with a toast before sending and another
 * reporting whether the hand-off threw. Callers use executeCloseFriendRequest, whose strings reach
 * sendRequest through doInBackground. With no recipients the request goes straight to
 * ContactInviteProcessor; otherwise it is queued on UploadManager together with the recipient
 * list.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.content.Context;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class CloseFriendRequestTask extends BaseAsyncTask {
    @Override
    protected Object doInBackground(Object[] os) {
        // The cast holds because executeCloseFriendRequest passes a String varargs array.
        return sendRequest((String[]) os);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean) o);
    }

    private ArrayList<Object> recipients;

    public CloseFriendRequestTask() {
    }

    public CloseFriendRequestTask(ArrayList<Object> recipients) {
        this(null, recipients);
    }

    /**
     * A non-blank message is appended to the recipient list, which modifies the caller's list in
     * place. A message alone with null recipients therefore still makes the list non-empty and
     * selects the upload path.
     */
    public CloseFriendRequestTask(String message, ArrayList<Object> recipients) {
        this.recipients = recipients != null ? recipients : new ArrayList<Object>();
        if (!StringUtils.isBlank(message)) {
            this.recipients.add(message);
        }
    }

    public BaseAsyncTask executeCloseFriendRequest(String... params) {
        return execute(2, params);
    }

    @Override
    protected void onPreExecute() {
        ToastHelper.showToast(BaseApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT, 1);
    }

    /**
     * params[0] is the mobile number. True only means no exception was thrown during the hand-off;
     * the upload path registers no listener, so its later outcome is not reported here.
     */
    protected Boolean sendRequest(String... params) {
        SMSRequest smsRequest = new SMSRequest();
        smsRequest.type = 1;
        smsRequest.mobile = params[0];
        Boolean result;
        try {
            if (recipients == null || recipients.isEmpty()) {
                ContactInviteProcessor.getInstance().handleSmsRequest(smsRequest);
            } else {
                UploadManager.getInstance().submit(smsRequest, recipients, null);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Unboxes the result, which is safe because sendRequest always returns true or false.
     */
    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        Context context = BaseApplication.getInstance();
        if (result) {
            ToastHelper.showToast(context, context.getString(R.string.send_close_friend_req_success), Toast.LENGTH_SHORT, 1);
        } else {
            ToastHelper.showToast(context, context.getString(R.string.send_close_friend_req_fail), Toast.LENGTH_SHORT, 1);
        }
    }
}
