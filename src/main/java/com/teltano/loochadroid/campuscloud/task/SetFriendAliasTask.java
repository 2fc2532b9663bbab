/*
 * Sends a friend's alias change to the server off the main thread, mirrors it into the local
 * friend tables on success, then shows a toast and notifies an optional AliasCallback. updateAlias
 * reduces the outcome to a status string: the server's own status, '-1' for a ConnectException, or
 * '-2' when no usable response came back. onPostExecute maps that string to the toast text and to
 * the callback choice.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashMap;

public class SetFriendAliasTask extends AsyncTaskHelper.BaseAsyncTask<Friend, Void, String> {
    public interface AliasCallback {
        void onAliasSuccess();

        void onAliasFailure();
    }

    /**
     * Null when the constructor got no callback. Held weakly so the task does not keep the caller
     * alive.
     */
    private WeakReference<AliasCallback> callback;

    public SetFriendAliasTask(AliasCallback callback_) {
        if (callback_ != null) {
            callback = new WeakReference<>(callback_);
        }
    }

    /**
     * Goes to the base execute with a fixed first argument of 2, followed by the friends.
     */
    public AsyncTaskHelper.BaseAsyncTask<Friend, Void, String> execute(Friend... friends) {
        return super.execute(2, friends);
    }

    @Override
    protected String doInBackground(Friend... args) {
        return updateAlias(args);
    }

    @Override
    protected void onPostExecute(String status) {
        String msg;
        if (TextUtils.equals("0", status))
            msg = BaseApplication.getInstance().getString(R.string.alias_modified_successfully);
        else if (TextUtils.equals("-1", status))
            msg = BaseApplication.getInstance().getString(R.string.network_error_failed);
        else
            msg = BaseApplication.getInstance().getString(R.string.alias_modified_fail);
        ToastHelper.showToast(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);

        // updateAlias never returns null, so status.equals is always called on a string. Only '0'
        // counts as success.
        if(callback != null && callback.get() != null) {
            if (status.equals("0")) {
                callback.get().onAliasSuccess();
            } else {
                callback.get().onAliasFailure();
            }
        }
    }

    protected String updateAlias(Friend... args) {
        // Only the first friend is used. The Friend object itself is passed to postJson along with
        // the id parameters.
        Friend friend = args[0];
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("friend_record_id", friend.getId());
        params.put("friend_user_id", friend.friend);

        ServerResponse serverResponse = null;
        try {
            serverResponse = FriendProcessor.getInstance()
                    .postJson(params, ApiEndpoint.FriendAliasUpdate, friend);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only a ConnectException becomes '-1'. Any other exception leaves serverResponse
            // null, and the method then returns '-2'.
            if (ex instanceof ConnectException) {
                return "-1";
            }
        }
        if (serverResponse != null && serverResponse.getStatus() != null) {
            // Local tables are updated only on server status '0'. A pinyin-enabled FriendCache2
            // built from the friend updates alias and pinyin through a writable database and is
            // also saved through FriendProcessor2. Any other status is still returned as is.
            if (serverResponse.getStatus().equals("0")) {
                SQLiteDatabase db = DatabaseHelper.getInstance()
                        .getWritableDatabase();
                FriendCache2 fc2 = new FriendCache2().setPinyinEnabled(true);
                fc2.loadFrom(friend);
                FriendProcessor.getInstance().updateAliasAndPinyin(fc2, db);
                ProcessorRegistry.getProcessor(FriendProcessor2.class)
                        .saveFriendList(fc2);
            }
            return serverResponse.getStatus();
        } else
            return "-2";
    }

}
