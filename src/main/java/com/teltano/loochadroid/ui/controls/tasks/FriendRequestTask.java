/*
 * Queues a personal message for another user on UploadManager and reports the outcome through
 * toasts. onPreExecute shows a sending toast, and trySend builds and submits the message off the
 * UI thread. UploadManager later calls onResult on this object, which posts the final toast to the
 * main thread.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

public class FriendRequestTask extends BaseAsyncTask implements UploadListener {
    @Override
    protected Object doInBackground(Object[] os) {
        // The cast holds when the task is started through executeFriendRequest; the integers
        // themselves are not read.
        return trySend((Integer[]) os);
    }

    private String requestMessage;
    private String otherUser;
    ArrayList<Object> recipients;

    public FriendRequestTask(String otherUser, int type, String requestMessage, ArrayList<Object> recipients) {
        this.requestMessage = requestMessage;
        this.recipients = recipients;
        this.otherUser = otherUser;
    }

    public BaseAsyncTask executeFriendRequest(Integer... params) {
        return execute(2, params);
    }

    @Override
    protected void onPreExecute() {
        ToastHelper.showToast(BaseApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT, 1);
    }

    /**
     * Any exception from building or submitting the message is printed and gives false; true only
     * means the message was submitted.
     */
    protected Boolean trySend(Integer... params) {
        Boolean result = false;
        try {
            result = sendMessage(otherUser, requestMessage, recipients);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The message body is a random UUID, and the time comes from the SNTP-based service. A
     * non-blank request text is appended to the recipient list, which modifies the list passed to
     * the constructor.
     */
    private boolean sendMessage(String otherUserId, String message, ArrayList<Object> recipients) throws Exception {
        PersonalMessage messageBase = new PersonalMessage();
        messageBase.message_type = String.valueOf(0);
        messageBase.other = otherUserId;
        messageBase.setDir(true);
        messageBase.delete = "false";
        messageBase.read = String.valueOf(true);
        messageBase.enterprise_id = "1";
        messageBase.status = -1;
        messageBase.message = UUID.randomUUID().toString();
        messageBase.time = Long.toString(SntpTimeService.getInstance().getCurrentTime());
        if(!StringUtils.isBlank(message))
            recipients.add(message);
        UploadManager.getInstance().submit(messageBase, recipients, this);
        return true;
    }

    @Override
    public void onSuccess(int processType) {

    }

    @Override
    public void onResult(final int result) {
        // The upload callback may arrive on any thread, so the toast is posted to the main looper.
        // A result of 0 means success; any other value means failure.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.friend_request_sended, Toast.LENGTH_SHORT, 1);
                } else {
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                }
            }
        });
    }
}
