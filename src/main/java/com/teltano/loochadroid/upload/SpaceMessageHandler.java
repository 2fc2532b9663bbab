/*
 * Customizes the inherited space-message upload flow for posts and comments: it picks the endpoint
 * and extra form fields for each message from its message type, space type and owner, then handles
 * success or error responses by saving results locally, posting toasts and mapping error codes. A
 * static SparseArray holds pending messages by int key. saveMessageContent stores a home-page
 * message under key 1, and handleSuccessResponse removes it once a home-page upload succeeds.
 * Comments pass through buildCommentRequest, applyCommentResponse and the two enqueue overrides.
 * For types where isPermanentError is true, the nested database tasks are used instead of the
 * superclass path. A comment response tagged as a pair starts PairContentLoader, which reads the
 * message row locally and opens ActCampusGetPairBoll.
 */
package com.teltano.loochadroid.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusAppDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CompeteCache;
import com.teltano.loochadroid.cachebean.CacheInformation;
import com.teltano.loochadroid.cachebean.WaterfallItem;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceMessageHandler extends SpaceMessageUploader {

    /**
     * Static, so it is shared by every instance and outlives them. It is created on the first
     * cacheMessage call, and each int key holds at most one message.
     */
    private static SparseArray<SpaceMessage> spaceMessages;

    /**
     * Putting a message under a key that already holds one replaces the earlier message.
     */
    public static void cacheMessage(int type, SpaceMessage spaceMessage) {
        if (spaceMessages == null) {
            spaceMessages = new SparseArray<SpaceMessage>();
        }
        spaceMessages.put(type, spaceMessage);
    }

    /**
     * Does nothing when no message has ever been cached, because the array is still null then.
     */
    public static void removeCachedMessage(int type) {
        if (spaceMessages != null) {
            spaceMessages.remove(type);
        }
    }

    /**
     * Returns null both when the array was never created and when nothing is stored under the key.
     */
    public static SpaceMessage getCachedMessage(int type) {
        return spaceMessages != null ? spaceMessages.get(type) : null;
    }

    @Override
    protected Object saveMessageContent(SpaceMessage spaceMessage, List<MContent> contents) throws Exception {
        // The home-page message is cached under key 1 before the superclass saves its contents, so
        // getCachedMessage(1) can return it while the upload is pending.
        if (spaceMessage.isForHomePage()) {
            cacheMessage(1, spaceMessage);
        }
        return super.saveMessageContent(spaceMessage, contents);
    }

    @Override
    protected StatusEntityPair buildRequest(SpaceMessage data, HashMap<String, String> params, String file) throws Exception {
        StatusEntityPair result;
        String spaceOwnerId = data.getOwner();
        int spaceType = ValueParser.parseInt(data.getSpace_type());
        int msgType = ValueParser.parseInt(data.getMessage_type());
        AppLogger.debug(LOG_TAG, "spaceOwnerId is ", spaceOwnerId, " userId is ", LoochaSettings.getLoginUserId());
        // Type 204 is checked before any space-type test, so it always posts to userPersonal with
        // activity_id and space_owner_id.
        if (204 == msgType) {
            params.put("activity_id", data.getActivityId());
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(CampusApiPaths.userPersonal, params, file);
        } else if (isPairMessageType(data.getMessage_type())) {
            params.put("activity_id", data.getActivityId());
            List<FormField> formFields = new ArrayList<>();
            if (!StringUtils.isBlank(data.getRemark())) {
                FormField musicName = new StringFormField();
                musicName.setName("music_name");
                musicName.setBody(data.getRemark());
                formFields.add(musicName);
            }
            result = HttpManager.executeBodyWithParams(CampusApiPaths.userMusic, params, file, formFields);
        } else if (spaceType == 0 && String.valueOf(13).equals(data.getMessage_type())) {
            params.put("message_id", data.getMessage());
            result = HttpManager.executePostBody(CampusApiPaths.breakMessage, params, file);
        } else if (6200 <= msgType && msgType <= 6300) {
            result = HttpManager.executeBodyWithParams(ApiEndpoint.MyspacePageCreate, params, file, null);
        } else if (2 == spaceType || 1 == spaceType || (spaceOwnerId.equals(LoochaSettings.getLoginUserId()) && 4 != spaceType)) {
            // Home-page posts go to MyspacePageCreate with extra fields. Type 15 adds "anonymous"
            // holding the pair message, type 4000 adds bet_score, and other types send an empty
            // field list.
            if (data.isForHomePage()) {
                List<FormField> formFields = new ArrayList<FormField>();
                if (15 == msgType) {
                    FormField formField = new StringFormField();
                    formField.setName("anonymous");
                    formField.setBody(data.getPairMessage());
                    formFields.add(formField);
                } else if (4000 == msgType) {
                    FormField formField = new StringFormField();
                    formField.setName("bet_score");
                    formField.setBody(String.valueOf(data.getBet_score()));
                    formFields.add(formField);
                }
                if (4000 == msgType) {
                    result = HttpManager.executeBodyWithParams(ApiEndpoint.MyspacePageCreate, params, file, formFields);
                } else {
                    result = HttpManager.executeBodyWithParams(ApiEndpoint.MyspacePageCreate, params, file, formFields);
                }
                AppLogger.debug(LOG_TAG, "show to home page, code is ", result.getCode());
            } else {
                // Posts that are not for the home page go to MyspacePersonalCreate, with no extra
                // fields.
                result = HttpManager.executePostBody(ApiEndpoint.MyspacePersonalCreate, params, file);
            }
        } else if (spaceType == 0 && 12 == msgType) {
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(CampusApiPaths.myspacePersonal, params, file);
        } else if (spaceType == 0 && (202 == msgType || 204 == msgType)) {
            params.put("space_owner_id", spaceOwnerId);
            params.put("activity_id", data.getActivityId());
            result = HttpManager.executePostBody(CampusApiPaths.telecomUserPersonal, params, file);
        } else if (5 == spaceType) {
            result = buildGroupRequest(data, params, file);
        } else if (4 == spaceType) {
            // In group spaces the owner id is sent as group_id.
            params.put("group_id", spaceOwnerId);
            // Types 1707 and 1712 go to ActivitySpaceMessageHomeCreate. Every other type sends its
            // raw message type as the "cc" field, plus "v" when a version is set.
            if (1707 == msgType || 1712 == msgType) {
                result = HttpManager.executeBodyWithParams(ApiEndpoint.ActivitySpaceMessageHomeCreate, params, file, null);
            } else {
                List<FormField> formFields = new ArrayList<FormField>();
                FormField category = new StringFormField();
                category.setName("cc");
                category.setBody(String.valueOf(data.getMessage_type()));
                formFields.add(category);
                if (!TextUtils.isEmpty(data.version)) {
                    FormField version = new StringFormField();
                    version.setName("v");
                    version.setBody(data.version);
                    formFields.add(version);
                }
                result = HttpManager.executeBodyWithParams(ApiEndpoint.CampusMyspaceGroupCreate, params, file, formFields);
            }
        } else if (4000 == msgType) {//竞技处理逻辑
            // The bet score is sent as a string form field next to compete_id.
            params.put("compete_id", data.getCompeteId());
            List<FormField> formFields = new ArrayList<FormField>();
            FormField formField = new StringFormField();
            formField.setName("bet_score");
            formField.setBody(String.valueOf(data.getBet_score()));
            formFields.add(formField);
            result = HttpManager.executeBodyWithParams(ApiEndpoint.PkEnterCreate, params, file, formFields);
        } else {
            // This is the fallback for posting into another user's space, and friend_record_id is
            // always "0".
            params.put("friend_record_id", "0");
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(ApiEndpoint.MyspaceFriendCreate, params, file);
        }
        return result;
    }

    @Override
    protected int handleSuccessResponse(ServerResponseSpace response, SpaceMessage message, String mediaName) {
        if (message.isForHomePage()) {
            // Clears the pending copy stored by saveMessageContent under the same key.
            removeCachedMessage(1);
            WaterfallItem item = null;
            // When the response carries both a space message and compete info, the space message
            // wins.
            if (response.spacemessage != null) {
                item = WaterfallProcessor.getInstance().toWaterfallItem(response.spacemessage);
            } else if (response.competeInfo != null) {
                item = WaterfallProcessor.getInstance().toWaterfallItem(response.competeInfo);
            }
            if (item != null) {
                // Every saved home-page item gets sortType 10 before the asynchronous save is
                // queued.
                item.sortType = 10;
                DatabaseHelper.getInstance().runAsync(new WaterfallProcessor.SaveItemTask(item));
            }
            if (response.spacemessage != null) {
                UserCredit credit = null;
                if (response.spacemessage.getUserCredit() != null) {
                    credit = response.spacemessage.getUserCredit();
                    // The credit event is dispatched only when the response message carries a
                    // UserCredit.
                    AppUtil.dispatchEvent(1, credit.all_credit);
                }
                String nowCredit = null;
                Map<String, Integer> commos = null;
                if (credit != null) {
                    nowCredit = credit.now_credit;
                    commos = credit.commos;
                }
                // These are copied into finals so the posted Runnable can capture them. Both stay
                // null when no credit came back.
                final Map<String, Integer> fcommos = commos;
                final String fnowCredit = nowCredit;
                final boolean isTopic = message.isTopicMessage();
                // Topic messages show topic_post_success for operators and
                // topic_contribute_success otherwise. Other messages show
                // audit_space_message_success while ServerSetting.isAudit() is true, else
                // create_space_message_successful.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Context context = BaseApplication.getInstance();

                        int stringId;
                        if (isTopic) {
                            stringId = LoochaSettings.isOperator() ? R.string.topic_post_success : R.string.topic_contribute_success;
                        } else {
                            stringId = ServerSetting.isAudit()
                                    ? com.teltano.loochadroid.R.string.audit_space_message_success
                                    : com.teltano.loochadroid.R.string.create_space_message_successful;
                        }
                        AppHelper.showToastWithType(context.getString(stringId), Toast.LENGTH_SHORT, 1);
                        CampusAppDelegate.showCreditAddition(context, fnowCredit, fcommos);
                    }
                });
            }
        } else if (String.valueOf(4000).equals(message.getMessage_type())) {
            // This branch handles competition messages that were not posted to the home page.
            CompeteInfo competeInfo = response.competeInfo;
            if (competeInfo == null) {
                // Without compete info in the response, the normal superclass handling applies.
                return super.handleSuccessResponse(response, message, mediaName);
            }
            message.setStatus(0);
            // When the server sends no other users, the list is filled with a single entry for the
            // logged-in user's id, name and avatar.
            if (competeInfo.otherUsers == null) {
                List<UserInfo> otherUsers = new ArrayList<UserInfo>();
                UserInfo userInfo = new UserInfo();
                userInfo.setId(LoochaSettings.getLoginUserId());
                userInfo.setName(LoochaSettings.getCurrentUser().name);
                userInfo.setAvatar(LoochaSettings.getCurrentUser().avatar);
                otherUsers.add(userInfo);
                competeInfo.otherUsers = otherUsers;
            }
            DatabaseHelper.getInstance().runAsync(new CompeteInfoProcessor.CompeteInfoMessage(competeInfo));
            // The local copy is read synchronously, and its id and publisher fields are copied
            // onto the compete info between the two queued saves. The lookup must find a message
            // that has content, since its fields are read without null checks.
            SpaceMessage entity = SpaceMessageProcessor3.getInstance().getSpaceMessage(BaseApplication.getInstance(), competeInfo.getMessage(), LoochaSettings.getLoginUserId());
            DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SaveMessageTask(competeInfo, false));
            competeInfo.setMessage(entity.getMessage());
            competeInfo.setContent(competeInfo.getContent());
            competeInfo.getContent().avatar = entity.getContent().avatar;
            competeInfo.getContent().name = entity.getContent().name;
            competeInfo.getContent().publisher = entity.getContent().publisher;
            competeInfo.getContent().create_time = entity.getContent().create_time;
            competeInfo.getContent().time = entity.getContent().time;
            competeInfo.getContent().update = entity.getContent().update;
            DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SaveMessageTask(competeInfo, true));
            // The message is enqueued again with its status set to 0 above, and 0 is returned in
            // place of the superclass result.
            enqueueUpload(message, mediaName, true);
            return 0;
        } else if (String.valueOf(1712).equals(message.getMessage_type())) {
            // Type 1712 gets the activity-specific success toast, then continues to the superclass
            // handling below.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    Context context = BaseApplication.getInstance().getApplicationContext();
                    String successful = context.getString(R.string.create_activity_message_successful);
                    AppHelper.showToastWithType(successful, Toast.LENGTH_SHORT, 1);
                }
            });
        } else if (String.valueOf(2005).equals(message.getMessage_type()) || String.valueOf(2002).equals(message.getMessage_type()) || String.valueOf(2004).equals(message.getMessage_type())) {
            // no toast for these message types
        } else if (String.valueOf(12).equals(message.getMessage_type())) {
            // Types 12 and 204 both show the leave-message toast.
            showToast(R.string.create_leave_message_successful);
        } else if (String.valueOf(204).equals(message.getMessage_type())) {
            showToast(R.string.create_leave_message_successful);
        } else if (!TextUtils.equals(message.getMessage_type(), String.valueOf(210))
                && !TextUtils.equals(message.getMessage_type(), String.valueOf(211))
                && !TextUtils.equals(message.getMessage_type(), String.valueOf(212))
                && !String.valueOf(1603).equals(message.getMessage_type())
                && !message.isHideToast) {
            // The generic send_success toast is skipped for 210, 211, 212 and 1603, and whenever
            // isHideToast is set.
            showToast(com.teltano.loochashareutil.R.string.send_success);
        }
        return super.handleSuccessResponse(response, message, mediaName);
    }

    /**
     * The string is resolved inside the Runnable at run time from the application context, and
     * shown short with toast type 1.
     */
    protected void showToast(final int stringId) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                Context context = BaseApplication.getInstance();
                String successful = context.getString(stringId);
                AppHelper.showToastWithType(successful, Toast.LENGTH_SHORT, 1);
            }
        });
    }

    @Override
    protected void showUploadError(SpaceMessage message) {
        // Topic messages pick one of three failure texts. A null content means a topic comment,
        // operators get the send text, and everyone else gets the contribute text. All other
        // messages use the superclass error display.
        if (message.isTopicMessage()) {
            if (message.getContent() == null) {
                getHandler().post(new ToastRunnable(R.string.send_editor_topic_comment_failure));
            } else if (LoochaSettings.isOperator()) {
                getHandler().post(new ToastRunnable(R.string.send_editor_topic_failure));
            } else {
                getHandler().post(new ToastRunnable(R.string.contribute_editor_topic_failure));
            }
        } else {
            super.showUploadError(message);
        }
    }

    @Override
    protected int handleErrorResponse(int statusCode, ServerResponseSpace response, SpaceMessage data, String mediaName) {
        int code;
        // Only competition messages (type 4000) use mapErrorCode, and the superclass is then never
        // consulted.
        if (String.valueOf(4000).equals(data.getMessage_type())) {
            code = mapErrorCode(statusCode);
        } else {
            code = super.handleErrorResponse(statusCode, response, data, mediaName);
        }
        return code;
    }

    /**
     * Known server status codes become negative local codes, for example 96 becomes -105 and 272
     * becomes -104. Any other status returns 1.
     */
    private int mapErrorCode(final int statusCode) {
        int code;
        switch (statusCode) {
            case 19:
                code = -101;
                break;
            case 23:
                code = -102;
                break;
            case 96:
                code = -105;
                break;
            case 260:
                code = -103;
                break;
            case 265:
                code = -106;
                break;
            case 272:
                code = -104;
                break;
            default:
                code = 1;
                break;
        }
        return code;
    }

    @Override
    protected StatusEntityPair buildCommentRequest(SpaceMessage spaceMessage, HashMap<String, String> params, String file) {
        StatusEntityPair result;
        String spaceOwnerId = spaceMessage.getOwner();
        if (isPermanentError(spaceMessage.getMessage_type())) {
            result = HttpManager.executePostBody(ApiEndpoint.InformationCommentCreate, params, file);
        } else if (spaceOwnerId.equals(LoochaSettings.getLoginUserId()) || String.valueOf(1).equals(spaceMessage.getSpace_type()) || String.valueOf(2).equals(spaceMessage.getSpace_type())) {
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(ApiEndpoint.MyspaceCommentCreate, params, file);
        } else if (String.valueOf(5).equals(spaceMessage.getSpace_type())) {
            params.put("group_id", spaceOwnerId);
            params.put("enterprise_id", spaceMessage.getEnterprise_id());
            result = HttpManager.executePostBody(ApiEndpoint.EnterpriseGroupSpaceMessageCommentCreate, params, file);
        } else if (String.valueOf(4).equals(spaceMessage.getSpace_type()) && !String.valueOf(1603).equals(spaceMessage.getMessage_type())) {
            params.put("group_id", spaceOwnerId);
            result = HttpManager.executePostBody(ApiEndpoint.CampusMyspaceGroupMessageCreate, params, file);
        } else if (String.valueOf(7).equals(spaceMessage.getSpace_type())) {
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(ApiEndpoint.TestSpaceCommentCreate, params, file);
        } else {
            params.put("space_owner_id", spaceOwnerId);
            result = HttpManager.executePostBody(ApiEndpoint.MyspaceCommentCreate, params, file);
        }
        return result;
    }

    private void resetSpaceCache() {
        // Passing null notifies the processor's listeners without a specific message. This is
        // called when posting fails for lack of credits.
        SpaceMessageProcessor3.getInstance().notifyListener(null);
    }

    @Override
    protected void applyCommentResponse(ServerResponseSpace response, SpaceMessage message,
                                        Comment comment, String file) {
        // The superclass applies the response first, so the floor set below overrides whatever it
        // wrote.
        super.applyCommentResponse(response, message, comment, file);
        SpaceMessage responseMessage = response.spacemessage;
        if (responseMessage != null) {
            // The floor is copied from the first returned comment only when the list is non-empty
            // and that comment's floor is not blank.
            if (responseMessage.getComments() != null && !responseMessage.getComments().isEmpty()
                    && responseMessage.getComments().get(0) != null && !StringUtils.isBlank(responseMessage.getComments().get(0).floor)) {
                comment.floor = responseMessage.getComments().get(0).floor;
            }
            // A messageInfo value of "true" at key 20 marks the message as pair-tagged, which
            // opens the pair screen for the commented message.
            if (responseMessage.getMessageInfo() != null && String.valueOf(true).equals(responseMessage.getMessageInfo().get(20))) {// pairTag
                String nowCredit = "0";
                // Credit defaults to "0". Any exception while reading it, such as a missing
                // UserCredit, is swallowed so the screen still opens.
                try {
                    nowCredit = responseMessage.getUserCredit().now_credit;
                } catch (Exception e) {
                }
                // The single-element array carries the message id that doInBackground reads as
                // params[0].
                new PairContentLoader(nowCredit).execute(1, new String[]{responseMessage.getMessage()});
            }
        }
    }

    @Override
    protected int getErrorMessageRes(int statusCode, SpaceMessage params) {
        int result;
        switch (statusCode) {
            case 4:
                result = R.string.group_insufficient_permissions;
                break;
            case 19:
                result = R.string.space_message_deleted;
                break;
            case 23:
                result = com.teltano.loochadroid.R.string.you_have_been_disallowed_to_post;
                break;
            case 96:
                resetSpaceCache();
                result = R.string.create_space_message_fail_credits_lack;
                break;
            case 443:
                result = R.string.pure_text_message_limit;
                break;
            case 477:
                result = R.string.send_beauty_failure;
                break;
            case 56:
                if (params.isTopTenMusicMessage()) {
                    result = R.string.top_ten_end_music_toast;
                } else {
                    result = super.getErrorMessageRes(statusCode, params);
                }
                break;
            default:
                result = super.getErrorMessageRes(statusCode, params);
                break;
        }
        return result;
    }

    @Override
    protected void enqueueCommentSave(SpaceMessage message) {
        // isPermanentError types are inserted straight into the information cache via
        // InsertCommentTask. All others use the superclass save.
        if (isPermanentError(message.getMessage_type())) {
            DatabaseHelper.getInstance().runAsync(new InsertCommentTask(message));
        } else {
            super.enqueueCommentSave(message);
        }
    }

    @Override
    protected void enqueueCommentUpload(SpaceMessage message, String file) {
        // For isPermanentError types, the file argument fills SaveCommentTask's credit field, so
        // that task writes nothing when the file is blank.
        if (isPermanentError(message.getMessage_type())) {
            DatabaseHelper.getInstance().runAsync(new SaveCommentTask(message, file));
        } else {
            try {
                // Local counters are updated only when the first comment has status 0. Any
                // exception in this block, such as an empty comment list, is swallowed so the
                // superclass upload still runs.
                if (message.getComments().get(0).status == 0) {
                    // Type 14 in another user's space gets a fresh info map with key 21 set to
                    // "false". Key 19 is set to "true" only if the old map had "true" at key 20.
                    if (String.valueOf(14).equals(message.getMessage_type()) && !LoochaSettings.getLoginUserId().equals(message.getOwner())) {
                        Map<Integer, String> info = new HashMap<Integer, String>();
                        info.put(21, "false");
                        if (message.getMessageInfo() != null && String.valueOf(true).equals(message.getMessageInfo().get(20))) {
                            info.put(19, String.valueOf(true));
                        }
                        // This replaces the whole messageInfo map, so any other keys it held are
                        // dropped.
                        message.setMessageInfo(info);
                        SpaceMessageProcessor3.getInstance().postMessageUpdate(message);
                    } else if (String.valueOf(13).equals(message.getMessage_type())) {
                        CompeteCache cache = CompeteInfoProcessor.getInstance().queryCompeteInfo(message.getMessage());
                        // Example: a cached commentCount of "4" becomes 5. A missing cache entry
                        // or a non-numeric count leaves the value at 1.
                        int commentCount = 1;
                        try {
                            commentCount = Integer.parseInt(cache.commentCount) + 1;
                        } catch (Exception e) {
                        }
                        SpaceRealtimeInfo info = new SpaceRealtimeInfo();
                        info.setComment_count(String.valueOf(commentCount));
                        message.setRealtimeInfo(info);
                        SpaceMessageProcessor3.getInstance().postMessageUpdate(message);
                    }
                }
            } catch (Exception e) {
            }
            // Runs for every type where isPermanentError is false, whether or not the local update
            // above succeeded.
            super.enqueueCommentUpload(message, file);
        }
    }

    /**
     * Database task that inserts the message's first comment into the information cache and then
     * fires a general update notification.
     */
    private static class InsertCommentTask extends DatabaseTask {

        private SpaceMessage message;

        public InsertCommentTask(SpaceMessage spaceMessage) {
            this.message = spaceMessage;
        }

        @Override
        public int getTaskType() {
            // Both nested tasks report type -1.
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            boolean result = false;
            // Returns false only for a null message. The comment list must hold at least one
            // entry, since index 0 is read directly.
            if (message != null) {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                InformationCacheProcessor.getInstance().insertComment(message.getMessage(), message.getComments().get(0), db);
                InformationCacheProcessor.getInstance().notifyUpdateChanged((CacheInformation) null);
                result = true;
            }
            return result;
        }
    }

    /**
     * Database task that syncs the first comment into the information cache along with a credit
     * string, plus realtime info when present.
     */
    private static class SaveCommentTask extends DatabaseTask {

        private SpaceMessage message;
        private String credit;

        public SaveCommentTask(SpaceMessage message, String credit) {
            this.message = message;
            this.credit = credit;
        }

        @Override
        public int getTaskType() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            boolean result = false;
            // Nothing is written and false is returned when the credit string is blank.
            if (message != null && !StringUtils.isBlank(credit)) {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                InformationCacheProcessor.getInstance().syncComment(message.getMessage(), message.getComments().get(0), credit, db);
                // The realtime info and its news notification are applied only when the message
                // carries realtime info.
                if (message.getRealtimeInfo() != null) {
                    InformationCacheProcessor.getInstance().updateRealtimeInfo(message.getMessage(), message.getRealtimeInfo(), db);
                    InformationCacheProcessor.getInstance().notifyNewsChanged();
                }
                // The comment's uploaded files move into the cache only when the first comment's status is 0.
                if (message.getComments().get(0).status == 0) {
                    FileProcessor.getInstance().moveCachedFiles(message.getComments().get(0).comment);
                }
                InformationCacheProcessor.getInstance().notifyUpdateChanged((CacheInformation) null);
                result = true;
            }
            return result;
        }
    }

    @Override
    public boolean onFailure(Object entity, Object result, int success, long time,
                                    boolean finished) {
        if (isPairMessageType(((SpaceMessage) entity).getMessage_type())) {
            return false;
        }
        return super.onFailure(entity, result, success, time, finished);
    }

    /**
     * Loads one message row by id on a background thread into a CacheContent, then opens the pair
     * screen with that content and the credit string.
     */
    private static class PairContentLoader extends BaseAsyncTask<String, Void, CacheContent> {

        private String credit;

        public PairContentLoader(String credit) {
            this.credit = credit;
        }

        @Override
        protected CacheContent doInBackground(String... params) {
            CacheContent cacheContent = null;
            String messageId = params[0];
            // A blank id yields null, so onPostExecute starts nothing.
            if (StringUtils.isBlank(messageId)) {
                return cacheContent;
            }
            Cursor cursor = SpaceMessageProcessor3.getInstance().queryMessagesBySpace(
                    BaseApplication.getInstance(), messageId);
            // When the space-message query returns no cursor or no row, its cursor is closed and
            // the friend-news query is tried instead.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = FriendNewsManager.getInstance().queryMessage(BaseApplication.getInstance(), messageId);
            }
            if (cursor != null) {
                // Only the first row is read, and the cursor is closed whether or not a row was
                // found.
                if (cursor.moveToFirst()) {
                    String spaceId = cursor.getString(cursor
                            .getColumnIndex("_space_id"));
                    String spaceOwnerId = cursor.getString(cursor
                            .getColumnIndex("_owner_id"));
                    String spaceType = cursor.getString(cursor
                            .getColumnIndex("_space_type"));
                    String messageType = cursor.getString(cursor
                            .getColumnIndex("_message_type"));
                    String publisherId = cursor
                            .getString(cursor.getColumnIndex("_publisher_id"));
                    String publisherName = cursor.getString(cursor
                            .getColumnIndex("_publisher_name"));
                    String publisherAvatar = cursor.getString(cursor
                            .getColumnIndex("_publisher_avatar"));
                    String createTime = cursor.getString(cursor
                            .getColumnIndex("_create_time"));
                    String message = cursor.getString(cursor
                            .getColumnIndex("_text_message"));
                    String photoUrl = cursor.getString(cursor
                            .getColumnIndex("_thumb_url_1"));
                    String voiceUrl = cursor.getString(cursor
                            .getColumnIndex("_voice_url"));
                    String voiceDuration = cursor.getString(cursor
                            .getColumnIndex("_voice_duration"));
                    int pairNumber = cursor
                            .getInt(cursor.getColumnIndex("_pair_number"));
                    cacheContent = new CacheContent(spaceId, spaceOwnerId,
                            publisherId, spaceType, messageType,
                            publisherName, publisherAvatar,
                            createTime);
                    cacheContent.textMessage = message;
                    cacheContent.thumbUrl = photoUrl;
                    cacheContent.voiceUrl = voiceUrl;
                    cacheContent.voiceDuration = voiceDuration;
                    cacheContent.pairNumber = pairNumber;
                    // The pair name is taken from the publisher name in the same row.
                    cacheContent.pairName = publisherName;
                }
                cursor.close();
            }
            return cacheContent;
        }

        @Override
        protected void onPostExecute(CacheContent result) {
            // Nothing is started when both queries found no row.
            if (result != null) {
                Intent intent = new Intent(BaseApplication.getInstance(), ActCampusGetPairBoll.class);
                intent.putExtra("cacheContent", result);
                intent.putExtra("credit", credit);
                // The activity is started from the application context, not an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * A blank type returns false. A non-blank type that is not numeric makes Integer.parseInt
     * throw NumberFormatException. Example: "205" gives true and "204" gives false.
     */
    public static boolean isPairMessageType(String messageType) {
        boolean result = false;
        if (!StringUtils.isBlank(messageType)) {
            int type = Integer.parseInt(messageType);
            if (200 == type || 201 == type || 205 == type
                    || 210 == type || 211 == type || 212 == type) {
                result = true;
            }
        }
        return result;
    }
}
