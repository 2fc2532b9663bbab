/*
 * Uploads a new space post, or a comment on a post, in two phases. create stamps times, marks the
 * item as publishing (status -1) and gives it a local id on the first attempt. It reports that
 * through onSaved or onCommentSaved, or through onPending or onRetry on a retry. send then
 * receives that id, posts the JSON to the personal or group endpoint and, on server status 0,
 * merges the ids and data the server assigned before reporting again. Content takes precedence
 * over comments when both are set. Status 1 marks a failure, and toasts go through a main-thread
 * handler created on first use.
 */
package com.teltano.loochadroid.upload;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.NewSpaceMessage;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import org.apache.http.HttpStatus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SpaceMessageCreateTask extends BaseUploadTask<SpaceMessage> {

    protected static final String logTag = SpaceMessageUploader.class.getSimpleName();
    private Handler mainHandler;

    @Override
    public Object create(SpaceMessage entity, List<MContent> attachments) throws Exception {
        // The branch chosen here must match the one send takes, because send relies on the id
        // returned.
        if (entity.getComments() != null || entity.getContent() != null) {
            return entity.getContent() != null ? createMessageContent(entity, attachments) : createComment(entity, attachments);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int send(SpaceMessage entity, List<MContent> attachments, Object result)
            throws Exception {
        // result is the id returned by create. A result that is not a String makes either path
        // throw IllegalArgumentException.
        if (entity.getComments() != null || entity.getContent() != null) {
            return entity.getContent() != null ? createSpaceMessageContent(entity, attachments, result) : createSpaceMessageComment(entity, attachments, result);
        } else {
            throw new IllegalArgumentException();
        }

    }

    @Override
    public boolean onFailure(SpaceMessage entity, Object r, int createStatus, long failCount, boolean uploadingLists) {
        // When the auto_resend resource is true, retry handling is left to the base class.
        // Otherwise the item is marked failed with status 1 and reported under its local id, the
        // user is asked to try later, and true is returned.
        if (BaseApplication.getInstance().getResources().getBoolean(R.bool.auto_resend))
            return super.onFailure(entity, r, createStatus, failCount, uploadingLists);
        else {
            // r is the id that create returned.
            String id = (String) r;
            if (entity != null) {
                if (entity.getContent() != null) {
                    entity.setStatus(1);
                    onPending(entity, id);
                } else {
                    List<Comment> comments = entity.getComments();
                    if (null != comments && !comments.isEmpty()) {
                        // Only the first comment is marked, matching the upload, which always
                        // sends comments.get(0).
                        entity.getComments().get(0).status = 1;
                        onRetry(entity, id);
                    }
                }
            }
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showToast(BaseApplication.getInstance().getResources().getString(R.string.network_error_try_later));
                }
            });
            return true;
        }
    }

    @Override
    public Class getEntityClass() {
        return NewSpaceMessage.class;
    }

    private Object createMessageContent(SpaceMessage message, List<MContent> attachments) throws Exception {
        Content content = message.getContent();
        // All three time fields get the same value from the SNTP clock.
        String currentTime = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
        content.time = currentTime;
        content.create_time = currentTime;
        content.update = currentTime;
        // Save the publishing message.
        message.setStatus(-1);
        // A blank message id means this is the first attempt. A retry keeps its earlier id and is
        // reported through onPending.
        if (StringUtils.isBlank(message.getMessage())) {
            AppLogger.debug(logTag, new Object[]{"download space message content"});
            // First time to download space message content.
            content.avatar = LoochaSettings.getCurrentUser().avatar;
            content.name = LoochaSettings.getCurrentUser().name;
            content.delete = "false";
            content.publisher = LoochaSettings.getLoginUserId();
            //generate message id
            long messageId = new Random().nextLong();
            // Local ids are made non-positive: a draw of 42 becomes -42, while a negative draw is
            // kept as it is.
            if (messageId >= 0) {
                messageId = -messageId;
            }
            message.setMessage(String.valueOf(messageId));
            content.content = attachments;
            onSaved(message);
        } else {
            onPending(message, message.getMessage());
        }
        return message.getMessage();
    }

    private Object createComment(SpaceMessage message, List<MContent> attachments) throws Exception {
        List<Comment> comments = message.getComments();
        String messageId = null;
        if (null != comments && !comments.isEmpty()) {
            // Only the first comment is created; any further entries are ignored.
            Comment comment = message.getComments().get(0);
            comment.status = -1;
            comment.time = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
            if (StringUtils.isBlank(comment.getId())) {
                AppLogger.debug(logTag, new Object[]{"download space message comment"});
                // Download space message comment.
                comment.comment = attachments;
                comment.avatar = LoochaSettings.getCurrentUser().avatar;
                comment.name = LoochaSettings.getCurrentUser().name;
                comment.delete = "false";
                comment.publisher = LoochaSettings.getLoginUserId();
                // The id is the absolute value of a random long, so it is normally non-negative,
                // unlike the local ids for new posts.
                comment.setId(String.valueOf(Math.abs(new Random().nextLong())));
                if (LoochaSettings.isCampusLoggedIn()) {
                    SchoolData school = new SchoolData();
                    school.school_name = LoochaSettings.getCollege(BaseApplication.getInstance());
                    school.depart_name = LoochaSettings.getCollegeFaculty(BaseApplication.getInstance());
                    comment.school = school;
                }
                onCommentSaved(message);
            } else {
                // A comment that already has an id is a retry and is reported through onRetry
                // under that id.
                onRetry(message, comment.getId());
            }
            messageId = comment.getId();
        }
        // Returns null when there are no comments. send then throws IllegalArgumentException,
        // because null is not a String.
        return messageId;
    }

    public Handler getMainHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /**
     * id must be the String that createMessageContent returned.
     */
    protected int createSpaceMessageContent(SpaceMessage message, List<MContent> attachments, Object id) throws Exception {
        AppLogger.debug(logTag, new Object[]{"Start: createSpaceMessageContent!"});
        if (id instanceof String) {
            Content content = message.getContent();
            content.content = attachments;
            // Only an empty comment list is replaced by null; a non-empty list is serialized as it
            // is.
            if (null != message.getComments() && message.getComments().size() <= 0) {
                message.setComments(null);
            }
            String messageJson = JsonSerializer.toJsonSafe(message);
            AppLogger.info(logTag, "create space message json string : ", messageJson);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            List<FormField> formFields = new ArrayList<FormField>();
            // home_page=1 only reaches the server on the personal path, because sendGroupRequest
            // builds its own form fields and ignores these.
            if (message.isForHomePage()) {
                StringFormField filed = new StringFormField();
                filed.setName("home_page");
                filed.setBody("1");
                formFields.add(filed);
            }
            StatusEntityPair entity = sendRequest(message, params, messageJson, formFields);
            int statusCode = entity.getCode();
            // A negative code is treated as no connection. Any HTTP code other than 200 becomes
            // ResponseCodeException and is passed up to the caller.
            if (statusCode < 0) {
                throw new ConnectException();
            } else if (statusCode != HttpStatus.SC_OK) {
                throw new ResponseCodeException(statusCode);
            } else {
                String responseString = HttpUtils.entityToString(entity.getEntity());
                ServerResponseSpace serverResponse = JsonSerializer.fromJsonSafe(
                        responseString, ServerResponseSpace.class);
                AppLogger.info(logTag, "return space message json return string : ", responseString);
                String messageId = (String) id;
                // status stays -1 when the body fails to parse or its status is not numeric, which
                // sends the flow to the failure branch.
                int status = -1;
                if (serverResponse != null) {
                    try {
                        status = Integer.parseInt(serverResponse.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SpaceMessage spacemessage = serverResponse != null ? serverResponse.spacemessage : null;
                // Upload the space message successfully.
                if (status == 0) {
                    // On success, the server's copy supplies the id and content, and then the
                    // message is saved with status 0.
                    copyResultToMessage(spacemessage, message, messageId);
                    message.setStatus(0);
                    onSaved(message);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.publish_ok), Toast.LENGTH_SHORT, 1);
                        }
                    });
                } else { // fail to upload the space message.
                    // handleFailure already sets status 1 and calls onFailed or onPending; status
                    // is set again and onSaved follows. The method returns the server status, not
                    // handleFailure's result.
                    handleFailure(status, message, messageId);
                    message.setStatus(1);
                    onSaved(message);
                }
                return status;
            }
        } else
            throw new IllegalArgumentException();
    }


    /**
     * Personal posts go to MyspaceCreate with the extra form fields, and group posts go through
     * sendGroupRequest. A message of neither kind gives null.
     */
    protected StatusEntityPair sendRequest(SpaceMessage message, HashMap<String, String> params,
                                           String messageJson, List<FormField> formFields) throws Exception {
        StatusEntityPair entity = null;
        String spaceOwnerId = message.getOwner();
        AppLogger.debug(logTag, new Object[]{"spaceOwnerId is ", spaceOwnerId, " userId is ", LoochaSettings.getLoginUserId()});
        if (message.isPersonalSpaceMessage()) {
            entity = HttpManager.executeBodyWithParams(ApiEndpoint.MyspaceCreate, params, messageJson, formFields);
        } else if (message.isGroupSpaceMessage()) {
            entity = sendGroupRequest(message, params, messageJson);
        }
        return entity;
    }

    /**
     * Puts group_id into the caller's params map. It adds a cg form field only when a group type
     * is set; otherwise it passes a null form list.
     */
    protected StatusEntityPair sendGroupRequest(SpaceMessage message, HashMap<String, String> params, String messageJson) {
        StatusEntityPair entity;
        List<FormField> formParams = null;
        if (!StringUtils.isBlank(message.getGroupType())) {
            formParams = new ArrayList<FormField>();
            StringFormField formParam = new StringFormField();
            formParam.setName("cg");
            formParam.setBody(message.getGroupType());
            formParams.add(formParam);
        }
        params.put("group_id", message.getOwner());
        entity = HttpManager.executeBodyWithParams(
                ApiEndpoint.EnterpriseGroupSpaceMessageCreate, params, messageJson, formParams);
        return entity;
    }

    /**
     * Requires fromMessage and its content to be non-null. It copies the server id, time and info,
     * then replaces the local content with the server's and reports through onPending under the
     * local id.
     */
    protected void copyResultToMessage(SpaceMessage fromMessage, SpaceMessage toMessage, String id) {
        toMessage.setStatus(0);
        toMessage.setMessage(fromMessage.getMessage());
        if (!StringUtils.isBlank(fromMessage.getContent().time)) {
            toMessage.getContent().time = fromMessage.getContent().time;
        }
        if (fromMessage.getMessageInfo() != null) {
            toMessage.setMessageInfo(fromMessage.getMessageInfo());
        }
        toMessage.setContent(fromMessage.getContent());
        onPending(toMessage, id);
    }

    /**
     * When a string resource is found, it shows that toast, marks the message deleted and calls
     * onFailed. The base mapping never yields -1, so only an override returning -1 reaches
     * onPending. It always returns 1.
     */
    protected int handleFailure(int status, SpaceMessage message, String id) {
        message.setStatus(1);
        int failureStringId = this.getFailureMessageRes(status);
        if (failureStringId != -1) {
            getMainHandler().post(new ToastRunnable(failureStringId));
            message.setDelete("true");
            onFailed(message, id);
        } else {
            onPending(message, id);
        }
        return 1;
    }

    /**
     * For example, status 265 shows create_space_message_fail_upper_limit, while an unlisted
     * status such as 3 falls through to publish_failed.
     */
    protected int getFailureMessageRes(int create_status) {
        int messageRes = R.string.publish_failed;
        switch (create_status) {
            case 6:
                messageRes = R.string.create_space_message_fail_permissions;
                break;
            case 265:
                messageRes = R.string.create_space_message_fail_upper_limit;
                break;
            default:
                break;
        }
        return messageRes;
    }

    /**
     * 用户发表评论
     *
     * @param message     评论
     * @param attachments 评论的附件
     * @param id          生成的结果
     * @return 服务器返回的结果码
     */
    private int createSpaceMessageComment(SpaceMessage message, List<MContent> attachments, Object id)
            throws Exception {
        AppLogger.debug(logTag, new Object[]{"Start: createSpaceMessageComment !"});
        // The parent message id and a non-blank owner are both required; if either is missing,
        // IllegalArgumentException is thrown.
        if (id instanceof String) {
            String messageId = message.getMessage();
            if (messageId != null) {
                // Must use first comment to upload the comment.
                Comment comment = message.getComments().get(0);
                // Space owner ID must be not null.
                if (StringUtils.isBlank(message.getOwner())) {
                    throw new IllegalArgumentException();
                }
                comment.comment = attachments;
                comment.publisher = LoochaSettings.getLoginUserId();
                // The whole message, not just the comment, is serialized as the request body.
                String commentJson = JsonSerializer.toJsonSafe(message);
                AppLogger.info(logTag, "create space message comment json string : ", commentJson);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", LoochaSettings.getLoginUserId());
                params.put("message_id", messageId);
                StatusEntityPair entity = sendCommentRequest(message, params, commentJson);
                int statusCode = entity.getCode();
                if (statusCode < 0) {
                    throw new ConnectException();
                } else if (statusCode != HttpStatus.SC_OK) {
                    throw new ResponseCodeException(statusCode);
                } else {
                    String responseString = HttpUtils.entityToString(entity.getEntity());
                    ServerResponseSpace serverResponse = JsonSerializer.fromJsonSafe(
                            responseString, ServerResponseSpace.class);
                    AppLogger.info(logTag, "return space message comment json string : ", responseString);
                    String commentId = (String) id;
                    int status = -1;
                    // A null response or a non-numeric status throws inside the try and leaves
                    // status -1, so the comment is marked failed.
                    try {
                        status = Integer.parseInt(serverResponse.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status == 0) {
                        SpaceMessage spacemessage = serverResponse.spacemessage;
                        message.setRealtimeInfo(spacemessage.getRealtimeInfo());
                        Comment returnComments = spacemessage.getComments().get(0);
                        comment.status = 0;
                        comment.setId(returnComments.getId());
                        comment.floor = returnComments.floor;
                        if (!StringUtils.isBlank(returnComments.time)) {
                            comment.time = returnComments.time;
                        }
                        // Attachments are matched by index: the server's i-th entry updates the
                        // local i-th, copying only a non-blank object_data and item. The server
                        // list must be no longer than the local one.
                        for (int i = 0; i < returnComments.comment.size(); i++) {
                            String objectData = returnComments.comment.get(i).getObject_data();
                            String item = returnComments.comment.get(i).getItem();
                            if (!StringUtils.isBlank(objectData)) {
                                comment.comment.get(i).setObject_data(objectData);
                            }
                            if (!StringUtils.isBlank(item)) {
                                comment.comment.get(i).setItem(item);
                            }
                        }
                        // 从返回结果级别获取用户积分信息
                        UserCredit userCredit = spacemessage.getUserCredit();
                        // all_credit is dispatched through AppUtil, and now_credit with commos
                        // through AppConfig, each only when non-blank.
                        if (userCredit != null) {
                            if (!StringUtils.isBlank(userCredit.all_credit)) {
                                AppUtil.dispatchEvent(1, userCredit.all_credit);
                            }
                            if (!StringUtils.isBlank(userCredit.now_credit)) {
                                AppConfig.dispatchEvent(userCredit.now_credit, userCredit.commos);
                            }
                        }
                    } else {
                        comment.status = 1;
                    }
                    // onRetry runs on both outcomes with the local comment id, even after a
                    // success has replaced the comment's id with the server's.
                    onRetry(message, commentId);
                    AppLogger.debug(logTag, new Object[]{"End: createSpaceMessageComment!"});
                    return status;
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * space_owner_id is added for both kinds, and group_id as well for group posts. A message of
     * neither kind returns null.
     */
    protected StatusEntityPair sendCommentRequest(SpaceMessage message,
                                                  HashMap<String, String> params, String commentJson) {
        StatusEntityPair entity = null;
        String spaceOwnerId = message.getOwner();
        params.put("space_owner_id", spaceOwnerId);
        if (message.isPersonalSpaceMessage()) {
            params.put("space_owner_id", spaceOwnerId);
            entity = HttpManager.executePostBody(ApiEndpoint.MyspaceCommentCreate, params,
                    commentJson);
        } else if (message.isGroupSpaceMessage()) {
            params.put("group_id", spaceOwnerId);
            entity = HttpManager.executePostBody(
                    ApiEndpoint.EnterpriseGroupSpaceMessageCommentCreate, params, commentJson);
        }
        return entity;
    }

    /**
     * 当动态的正文内容状态更新后的处理事件。
     */
    protected void onSaved(SpaceMessage msg) {

    }

    /**
     * 按消息ID更新动态正文时的处理事件。
     */
    protected void onPending(SpaceMessage msg, String messageId) {

    }


    /**
     * 当动态的正文发布失败时的处理事件。
     */
    protected void onFailed(SpaceMessage msg, String messageId) {

    }

    /**
     * 当动态的评论内容首次生成时的回调事件。
     *
     * @see SpaceMessageCreateTask#createComment
     */
    protected void onCommentSaved(SpaceMessage msg) {

    }

    /**
     * 按评论ID更新评论时的处理事件。
     */
    protected void onRetry(SpaceMessage msg, String messageId) {

    }

    /**
     * Shows a short toast of the given string resource; handleFailure posts it to the main
     * handler.
     */
    protected static class ToastRunnable implements Runnable {
        private int messageResId;

        private ToastRunnable(int messageResId) {
            this.messageResId = messageResId;
        }

        @Override
        public void run() {
            AppHelper.showToastWithType(BaseApplication.getInstance().getString(messageResId), Toast.LENGTH_SHORT, 1);
        }
    }
}
