/*
 * Wraps three title-related server calls made through ActivityProcessor: looking up a title's
 * scissors info, opening a title to claim its reward, and sending a title to a friend as a space
 * message. Every request carries the logged-in user id and the title id as request parameters. The
 * lookup and claim helpers catch exceptions and return null, while the send helper lets them
 * propagate to the caller. A successful claim, or a claim the server rejects with status message
 * "19", also schedules the related space message for deletion through SpaceMessageProcessor3.
 */
package com.teltano.loochadroid.provider.processor;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Reward;
import com.teltano.loochadroid.model.server.ScissorsInfo;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.upload.ContentHandler;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRewardHelper {
    /**
     * Returns null without any request when the title id is blank. It also returns null when the
     * server gives no response or any exception is thrown, so callers cannot tell these cases
     * apart.
     */
    public static ScissorsInfo fetchScissorsInfo(String titleId) {
        if(StringUtils.isBlank(titleId)) {
            return null;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaSettings.getLoginUserId());
        requestParams.put("title_id", titleId);

        try {
            ServerResponseCampusActivity result = ActivityProcessor.getInstance().requestWithParams(
                            requestParams,
                    ApiEndpoint.CommodityTitleSumQuery, null,
                            ServerResponseCampusActivity.class);
            if (result != null) {
                return result.scissorsInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the granted reward, or null on a blank title id, an empty response or any failure. A
     * blank message id is sent as "0", and that same "0" is the id later scheduled for deletion.
     * The credit field is added only when non-blank, so a null or empty credit sends just
     * message_id.
     */
    public static Reward claimReward(String tilteId, String messageId, String credit) {
        if(StringUtils.isBlank(tilteId)) {
            return null;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaSettings.getLoginUserId());
        requestParams.put("title_id", tilteId);

        List<FormField> params = new ArrayList<FormField>();
        if(StringUtils.isBlank(messageId)) {
            messageId = "0";
        }

        FormField param_message_id = new StringFormField();
        param_message_id.setName("message_id");
        param_message_id.setBody(messageId);
        params.add(param_message_id);

        if(!StringUtils.isBlank(credit)) {
            FormField param_credit = new StringFormField();
            param_credit.setName("credit");
            param_credit.setBody(credit);
            params.add(param_credit);
        }
        try {
                ServerResponseCampusActivity result = ActivityProcessor.getInstance().postJson(
                        requestParams,
                        ApiEndpoint.CommodityTitleOpenCreate,    (Object) null,
                        params,
                        ServerResponseCampusActivity.class);
            if (result != null) {
                // The event carries only the new credit total. It is skipped unless the whole
                // reward.base.credit chain is present, but the reward is returned either way.
                if(result.reward != null && result.reward.base != null && result.reward.base.credit != null) {
                    AppUtil.dispatchEvent(1, new Object[]{result.reward.base.credit.all_credit});
                }
                SpaceMessageProcessor3.getInstance().scheduleMessageDelete(messageId);
                return result.reward;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ServerResponseException) {
                final ServerResponseException serverResponseException = (ServerResponseException) e;
                // Status message "19" removes the message locally, as a success does; other server
                // errors leave it in place.
                if(String.valueOf(19).equals(serverResponseException.getStatusMessage())) {
                    SpaceMessageProcessor3.getInstance().scheduleMessageDelete(messageId);
                }
                // Toasts are posted to the main looper, so they show on the UI thread whichever
                // thread made the request. Status messages other than "19" and "96" show nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(String.valueOf(19).equals(serverResponseException.getStatusMessage())) {
                            //...if already claimed
                            ToastHelper.showToast(BaseApplication.getInstance(), R.string.activity_props_used, Toast.LENGTH_SHORT);
                        } else if(String.valueOf(96).equals(serverResponseException.getStatusMessage())) {
                            //...if credit not enough
                            ToastHelper.showToast(BaseApplication.getInstance(), R.string.credit_not_enough, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
        return null;
    }

    /**
     * Unlike the other helpers, any failure here is thrown to the caller, and the response body is
     * never inspected. The message's owner is the friend id, which is also sent as friend_id.
     */
    public static void sendSpaceMessage(String tilteId, String userId, String text) throws Exception {
        SpaceMessage message = new SpaceMessage();
        message.setSpace_type(String.valueOf(0));
        message.setMessage_type(String.valueOf(8));
        message.setOwner(userId);
        message.setEnterprise_id("1");
        List<MContent> contents = new ArrayList<MContent>();
        Content content = new Content();
        message.setContent(content);
        // The text becomes a single MContent through the upload handler registered for String, so
        // the message holds exactly one content item.
        contents.add(((ContentHandler<String>) UploadManager.getHandler(String.class)).convert(text));
        content.content = contents;

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaSettings.getLoginUserId());
        requestParams.put("title_id", tilteId);
        requestParams.put("friend_id", userId);

        ActivityProcessor.getInstance().postJson(requestParams, ApiEndpoint.CommodityTitleToFriendCreate, message,
               BaseServerResponse.class);
    }
}
