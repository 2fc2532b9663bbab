/*
 * Shares a message with a list of friends through one server request, then reports the outcome in
 * a toast. user_id and message_id go in as URI parameters, type goes in as a form field, and the
 * friend ids go in as an IdList body. doInBackground reduces the outcome to a status string, and
 * onPostExecute maps that string to a toast shown on the application context.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareToFriendsTask extends BaseAsyncTask<Void, Void, String> {

    private String messageId;
    private int type;

    private ArrayList<Long> friendIds;

    public ShareToFriendsTask(String message_id, int type,
                              ArrayList<Long> friendIds) {
        super();
        this.messageId = message_id;
        this.type = type;
        this.friendIds = friendIds;
    }

    @Override
    protected String doInBackground(Void... params) {
        // "-1" is the default outcome. It stays when the response is null or when a non-server
        // exception occurs, and onPostExecute treats it as a network error.
        String msg = "-1";

        HashMap<String, String> uris = new HashMap<String, String>();
        uris.put("user_id", LoochaSettings.getLoginUserId());
        uris.put("message_id", messageId);

        List<FormField> formFields = new ArrayList<FormField>();

        FormField type_field = new StringFormField();
        type_field.setName("type");
        type_field.setBody(String.valueOf(type));
        formFields.add(type_field);
        IdList idList = new IdList();
        // A null list sends an empty IdList rather than failing.
        if(friendIds != null) {
            for (Long id : friendIds) {
                idList.ids.add(id);
            }
        }

        try {
            BaseServerResponse response = EntityProcessor2
                    .requestServer(uris,
                            CampusApiPaths.shareMessageOthers,
                            idList, formFields,
                            BaseServerResponse.class);
            if (response != null) {
                msg = response.getStatus();
            }
        } catch (ServerResponseException e1) {
            e1.printStackTrace();
            // A server rejection becomes its numeric code as a string, for example code 56 becomes
            // "56", which selects the not-exist toast.
            msg = String.valueOf(e1.getCode());
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {

        // Status "0" is success and "56" means the message no longer exists. Any other status,
        // including unknown server codes, shows the general failure toast.
        if (TextUtils.equals(msg, "-1")) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.forward_friend_fail_network_err, Toast.LENGTH_SHORT);
        } else if (TextUtils.equals(msg, "0")) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.share_to_friends_suc, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.equals(msg, String.valueOf(56))) {
            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.share_to_friends_fail_not_exist), Toast.LENGTH_SHORT, 1);
        } else {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.share_to_friends_fail, Toast.LENGTH_SHORT, 1);
        }
    }

}
