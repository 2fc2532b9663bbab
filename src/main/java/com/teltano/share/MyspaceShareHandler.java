/*
 * Posts the shared content as a message in the signed-in user's own space through
 * SpaceMessageProcessor3 and tells the account's host the outcome. This handler has no sign-in
 * step of its own: availability is just the app's logged-in state, authorize does nothing, and the
 * length limit is Integer.MAX_VALUE. share returns the message's realtime info on success and null
 * otherwise.
 */
package com.teltano.share;

import android.content.Context;

import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.social.account.MyspaceAccount;
import com.teltano.social.account.SocialAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share handler for the user's own space: posts the shared message (the token is its id) into
 * it, with the level the other channels earned as its share value.
 */
public class MyspaceShareHandler extends TimeUtil<MyspaceAccount> {

    @Override
    public String getName() {
        return "Myspace";
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    public int getMaxLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isAvailable() {
        return LoochaSettings.isLoggedIn();
    }

    @Override
    public void authorize(Context context, AuthView view) {
    }

    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override
    public boolean mentionUsers(Context context, List<UserEntity> users, AccountSelectListener listener, String hint) {
        return false;
    }

    @Override
    public Object share(SocialAccount model) {
        // A missing token ends here with null, before any request and without onShareFailed, so
        // the host hears nothing in this case.
        if (model.getToken() == null) {
            AppLogger.warn("ShareHandler", "message id null");
            return null;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // The query parameters are the signed-in user's id and the token, sent as the message
            // id.
            params.put("user_id", LoochaSettings.getLoginUserId());
            params.put("message_id", model.getToken());
            List<FormField> formFields = new ArrayList<FormField>();
            StringFormField formField = new StringFormField();
            formField.setName("share_value");
            // A MyspaceAccount sends its level as text, so level 3 becomes "3"; any other
            // SocialAccount passed in sends "0".
            formField.setBody(String.valueOf(model instanceof MyspaceAccount ? ((MyspaceAccount) model).getLevel() : 0));
            formFields.add(formField);
            SpaceMessage object = new SpaceMessage();
            Content content = new Content();
            List<MContent> list = new ArrayList<MContent>();
            // A null content leaves the list empty, and the message is still posted.
            if (model.getContent() != null) {
                list.add(model.getContent());
            }
            content.content = list;
            object.setContent(content);
            ServerResponseSpace response = SpaceMessageProcessor3.getInstance().postJson(params, ApiEndpoint.MyspaceMessageCreate, object, formFields, ServerResponseSpace.class);
            // Success needs a response that has a spacemessage; a null in either one falls through
            // to the failure report below.
            if (response != null && response.spacemessage != null) {
                markShared(model);
                // onShareComplete does nothing in TimeUtil, so success reaches the host only
                // through the value returned.
                onShareComplete(model.getHost());
                return response.spacemessage.getRealtimeInfo();
            }
        } catch (Exception e) {
            // Any exception is printed and then also ends in the failure report below.
            e.printStackTrace();
        }
        onShareFailed(null, model.getHost());
        return null;
    }
}
