/*
 * Shares an existing space message, identified by the account's token, to the user's school group
 * by posting it to one of two server endpoints, chosen by the account's bound flag. The posted
 * body holds an optional name entry plus the account's content, and the follower count travels as
 * the share_value form field. Outcomes go to the account's host callback through onShareSuccess or
 * onShareFailed, which also show messages. Server status codes and connection errors are mapped to
 * specific texts.
 */
package com.teltano.share;

import android.content.Context;

import com.teltano.callback.ShareCallback;
import com.teltano.social.account.CampusAccount;
import com.teltano.social.account.SocialAccount;
import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochashareutil.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusShareHandler extends TimeUtil<CampusAccount> {

    @Override
    public String getName() {
        // Registry key in ShareManager's handler map, and one of the two names getEnabledTargets
        // leaves out.
        return "Campus";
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
        // Campus is unavailable while logged out, or while the stored school group id is "0".
        return LoochaSettings.isLoggedIn() && !"0".equals(CampusPreferences.getSchoolGroupId());
    }

    @Override
    public void authorize(Context context, AuthView view) {
    }

    /**
     * Returning false makes ShareTask send at once without downloading tags, which is why
     * authorize can do nothing.
     */
    @Override
    public boolean needsAuthorization() {
        return false;
    }

    @Override
    public boolean mentionUsers(Context handler, List<UserEntity> list, AccountSelectListener listener, String hint) {
        return false;
    }

    /**
     * Returns the server's realtime info, or null on every failure path. A null token returns null
     * before any request and without calling either outcome method.
     */
    @Override
    public Object share(SocialAccount model) {
        SpaceRealtimeInfo value = null;
        boolean isMyspace = false;
        try {
            if (model.getToken() == null) {
                AppLogger.warn("ShareHandler", "message id null");
                return value;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            params.put("message_id", model.getToken());
            params.put("group_id", CampusPreferences.getSchoolGroupId());

            // Follower count and the enabled flag are read only from a CampusAccount; any other
            // account type sends share_value 0 and never gets the Myspace message.
            int friendCount = 0;
            if (model instanceof CampusAccount) {
                friendCount = ((CampusAccount) model).getFollowerCount();
                isMyspace = ((CampusAccount) model).isEnabled();
            }
            List<FormField> formFields = new ArrayList<FormField>();
            StringFormField formField = new StringFormField();
            formField.setName("share_value");
            formField.setBody(String.valueOf(friendCount));
            formFields.add(formField);

            SpaceMessage object = new SpaceMessage();
            Content content = new Content();
            object.setContent(content);
            List<MContent> list = new ArrayList<MContent>();
            // Nickname and user name are joined with no separator, e.g. "Ann" and "ann01" give
            // "Annann01". Blank parts are skipped, and if both are blank no type-42 entry is
            // added.
            String betterName = "";
            if (!StringUtils.isBlank(model.getNickname())) {
                betterName = model.getNickname();
            }
            if(!StringUtils.isBlank(model.getUserName())){
            	betterName +=  model.getUserName();
            }
            if(!StringUtils.isBlank(betterName)) {
            	MContent mc = new MContent();
            	mc.setType(String.valueOf(42));
            	mc.setMessage(betterName);
            	list.add(mc);
            }
            // The content follows the name entry, so the list holds zero, one or two items.
            if (model.getContent() != null) {
                list.add(model.getContent());
            }
            content.content = list;

            // The bound flag selects the endpoint; the unbound branch also queues a local insert
            // of the returned share count with "true".
            if (model.isBound()) {
                ServerResponseSpace response = SpaceMessageProcessor3.getInstance().postJson(params, ApiEndpoint.InformationShareGroupCreate, object, formFields, ServerResponseSpace.class);
                // If the response or its spacemessage is null, neither outcome method runs and
                // null is returned.
                if (response != null && response.spacemessage != null) {
                    DatabaseHelper.getInstance().execute(new SpaceMessageUploader.SpaceMessageRemoveTask(response.spacemessage));
                    UserCredit userCredit = response.spacemessage.getUserCredit();
                    // Credit values are broadcast only when non-blank, and the two fields are
                    // checked independently.
                    if (userCredit != null) {
                        if (!StringUtils.isBlank(userCredit.all_credit)) {
                            AppUtil.dispatchEvent(1, new Object[]{userCredit.all_credit});
                        }
                        if (!StringUtils.isBlank(userCredit.now_credit)) {
                            AppConfig.dispatchEvent(userCredit.now_credit, userCredit.commos);
                        }
                    }
                    value = response.spacemessage.getRealtimeInfo();
                    // A response without realtime info counts as a failure.
                    if (value != null) {
                        markShared(model);
                        onShareSuccess(isMyspace, model.getHost());
                    } else {
                        onShareFailed(isMyspace, null, model.getHost());
                    }
                }
            } else {
                ServerResponseSpace response = SpaceMessageProcessor3.getInstance().postJson(params, ApiEndpoint.CampusMyspaceShareGroupCreate, object, formFields, ServerResponseSpace.class);
                if (response != null && response.spacemessage != null) {
                    DatabaseHelper.getInstance().execute(new SpaceMessageUploader.SpaceMessageRemoveTask(response.spacemessage));
                    DatabaseHelper.getInstance().execute(new SpaceMessageProcessor3.SpaceInsertTask(model.getToken(), response.spacemessage.getRealtimeInfo().getShare_count(), "true"));
                    UserCredit userCredit = response.spacemessage.getUserCredit();
                    if (userCredit != null) {
                        if (!StringUtils.isBlank(userCredit.all_credit)) {
                            AppUtil.dispatchEvent(1, new Object[]{userCredit.all_credit});
                        }
                        if (!StringUtils.isBlank(userCredit.now_credit)) {
                            AppConfig.dispatchEvent(userCredit.now_credit, userCredit.commos);
                        }
                    }
                    value = response.spacemessage.getRealtimeInfo();
                    if (value != null) {
                        markShared(model);
                        onShareSuccess(isMyspace, model.getHost());
                    } else {
                        onShareFailed(isMyspace, null, model.getHost());
                    }
                }
            }
        } catch (Exception e) {
            // Status messages "63", "62" and "23", and connection errors, get specific texts. Any
            // other error leaves errMsg null, so onShareFailed falls back to the generic Campus
            // failure text.
            e.printStackTrace();
            String errMsg = null;
            if (e instanceof ServerResponseException) {
                String exception = ((ServerResponseException) e).getStatusMessage();
                if (String.valueOf(63).equals(exception)) {
                    errMsg = getContext().getString(R.string.share_done, getContext().getString(R.string.share_campus));
                } else if (String.valueOf(62).equals(((ServerResponseException) e).getStatusMessage())) {
                    errMsg = getContext().getString(R.string.share_self_error);
                } else if (String.valueOf(23).equals(((ServerResponseException) e).getStatusMessage())) {
                    errMsg = getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_accept_error_gag);
                }
            } else if (e instanceof ConnectException) {
                errMsg = getContext().getString(com.teltano.loochadroid.R.string.network_error_failed);
            }
            onShareFailed(isMyspace, errMsg, model.getHost());
        }
        return value;
    }

    /**
     * Notifies the callback through the base class first, then shows the Myspace success text when
     * isMyspace is set, followed by the Campus success text.
     */
    public void onShareSuccess(boolean isMyspace, ShareCallback callback) {
        super.onShareComplete(callback);
        if (isMyspace) {
            showMessage(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_success, getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_myspace)));
        }
        showMessage(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_success, getContext().getString(R.string.share_campus)));
    }

    /**
     * Passes errMsg to the base class as given, possibly null. It then shows the Myspace failure
     * text if needed, and finally errMsg or, when that is blank, the generic Campus failure text.
     */
    public void onShareFailed(boolean isMyspace, String errMsg, ShareCallback callback) {
        super.onShareFailed(errMsg, callback);
        if (isMyspace) {
            showMessage(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_failed, getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_myspace)));
        }
        errMsg = StringUtils.isBlank(errMsg) ? getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_failed, getContext().getString(R.string.share_campus)) : errMsg;
        showMessage(errMsg);
    }

}
