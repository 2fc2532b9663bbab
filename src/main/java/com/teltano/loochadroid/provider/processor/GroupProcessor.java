/*
 * Keeps the local _groups table in step with the server's group data and carries out group actions
 * over HTTP. Server replies are parsed and turned into inserts, updates or deletes, and every
 * change ends in content-change notifications on the group URIs. Join, quit, invite, notice,
 * location and real-time requests build per-call headers from the settings store and often
 * schedule a background DatabaseTask to save the result. Per-group latest-message previews and
 * unread counters are kept by GroupNoticeTask, which reads the stored value, adds the delta and
 * may raise a notification, using a small static name cache. GroupSyncTask pages the user's groups
 * from the cloud, rebuilds the saved group set after each save, and starts one notice check once
 * every page has been written.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.GroupMsgCacheBean;
import com.teltano.loochadroid.cachebean.ModelProvider;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.GroupRealTimeInfo;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.RequestInfo;
import com.teltano.loochadroid.model.server.ResponseRequest;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CloudSyncLoader;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterGroups;
import com.teltano.loochadroid.upload.GroupEditHandler;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton processor whose generic BaseEntityProcessor hooks are routed to the group-specific
 * methods below, so the base parsing and saving flow works on Group entities.
 */
public class GroupProcessor extends BaseEntityProcessor {

    /**
     * Created lazily by getInstance; every static task in this class reaches the processor through
     * that accessor.
     */
    private static GroupProcessor instance = null;
    /**
     * Static map from group id to a partial Group that holds only id, name and notifyFlag, filled
     * by GroupNoticeTask. It grows to about eleven entries, is kept current by updateNotifyFlag
     * and is emptied by release.
     */
    private static Map<String, Group> groupCache = new HashMap<>(10);
    /**
     * Reused loader that is created lazily by scheduleRefresh. Its page counters build up across
     * runs until clearRefreshTask or release drops it, and the next refresh then starts a fresh
     * loader with zeroed counters.
     */
    private GroupSyncTask refreshTask;
    /**
     * Time of the latest scheduleRefresh call, which is written even when the call is skipped; it
     * drives the 5-second debounce.
     */
    private long lastRefreshTime;
    /**
     * Time of the latest scheduleNoticeCheck call, used for the same 5-second debounce as
     * refreshes.
     */
    private long lastNoticeCheckTime;
    /**
     * Group ids whose space-count increments are suppressed: notifyGroupMessage forces their space
     * count to 0 and addSpaceCount skips them. The list is created on first add, is not
     * synchronized and holds no duplicates.
     */
    private List<String> spaceNotifyGroups;

    @Override
    public ServerEntity parseAndSave(String body) {
        // Goes through parseGroup so the base parse also updates the saved group set.
        return parseGroup(body);
    }

    @Override
    public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        saveGroup((Group) entity, db);
    }

    @Override
    public boolean shouldSkip(ServerEntity entity) throws Exception {
        // notifyGroupChanged always returns false, so no entity is ever skipped, but every check
        // also fires the group change notifications.
        return notifyGroupChanged((Group) entity);
    }

    @Override
    public void updateEntity(ServerEntity from, SQLiteDatabase db) throws Exception {
        updateGroup((Group) from, db);
    }

    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        deleteGroup((Group) entity, db);
    }

    @Override
    public Object load(String body) {
        // Loading and parsing are the same operation here, including the group-set bookkeeping in
        // parseGroup.
        return parseGroup(body);
    }

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public synchronized static GroupProcessor getInstance() {
        if (instance == null) {
            instance = new GroupProcessor();
        }
        return instance;
    }

    /**
     * Parses through the base class, then, only for groups whose verify equals
     * LEAGUE_VERIFY_GROUP, adds or removes the key "id|owner" in the current user's "group_set".
     * For example, id "12" with owner "7" gives the key "12|7". A null result skips the
     * bookkeeping and is returned as is.
     */
    public Group parseGroup(String body) {
        Group group = (Group) super.parseAndSave(body);
        if (group != null && TextUtils.equals(group.verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
            // The key is added only when disabled is exactly "false". A null or any other value
            // removes it, so a group with no disabled field counts as not active.
            if ("false".equals(group.disabled)) {
                LoochaSettings.addToGroupSet("group_set", group.id + '|' + group.owner_id, LoochaSettings.getLoginUserId());
            } else {
                LoochaSettings.removeGroupMember("group_set", group.id + '|' + group.owner_id, LoochaSettings.getLoginUserId());
            }
        }
        return group;
    }

    /**
     * Debounced refresh: the sync runs only when more than 5000 ms have passed since the previous
     * call, and because the timestamp is updated on every call, skipped calls restart the window.
     * For example, with calls at 0, 3000 and 6000 ms, only the first runs, since 6000 is just 3000
     * ms after the skipped call. Math.abs also lets a backwards clock jump larger than 5 s trigger
     * a run.
     */
    public synchronized void scheduleRefresh() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastRefreshTime) > 5000) {
            if (refreshTask == null) {
                refreshTask = new GroupSyncTask();
            }
            // The same loader object is resubmitted each time, so its fetchedAll and totalCount
            // fields carry over between runs.
            LoochaExecutor.getInstance().execute(refreshTask);
        }
        lastRefreshTime = now;
    }

    public synchronized void clearRefreshTask() {
        refreshTask = null;
    }

    /**
     * Drops the cached groups and the pending refresh, for example when the account changes.
     */
    public synchronized void release() {
        groupCache.clear();
        refreshTask = null;
    }

    /**
     * Same debounce as scheduleRefresh but without the lock, and a new GroupNoticeCheckTask is
     * created for each run that passes.
     */
    public void scheduleNoticeCheck() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastNoticeCheckTime) > 5000) {
            LoochaExecutor.getInstance().execute(new GroupNoticeCheckTask());
        }
        lastNoticeCheckTime = now;
    }

    @Override
    public void saveEntities(SQLiteDatabase db, List entities) throws Exception {
        // Logs how many entities arrived from the server before they are applied.
        AppLogger.debug("casey", "server entity size is ", String.valueOf(entities.size()));
        for (int i = 0; i < entities.size(); ++i) {
            Group group = (Group) entities.get(i);
            // An entity disabled as exactly "true", or one without an attribute, is removed
            // locally, which also flags its local record in deleteGroup. Every other entity is
            // upserted through saveGroup, so one server page can mix deletes and saves.
            if ("true".equals(group.getDisabled()) || group.attribute == null) {
                deleteGroup(group, db);
            } else {
                saveGroup(group, db);
            }
        }
    }

    /**
     * Builds one page request for the user's groups in the default enterprise. A limit of -1
     * leaves out the limit field, blank before or after values leave out those fields, and verify
     * is always sent. Request failures propagate to the caller.
     */
    private Groups fetchGroups(String after, String before, int limit, int verify) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        List<FormField> params = new ArrayList<>();
        if (limit != -1) {
            FormField formField = new StringFormField();
            formField.setName("limit");
            formField.setBody(String.valueOf(limit));
            params.add(formField);
        }
        if (!StringUtils.isBlank(before)) {
            FormField beforeStr = new StringFormField();
            beforeStr.setName("before");
            beforeStr.setBody(before);
            params.add(beforeStr);
        }
        if (!StringUtils.isBlank(after)) {
            FormField afterStr = new StringFormField();
            afterStr.setName("after");
            afterStr.setBody(after);
            params.add(afterStr);
        }
        FormField isVerify = new StringFormField();
        isVerify.setName("verify");
        isVerify.setBody(String.valueOf(verify));
        params.add(isVerify);
        ServerResponseGroup serverResponse = super.requestWithParams(headers, ApiEndpoint.EnterpriseGroupSelfQuery, params, ServerResponseGroup.class);
        return serverResponse.groups;
    }

    /**
     * Asks the server for the group id list of the given enterprise. On a reply with a list, it
     * also schedules SaveGroupCacheTask to copy those ids into the conversation cache, then
     * returns the list. Any exception is printed and turned into null, as is a reply without a
     * list.
     */
    public RecordIDList fetchGroupIdList(String enterpriseId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", enterpriseId);
        List<FormField> params = new ArrayList<>();
        try {
            ServerResponse serverResponse = super.requestWithParams(headers, ApiEndpoint.EnterpriseGroupCountQuery, params, ServerResponse.class);
            if (serverResponse != null && serverResponse.recordidlist != null) {
                DatabaseHelper.getInstance().runAsync(new SaveGroupCacheTask(serverResponse.recordidlist.idList));
                return serverResponse.recordidlist;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A blank group id returns null without any request. The notice id travels as a header next to
     * the user and enterprise ids, and a null reply also gives null.
     */
    public Group fetchGroupNotice(String groupId, String noticeId) throws Exception {
        if (StringUtils.isBlank(groupId)) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", groupId);
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        headers.put("notice_id", noticeId);
        ServerResponseGroup ServerResponse = postRequest(headers, ApiEndpoint.EnterpriseGroupInfoNoticeQuery,
                ServerResponseGroup.class);
        return ServerResponse != null ? ServerResponse.group : null;
    }

    /**
     * Same header scheme as fetchGroupNotice, without a notice id. Request failures propagate, and
     * a null reply gives null.
     */
    public Group fetchGroupDetail(String groupId) throws Exception {
        if (StringUtils.isBlank(groupId)) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", groupId);
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        ServerResponseGroup ServerResponse = postRequest(headers, ApiEndpoint.EnterpriseGroupDetailQuery,
                ServerResponseGroup.class);
        return ServerResponse != null ? ServerResponse.group : null;
    }

    /**
     * Returns the group's real-time info and, whenever a reply arrives, schedules
     * GroupRealTimeInfoUpdateTask to write its member count and location into the local row and
     * notify observers.
     */
    public GroupRealTimeInfo fetchRealTimeInfo(String groupId) throws Exception {
        if (StringUtils.isBlank(groupId)) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", groupId);
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        ServerResponseGroup ServerResponse = postRequest(headers, CampusApiPaths.enterpriseRealtimeInfo,
                ServerResponseGroup.class);
        if (ServerResponse != null) {
            GroupRealTimeInfo groupRealTimeInfo = ServerResponse.groupRealTimeInfo;
            DatabaseHelper.getInstance().runAsync(new GroupRealTimeInfoUpdateTask(groupId, groupRealTimeInfo));
            return ServerResponse.groupRealTimeInfo;
        }
        return null;
    }

    /**
     * Returns false only for a blank group id. Otherwise the accept flag and action id are posted
     * as JSON, and the method returns true when the post does not throw; a failure is printed and
     * rethrown unchanged.
     */
    public boolean respondGroupNotice(String groupId, String noticeId, String actionId, boolean approve) throws Exception {
        if (StringUtils.isBlank(groupId)) {
            return false;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", groupId);
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        headers.put("notice_id", noticeId);
        try {
            ResponseRequest ResponseRequest = new ResponseRequest();
            ResponseRequest.setId(actionId);
            ResponseRequest.accept = String.valueOf(approve);
            postJson(headers, ApiEndpoint.EnterpriseGroupResponseUpdate, ResponseRequest, ServerResponseGroup.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * Returns a status string: "0" on success, "-1" for a blank id, a connection failure or an
     * unexpected exception, and the server's status message for a ServerResponseException. With
     * isSignup set, the message is posted as a join request; otherwise the direct enter endpoint
     * is called. A group in the reply is saved in the background.
     */
    public Object sendGroupRequest(String groupId, boolean isSignup, String message) {
        if (StringUtils.isBlank(groupId)) {
            return "-1";
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", groupId);
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        try {
            ServerResponseGroup ServerResponse = null;
            if (isSignup) {
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.message = message;
                ServerResponse = postJson(headers, ApiEndpoint.EnterpriseGroupRequestCreate, requestInfo, ServerResponseGroup.class);
            } else {
                ServerResponse = postRequest(headers, ApiEndpoint.EnterpriseGroupEnterCreate, ServerResponseGroup.class);
            }
            if (ServerResponse != null && ServerResponse.group != null) {
                DatabaseHelper.getInstance().runAsync(new GroupEditHandler.GroupSaveTask(ServerResponse.group));
            }
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return (e instanceof ConnectException) ? "-1" :
                    ((e instanceof ServerResponseException) ?
                            ((ServerResponseException) e).getStatusMessage() : "-1");
        }
    }

    /**
     * Invites the listed server ids to a group, with the given message. A blank enterprise id
     * falls back to "1", and a null id list sends an empty list. The result is 0 on success, the
     * server status message parsed as an int (for example "3" gives 3), or -1 when that message is
     * not numeric or any other exception occurs.
     */
    public int updateGroupRecords(ArrayList<String> ids, String groupId, String entId, String message) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", StringUtils.isBlank(entId) ? "1" : entId);
        headers.put("group_id", groupId);
        RecordIDList recordIdList = new RecordIDList();
        recordIdList.message = message;
        if (ids != null) {
            for (String text : ids) {
                RecordPair recordPair = new RecordPair();
                recordPair.server = text;
                recordIdList.idList.add(recordPair);
            }
        }
        try {
            GroupProcessor.getInstance().postJson(headers, ApiEndpoint.GROUP_INVITE, recordIdList);
        } catch (ServerResponseException e) {
            try {
                return Integer.parseInt(e.getStatusMessage());
            } catch (NumberFormatException ne) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * The owner deletes the group and any other member quits it; either way a non-null reply marks
     * the Group disabled and saves it in the background. The return codes match sendGroupRequest.
     * A null owner_id throws inside the try and therefore also gives "-1".
     */
    public Object disableGroup(Group group) {
        if (group == null || StringUtils.isBlank(group.getId())) {
            return "-1";
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("group_id", group.getId());
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
        try {
            Object obj = null;
            boolean isOwner = group.owner_id.equals(LoochaSettings.getLoginUserId());
            if (isOwner) {
                obj = postRequest(headers, ApiEndpoint.EnterpriseGroupDelete);
            } else {
                obj = postRequest(headers, ApiEndpoint.EnterpriseGroupQuitDelete);
            }
            if (obj != null) {
                group.disabled = String.valueOf(true);
                DatabaseHelper.getInstance().runAsync(new GroupEditHandler.GroupSaveTask(group));
            }
            return "0";
        } catch (Exception e) {
            e.printStackTrace();
            return (e instanceof ConnectException) ? "-1" :
                    ((e instanceof ServerResponseException) ?
                            ((ServerResponseException) e).getStatusMessage() : "-1");
        }
    }

    /**
     * A blank enterprise id defaults to "1". The page at the given offset is fetched through
     * queryPage, and a null reply gives null.
     */
    public GroupOwnTags fetchGroupOwnTags(String enterpriseId, int offset) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        enterpriseId = StringUtils.isBlank(enterpriseId) ? "1" : enterpriseId;
        ServerResponseCampusGroup response = queryPage(headers, CampusApiPaths.groupTag, enterpriseId, null, offset, ServerResponseCampusGroup.class);
        return response != null ? response.groupOwnTags : null;
    }

    /**
     * Answers an invitation using enterprise "1" and the action id as the notice header. Accepting
     * clears isInvitedGroup so the row counts as joined, and declining disables it. If the server
     * fails with status "4" or "6", the group is still marked disabled and saved before the
     * exception is rethrown. A null or id-less group returns false.
     */
    public boolean respondGroupInvite(Group group, String actionId, boolean approve) throws Exception {
        if (group == null || StringUtils.isBlank(group.getId())) {
            return false;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("enterprise_id", "1");
        headers.put("group_id", group.getId());
        headers.put("notice_id", actionId);
        final ResponseRequest ResponseRequest = new ResponseRequest();
        ResponseRequest.accept = String.valueOf(approve);
        try {
            Object obj = postJson(headers, ApiEndpoint.EnterpriseGroupInviteResponseUpdate, ResponseRequest, ServerResponseGroup.class);
            if (obj != null) {
                if (approve) {
                    group.isInvitedGroup = 0;
                } else {
                    group.disabled = String.valueOf(true);
                }
                DatabaseHelper.getInstance().runAsync(new GroupEditHandler.GroupSaveTask(group));
            }
        } catch (ServerResponseException se) {
            if ("4".equals(se.getStatusMessage()) || "6".equals(se.getStatusMessage())) {
                group.disabled = String.valueOf(true);
                DatabaseHelper.getInstance().runAsync(new GroupEditHandler.GroupSaveTask(group));
            }
            throw se;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * Creates the list on first use and ignores ids that are already present.
     */
    public void addSpaceNotifyGroup(String groupId) {
        if (this.spaceNotifyGroups == null) {
            this.spaceNotifyGroups = new ArrayList<>();
        }
        if (!this.spaceNotifyGroups.contains(groupId)) {
            this.spaceNotifyGroups.add(groupId);
        }
    }

    /**
     * Does nothing before the first add; otherwise removes one occurrence, which is the only one
     * since adds skip duplicates.
     */
    public void removeSpaceNotifyGroup(String groupId) {
        if (this.spaceNotifyGroups != null) {
            this.spaceNotifyGroups.remove(groupId);
        }
    }

    /**
     * Builds a preview name, text and type from a space message's parts, then schedules a counter
     * update when the message qualifies. The forBidden test covers a null message or content, a
     * blank owner, a message that carries comments, or one published by the logged-in user. In
     * those cases the preview is still built but nothing is counted.
     */
    public void notifyGroupMessage(SpaceMessage spaceMessage, String type) {
        boolean forBidden = spaceMessage == null || spaceMessage.getContent() == null || StringUtils.isBlank(spaceMessage.getOwner())
                || (spaceMessage.getComments() != null && !spaceMessage.getComments().isEmpty())
                || LoochaSettings.getLoginUserId().equals(spaceMessage.getContent().publisher);
        String latestMsgName = null;
        String latestMsgText = null;
        int latestMsgType = 1;
        // Nothing happens without parts; the forBidden check above short-circuits before it could
        // touch a null content.
        if (spaceMessage == null || spaceMessage.getContent() == null || spaceMessage.getContent().content == null) {
            return;
        }
        Content content = spaceMessage.getContent();
        List<MContent> contents = content.content;
        latestMsgName = content.name;
        String groupId = spaceMessage.getOwner();
        int typeResId = -1;
        // Parts are read in order and later parts overwrite earlier values. typeResId is not reset
        // per part, so once a card or file part has set it, every following part's text is
        // replaced by that formatted label. For example, parts [photo, text] give the photo label
        // with type 5.
        for (MContent temp : contents) {
            try {
                // A non-numeric part type throws here and is caught at the end of the loop, so
                // that part is skipped and the others still count.
                int messageType = Integer.parseInt(temp.getType());
                switch (messageType) {
                    case 0: {
                        latestMsgText = temp.getMessage();
                        break;
                    }
                    case 2: {
                        latestMsgType = 2;
                        typeResId = R.string.new_msg_vcard;
                        break;
                    }
                    case 12: {
                        // The message of a type-12 part is read but changes neither the preview
                        // text nor the type.
                        temp.getMessage();
                        break;
                    }
                    case 32: {
                        // Type 32 builds its text from the content name plus the localized
                        // add-to-group suffix and uses 32 as the preview type.
                        latestMsgText = latestMsgName + BaseApplication.getInstance().getString(R.string.notice_add_to_group);
                        latestMsgType = 32;
                        break;
                    }
                    case 7: {
                        // For file parts, the SyncFile type picks the label and the preview type:
                        // 3→5 photo, 6→8 voice, 5→6 video, 4→7 music, 2→4 file. Other file types
                        // leave the earlier values as they were, and a missing SyncFile ends the
                        // case.
                        SyncFile syncFile = (SyncFile) temp.getBase();
                        if (syncFile == null) break;
                        int fileType = Integer.parseInt(syncFile.type);
                        switch (fileType) {
                            case 3: {
                                latestMsgType = 5;
                                typeResId = R.string.new_msg_photo;
                                break;
                            }
                            case 6: {
                                latestMsgType = 8;
                                typeResId = R.string.new_msg_voice;
                                break;
                            }
                            case 5: {
                                latestMsgType = 6;
                                typeResId = R.string.new_msg_video;
                                break;
                            }
                            case 4: {
                                latestMsgType = 7;
                                typeResId = R.string.new_msg_music;
                                break;
                            }
                            case 2: {
                                latestMsgType = 4;
                                typeResId = R.string.new_msg_file;
                                break;
                            }
                        }
                        break;
                    }
                }
                // Whenever a label resource has been picked, the text becomes the new_msg_formate
                // string wrapped around that label.
                if (typeResId != -1) {
                    latestMsgText = BaseApplication.getInstance().getString(R.string.new_msg_formate
                            , BaseApplication.getInstance().getString(typeResId));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A second pass collects every type-24 part's goods item, and replaceGoodsTags then
        // rewrites goods tags in the chosen text using that set.
        Set<GoodsItem> goodsSet = new HashSet<>();
        for (MContent temp : contents) {
            int messageType = ValueParser.parseInt(temp.getType());
            if (messageType == 24) {
                GoodsItem item = (GoodsItem) temp.getBase();
                goodsSet.add(item);
            }
        }
        latestMsgText = IconLoader.replaceGoodsTags(latestMsgText, goodsSet);
        if (!forBidden) {
            // Action type 2004 yields a space count of 1, or 0 for groups in spaceNotifyGroups.
            // Type 2005 enables notice type 4 and yields a mention count of 1. Any other type
            // yields no counts, so no task is scheduled.
            int numType = ValueParser.parseInt(type);
            int spaceCount = 0;
            if (numType == 2004) {
                spaceCount = 1;
                if (spaceNotifyGroups != null && spaceNotifyGroups.contains(groupId)) {
                    spaceCount = 0;
                }
            }
            int generalCount = 0;
            if (numType == 2005) {
                MessageNoticeManager.getInstance().enableType(4);
                generalCount = 1;
            }
            if (spaceCount > 0 || generalCount > 0) {
                // Both counts are passed, but GroupNoticeTask reads only the one that matches the
                // type passed as its action code.
                DatabaseHelper.getInstance().runAsync(new GroupNoticeTask(true,
                        latestMsgName, String.valueOf(generalCount), String.valueOf(spaceCount), String.valueOf(latestMsgType),
                        latestMsgText, groupId, type));
            }
        }
    }

    public void incrementSpaceCount(String groupId) {
        // Adds a space-count delta of 1 through addSpaceCount.
        addSpaceCount(groupId, 1);
    }

    /**
     * Schedules an increasing 2004 update by the given delta unless the group is suppressed in
     * spaceNotifyGroups. No preview fields are passed, so the stored preview name, type and text
     * are set to null.
     */
    public void addSpaceCount(String groupId, long spaceCount) {
        if (spaceNotifyGroups == null || !spaceNotifyGroups.contains(groupId)) {
            AppLogger.debug("AbstractBaseProcessor", " plusGroupSpaceCount ", "groupId : ", groupId);
            DatabaseHelper.getInstance().runAsync(new GroupNoticeTask(true,
                    null, null, String.valueOf(spaceCount), null,
                    null, groupId, String.valueOf(2004)));
        }
    }

    /**
     * A non-increasing 2005 task writes 0 into _latest_msg_local_count and clears the preview
     * columns of a joined group.
     */
    public void resetAtFlag(String groupId) {
        DatabaseHelper.getInstance().runAsync(new GroupNoticeTask(false,
                null, String.valueOf(0), null, null,
                null, groupId, String.valueOf(2005)));
    }

    /**
     * A non-increasing 2004 task writes 0 into _latest_msg_time, which holds the space count, and
     * clears the preview columns.
     */
    public void resetSpaceCount(String groupId) {
        DatabaseHelper.getInstance().runAsync(new GroupNoticeTask(false,
                null, null, String.valueOf(0), null,
                null, groupId, String.valueOf(2004)));
    }

    /**
     * Background task that applies a counter delta or reset plus a preview to one group's row,
     * then, for joined groups, refreshes observers and may post a notification.
     */
    public static class GroupNoticeTask extends DatabaseTask {

        /**
         * When true, the passed counts are added to the stored values and the preview is written.
         * When false, the counts overwrite the stored values and the preview is cleared.
         */
        private boolean increase = false;
        private String senderName;
        private String mentionCount;
        private String spaceCount;
        private String msgType;
        private String msgText;
        private String groupId;
        private String actionCode;

        /**
         * The arguments are kept as strings; the counts are numeric text, parsed in execute, where
         * the action code chooses which count is used.
         */
        public GroupNoticeTask(boolean increase, String senderName,
                               String mentionCount, String spaceCount, String msgType,
                               String msgText, String groupId, String actionCode) {
            this.increase = increase;
            this.senderName = senderName;
            this.mentionCount = mentionCount;
            this.spaceCount = spaceCount;
            this.msgType = msgType;
            this.msgText = msgText;
            this.groupId = groupId;
            this.actionCode = actionCode;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            boolean flag = false;
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            GroupProcessor processor = GroupProcessor.getInstance();
            // Mention branch: the new value is the passed count plus the stored
            // _latest_msg_local_count when increasing. For example, a stored 3 and a delta of "1"
            // write "4". flag records whether a joined row was updated.
            if (String.valueOf(2005).equals(actionCode)) {
                int oldCount = ValueParser.parseInt(mentionCount);
                if (increase) {
                    int localMsgCount = processor.getLocalMsgCount(groupId);
                    oldCount += localMsgCount;
                }
                flag = processor.updateLatestMessage(increase, String.valueOf(oldCount), senderName, null, msgType, msgText, groupId, db);
            } else if (String.valueOf(2004).equals(actionCode)) {
                int oldCount = ValueParser.parseInt(spaceCount);
                if (increase) {
                    int localMsgCount = processor.getLatestMsgTime(groupId);
                    oldCount += localMsgCount;
                }
                processor.updateLatestMessage(increase, null, senderName, String.valueOf(oldCount), msgType, msgText, groupId, db);
                processor.notifyGroupChanged(null);
            } else {
                flag = processor.updateLatestMessage(increase, String.valueOf(0), senderName,
                        String.valueOf(0), msgType, msgText, groupId, db);
            }
            // Only true when the preview update matched a joined group whose type is not 202, so
            // invited or excluded groups never notify.
            if (flag) {
                Group group = groupCache.get(groupId);
                if (group == null) {
                    // On a cache miss, the name and notify flag are read from the joined row. A
                    // missing row leaves group null, and the cursor is closed here.
                    Cursor cursor = processor.queryGroupById(groupId);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            group = new Group();
                            group.id = groupId;
                            group.name = cursor.getString(cursor.getColumnIndex("_name"));
                            group.notifyFlag = cursor.getInt(cursor.getColumnIndex("_notify"));
                        }
                        cursor.close();
                    }
                    if (group != null && !StringUtils.isBlank(group.name)) {
                        // Once the map holds more than 10 entries, one key, whichever HashMap
                        // iteration yields first, is removed before the put. For example, 11
                        // entries drop to 10 and the put brings them back to 11. Nameless groups
                        // are never cached.
                        if (groupCache.size() > 10) {
                            Iterator<String> iterator = groupCache.keySet().iterator();
                            if (iterator.hasNext()) {
                                groupCache.remove(iterator.next());
                            }
                        }
                        groupCache.put(groupId, group);
                    }
                }
                if (group != null && !StringUtils.isBlank(group.name)) {
                    processor.notifyGroupChanged(null);
                    // A notification is built only for increases, for groups whose notify flag is
                    // nonzero, and only when shouldShowPersonalNotify returns false. Its text has
                    // goods tags removed through passThrough.
                    if (increase) {
                        if (group.notifyFlag != 0) {
                            if (!LoochaSettings.shouldShowPersonalNotify()) {
                                NotificationUtils.getInstance().onDisplayNotificationAction(new GroupMsgCacheBean(senderName, spaceCount,
                                        IconLoader.passThrough(msgText), groupId, group.name));
                            }
                        }
                    }
                }
            }
            return false;
        }

    }

    /**
     * Upsert: the existence check and the following write are separate statements, so the row is
     * chosen by whatever groupExists sees at that moment.
     */
    public void saveGroup(Group group, SQLiteDatabase db) throws Exception {
        if (groupExists(group)) {
            updateGroup(group, db);
        } else {
            insertGroup(group, db);
        }
    }

    /**
     * Writes the server's fields over the row. A missing manager stores empty creator fields, and
     * a missing location keeps the old _group_loc. Owner, enterprise, create time and invite
     * message id are set only by insertGroup.
     */
    public void updateGroup(Group group, SQLiteDatabase db) throws Exception {
        UserEntity userEntity = group.manager;
        String creatorName = "";
        String creatorAvatar = "";
        if (userEntity != null) {
            creatorName = userEntity.getName();
            creatorAvatar = userEntity.getAvatar();
        }
        ContentValues cv = new ContentValues();
        cv.put("_name", group.name);
        cv.put("_logo", group.logo);
        cv.put("_description", group.description);
        cv.put("_attribute", group.attribute);
        cv.put("_update_time", group.update_time);
        cv.put("_type", group.type);
        cv.put("_def_privilege", group.def_privilege);
        cv.put("_tags", group.getTagsStr());
        cv.put("_member_count", group.member_count);
        cv.put("_creator_name", creatorName);
        cv.put("_creator_avatar", creatorAvatar);
        cv.put("_isinvited_group", group.isInvitedGroup);
        cv.put("_background", group.cover);
        cv.put("_signature", group.signature);
        cv.put("_cover_id", group.cover_id);
        cv.put("_max_member", group.max_member);
        cv.put("_verify", group.getVerify());
        cv.put("_school_name", group.school_name);
        if (group.loc != null && group.loc.loc_tag != null) {
            cv.put("_group_loc", group.loc.loc_tag);
        }
        // An invitation (isInvitedGroup 1) updates only a row that is still flagged as invited, so
        // it never turns a joined row back into an invite. Other values match the row by id alone.
        if (group.isInvitedGroup != 1) {
            db.update("_groups", cv, "_group_id = ?", new String[]{group.getId()});
        } else {
            db.update("_groups", cv, "_group_id = ? AND _isinvited_group=?", new String[]{group.getId(), String.valueOf(group.isInvitedGroup)});
        }
    }

    /**
     * The count is inserted into the SQL text itself and only the group id is bound, so callers
     * pass numeric strings such as those from String.valueOf(int). The statement runs on the
     * helper's writable database.
     */
    private void updateLatestMsgTime(String groupId, String latestMsgTime) {
        String sql = "UPDATE _groups SET _latest_msg_time = " + latestMsgTime + " WHERE _group_id = ?";
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(sql, new Object[]{groupId});
    }

    /**
     * Same pattern as updateLatestMsgTime, for the local message count column.
     */
    private void updateLatestMsgLocalCount(String groupId, String latestMsgLocalCount) {
        String sql = "UPDATE _groups SET _latest_msg_local_count = " + latestMsgLocalCount + " WHERE _group_id = ?";
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(sql, new Object[]{groupId});
    }

    /**
     * When increasing, the counters are written at once by separate statements on the helper's
     * database, without the invited or type filter, and the preview then goes through the filtered
     * update below. When not increasing, the preview is cleared and the counts are written in that
     * same filtered update. The result is true when the filtered update touched at least one row.
     */
    public boolean updateLatestMessage(boolean increase, String mentionCount, String msgAuthor, String msgTime, String msgType, String msgText, String groupId, SQLiteDatabase db) {
        boolean flag;
        ContentValues values = new ContentValues();
        if (increase) {
            if (!StringUtils.isBlank(mentionCount)) {
                updateLatestMsgLocalCount(groupId, mentionCount);
            }
            if (!StringUtils.isBlank(msgTime)) {
                updateLatestMsgTime(groupId, msgTime);
            }
            values.put("_latest_msg_name", msgAuthor);
            values.put("_latest_msg_type", msgType);
            values.put("_latest_msg_text", msgText);
        } else {
            values.put("_latest_msg_name", "");
            values.put("_latest_msg_type", "0");
            values.put("_latest_msg_text", "");
            if (!TextUtils.isEmpty(msgTime)) {
                values.put("_latest_msg_time", msgTime);
            }
            if (!TextUtils.isEmpty(mentionCount)) {
                values.put("_latest_msg_local_count", mentionCount);
            }
        }
        // Only joined groups (_isinvited_group 0) whose type is not 202 get preview changes.
        int res = db.update("_groups", values, "_group_id=? AND _isinvited_group=? AND _type != ?",
                new String[]{groupId, String.valueOf(0), String.valueOf(202)});
        if (res > 0) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets the notify column and, only when a row changed, updates the cached copy so
     * GroupNoticeTask sees the new flag without reading the database again.
     */
    public boolean updateNotifyFlag(SQLiteDatabase db, String groupId,
                                    int notifyFlag) {
        boolean ret = false;
        ContentValues values = new ContentValues();
        values.put("_notify", notifyFlag);
        int res = db.update("_groups", values, "_group_id=?", new String[]{groupId});
        if (res > 0) {
            ret = true;
        }
        if (ret && groupCache.containsKey(groupId)) {
            groupCache.get(groupId).notifyFlag = notifyFlag;
        }
        return ret;
    }

    /**
     * Writes the count string as given, with no check on its content.
     */
    public void updateMemberCount(SQLiteDatabase db, String groupId, String memberCount) {
        ContentValues values = new ContentValues();
        values.put("_member_count", memberCount);
        db.update("_groups", values, "_group_id=?", new String[]{groupId});
    }

    /**
     * Inserts a full row. The 24 columns and 24 bound values must stay in the same order, a
     * missing manager or location becomes empty strings, and isInvitedGroup is bound as text.
     */
    public void insertGroup(Group group, SQLiteDatabase db) throws Exception {
        UserEntity userEntity = group.manager;
        String creatorName = "";
        String creatorAvatar = "";
        if (userEntity != null) {
            creatorName = userEntity.getName();
            creatorAvatar = userEntity.getAvatar();
        }
        String loc = "";
        if (group.loc != null && group.loc.loc_tag != null) {
            loc = group.loc.loc_tag;
        }
        String sql = "INSERT INTO _groups (_group_id, _name, _logo, _description,  _attribute, _owner_id, _enterprise_id, _create_time,  _update_time, _type, _def_privilege, _tags, _member_count, _creator_name, _creator_avatar, _isinvited_group, _invite_message_id, _background, _signature, _cover_id, _max_member, _verify, _school_name, _group_loc) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new String[]{group.getId(), group.name, group.logo,
                group.description, group.attribute, group.owner_id,
                group.enterprise_id, group.time, group.update_time,
                group.type, group.def_privilege, group.getTagsStr(),
                group.member_count, creatorName, creatorAvatar,
                String.valueOf(group.isInvitedGroup), group.inviteMessageId,
                group.cover, group.signature, group.cover_id, group.max_member,
                group.getVerify(), group.school_name, loc
        });
    }

    /**
     * Removes the row, then asks LocalDatabaseProcessor to set flag 6 on the record with the same
     * id, so both steps must succeed for a clean delete.
     */
    public void deleteGroup(Group group, SQLiteDatabase db) throws Exception {
        db.execSQL("DELETE FROM _groups WHERE _group_id= ?", new Object[]{group.getId()});
        LocalDatabaseProcessor p = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
        p.setFlag(group.getId(), 6);
    }

    /**
     * Queries through the helper rather than the passed database and counts matches for the group
     * id. The cursor is closed before the method returns.
     */
    public boolean groupExists(Group group) throws Exception {
        boolean exists = false;
        String sql = "SELECT _id FROM _groups WHERE 1=1 AND _group_id = ?";
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{String.valueOf(group.getId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Notifies the all, invited, joined, created and search group URIs. The argument is ignored
     * and the result is always false, which is what shouldSkip returns.
     */
    public boolean notifyGroupChanged(Group g) throws Exception {
        Context ctx = BaseApplication.getInstance();
        if (ctx != null) {
            ctx.getContentResolver().notifyChange(ContentUris2.groupsUri, null);
            ctx.getContentResolver().notifyChange(ContentUris2.invitedGroupsUri, null);
            ctx.getContentResolver().notifyChange(ContentUris2.joinedGroupsUri, null);
            ctx.getContentResolver().notifyChange(ContentUris2.createGroupsUri, null);
            ctx.getContentResolver().notifyChange(ContentUris2.groupSearchUri, null);
        }
        return false;
    }

    /**
     * Reads _latest_msg_time as an int, which this class uses as the space counter, and returns 0
     * when no row exists.
     */
    public int getLatestMsgTime(String groupId) {
        int latestMsgTime = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT _latest_msg_time FROM _groups WHERE _group_id = ?";
            cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{groupId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestMsgTime = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latestMsgTime;
    }

    /**
     * True only when the stored local count is positive; a missing row reads as 0.
     */
    public boolean hasLocalMsgCount(String groupId) {
        int count = getLocalMsgCount(groupId);
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads _latest_msg_local_count, the mention counter, as an int; a missing row gives 0. The
     * cursor is always closed in finally.
     */
    public int getLocalMsgCount(String groupId) {
        int latestMsgCount = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT _latest_msg_local_count FROM _groups WHERE _group_id = ?";
            cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{groupId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestMsgCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latestMsgCount;
    }

    @Override
    protected Class<Group> getElementClass() {
        return Group.class;
    }

    /**
     * Groups of the given enterprise owned by the logged-in user, newest first. The caller owns
     * and must close the returned cursor.
     */
    public Cursor queryEnterpriseGroups(Context context, String enterpriseId) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        cursor = db.query("_groups", null,
                "_enterprise_id=? AND _owner_id=?",
                new String[]{enterpriseId, LoochaSettings.getLoginUserId()},
                null, null, "_create_time DESC");
        return cursor;
    }

    /**
     * Rows with the given invite flag, verify 0 and an owner other than the current user. The
     * second argument is bound to _enterprise_id, and a constant _is_owner column of 1 is added.
     */
    public Cursor queryInvitedGroups(String isinvited, String verify) {
        Cursor cursor = null;
        DatabaseHelper db = DatabaseHelper.getInstance();
        cursor = db.rawQuery2("SELECT *, 1 as _is_owner FROM _groups WHERE _isinvited_group = ? AND _owner_id <> ? AND _verify = 0 AND _enterprise_id = ? ",
                new String[]{isinvited, LoochaSettings.getLoginUserId(), verify});
        return cursor;
    }

    /**
     * The first argument is bound to _owner_id and the second to _enterprise_id, with verify 0 and
     * a constant _is_owner column of 0.
     */
    public Cursor queryOwnedGroups(String isinvited, String verify) {
        Cursor cursor = null;
        DatabaseHelper db = DatabaseHelper.getInstance();
        cursor = db.rawQuery2("SELECT *, 0 as _is_owner FROM _groups WHERE  _owner_id = ? AND _verify = 0 AND _enterprise_id = ? ",
                new String[]{isinvited, verify});
        return cursor;
    }

    /**
     * Always restricted to joined groups (_isinvited_group 0) of a type other than 202. A type
     * equal to LEAGUE_VERIFY_ALL adds no verify condition, "0" keeps verify 0, and any other value
     * keeps nonzero verify. Results are newest first.
     */
    public Cursor queryGroupsByFilter(Context context, String enterpriseId, boolean isinvited, String type, String filter) {
        Cursor cursor = null;
        DatabaseHelper dh = DatabaseHelper.getInstance();
        String sql = "SELECT * FROM _groups WHERE _enterprise_id = ? AND _isinvited_group = ? AND _type != ? ";
        if (!String.valueOf(Group.LEAGUE_VERIFY_ALL).equals(type)) {
            sql = "SELECT * FROM _groups WHERE _enterprise_id = ? AND _isinvited_group = ? AND _type != ? "
                    + (String.valueOf(0).equals(type) ? " AND _verify = 0 " : " AND _verify != 0 ");
        }

        if (!StringUtils.isBlank(filter)) {
            sql = sql + " AND _name like ? ORDER BY _create_time DESC ";
            // Each character of the filter is followed by a wildcard, and one is put in front, so
            // "ab" becomes "%a%b%" and matches names with those letters in that order.
            filter = filter.replaceAll("(.)", "$1%");
            filter = '%' + filter;
            cursor = dh.rawQuery2(sql, new String[]{enterpriseId, String.valueOf(0), String.valueOf(202), filter});
        } else {
            sql = sql + "ORDER BY _create_time DESC";
            cursor = dh.rawQuery2(sql, new String[]{enterpriseId, String.valueOf(0), String.valueOf(202)});
        }
        return cursor;
    }

    /**
     * Finds only joined rows, so a group known only as an invitation returns an empty cursor; the
     * caller closes it.
     */
    public Cursor queryGroupById(String groupId) {
        Cursor cursor = null;
        DatabaseHelper db = DatabaseHelper.getInstance();
        String[] selectionArgs = new String[]{groupId, String.valueOf(0)};
        cursor = db.rawQuery2("SELECT * FROM _groups WHERE _group_id = ? AND _isinvited_group == ?", selectionArgs);
        return cursor;
    }

    /**
     * Finds the row whatever its invite flag and maps it through AdapterGroups.groupFromCursor. A
     * missing row gives null, and the cursor is closed here.
     */
    public Group findGroup(String groupId) {
        Group group = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        Cursor cursor = databaseHelper.rawQuery2("SELECT * FROM _groups WHERE _group_id = ?"
                , new String[]{groupId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                group = AdapterGroups.groupFromCursor(cursor);
            }
            cursor.close();
        }
        return group;
    }

    /**
     * Copies the server's group id list into conversation entries of category 6 in the
     * DatabaseHelper2 database. Ids without a local group row are skipped.
     */
    private static class SaveGroupCacheTask extends DatabaseTask {

        private List<RecordPair> pairs;

        public SaveGroupCacheTask(List<RecordPair> pairs) {
            this.pairs = pairs;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (pairs != null && !pairs.isEmpty()) {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                for (RecordPair pair : pairs) {
                    final Group group = GroupProcessor.getInstance().findGroup(pair.server);
                    if (group == null) {
                        continue;
                    }
                    final ConversationCache conversationCache = new ConversationCache();
                    conversationCache.avatar = group.logo;
                    conversationCache.setTitle(group.name);
                    conversationCache.id = pair.server;
                    conversationCache.category = 6;
                    // The pair's time field is parsed as the unread count for the conversation.
                    conversationCache.setUnread(ValueParser.parseInt(pair.time));
                    // A provider is built per pair so saveItemTx receives the ready-made entry
                    // instead of resolving one itself.
                    ModelProvider provider = new ModelProvider() {
                        @Override
                        public ConversationCache resolve() throws IllegalArgumentException {
                            return conversationCache;
                        }
                    };
                    LocalDatabaseProcessor processor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
                    processor.saveItemTx(provider, db);
                }
            }
            return false;
        }
    }

    /**
     * Posts the location as JSON. Request failures propagate, while a null reply or a non-numeric
     * status gives -1; otherwise the numeric status is returned.
     */
    public int updateGroupLocation(String groupId, GroupLoc loc) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("user_id", LoochaSettings.getLoginUserId());
        headers.put("group_id", groupId);
        Object resp = postJson(headers, ApiEndpoint.GroupTagLocCreate, loc, null, ServerResponse.class);
        try {
            return resp != null ? Integer.parseInt(((ServerResponse) resp).getStatus()) : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Background write of a member count string followed by a group change notification.
     */
    public static class MemberCountUpdateTask extends DatabaseTask {

        private String groupId;
        private String count;

        public MemberCountUpdateTask(String groupId, String count) {
            this.groupId = groupId;
            this.count = count;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            GroupProcessor.getInstance().updateMemberCount(db, groupId, count);
            GroupProcessor.getInstance().notifyGroupChanged(null);
            return false;
        }
    }

    /**
     * Writes the member count and, when present, the location tag from a real-time reply into the
     * row, then notifies observers. It expects a non-null info object.
     */
    private static class GroupRealTimeInfoUpdateTask extends DatabaseTask {

        private String groupId;
        private GroupRealTimeInfo groupRealTimeInfo;

        public GroupRealTimeInfoUpdateTask(String groupId, GroupRealTimeInfo groupRealTimeInfo) {
            this.groupId = groupId;
            this.groupRealTimeInfo = groupRealTimeInfo;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_member_count", groupRealTimeInfo.member_count);
            if (groupRealTimeInfo.loc != null && groupRealTimeInfo.loc.loc_tag != null) {
                cv.put("_group_loc", groupRealTimeInfo.loc.loc_tag);
            }
            db.update("_groups", cv, "_group_id = ?", new String[]{groupId});
            GroupProcessor.getInstance().notifyGroupChanged(null);
            return false;
        }
    }

    /**
     * Round-robin executor task that refreshes the group id list for enterprise "1", which also
     * schedules the conversation-cache copy. On the first login, it enables notice type 4 when the
     * list has at least one id.
     */
    private static class GroupNoticeCheckTask extends LoochaExecutor.RoundRobinTask {

        public GroupNoticeCheckTask() {
            setPriority2(0);
        }

        @Override
        public boolean doWork() throws Exception {
            RecordIDList recordIDList = GroupProcessor.getInstance().fetchGroupIdList("1");
            if (LoochaSettings.getFirstLoginFlag()) {
                if (recordIDList != null && recordIDList.idList != null && recordIDList.idList.size() > 0) {
                    MessageNoticeManager.getInstance().enableType(4);
                }
                // The first-login flag is cleared even when the fetch failed, so the check runs
                // once per first login.
                LoochaSettings.setFirstLoginFlag(false);
            }
            return false;
        }

        @Override
        public boolean isRunnable() {
            return true;
        }
    }

    /**
     * Inner class, so it can call the processor's fetch, save and notify methods through
     * GroupProcessor.this.
     */
    private class GroupSyncTask extends CloudSyncLoader<Groups, Group> {

        /**
         * Set once any page reports getAll() as "true" and never cleared while this loader is
         * reused.
         */
        private boolean fetchedAll = false;
        /**
         * Entities received from pages that have an after marker, minus rows reported saved; the
         * notice check fires when it returns to 0.
         */
        private int totalCount = 0;

        @Override
        public void saveToCache(Groups cloudEntity, String before, String after) throws Exception {
            // The counters are updated before the base class saves the page, so onRowsSaved sees
            // this page's entities already counted.
            if (cloudEntity != null) {
                if (cloudEntity.getAfter() != null) {
                    this.fetchedAll |= TextUtils.equals(cloudEntity.getAll(), "true");
                    if (cloudEntity.getList() != null) {
                        this.totalCount += cloudEntity.getList().size();
                    }
                }
            }
            super.saveToCache(cloudEntity, before, after);
        }

        @Override
        public Groups queryFromCloud(String before, String after, int pageSize) throws Exception {
            return queryGroups(before, after, pageSize);
        }

        public Groups queryGroups(String before, String after, int pageSize) throws Exception {
            return GroupProcessor.this.fetchGroups(before, after, pageSize, Group.LEAGUE_VERIFY_ALL);
        }

        @Override
        public String getCacheKey() {
            // One cache key per default enterprise, so paging state is kept separately for each
            // enterprise.
            return "_groups_" + LoochaSettings.getDefaultEnterprise();
        }

        @Override
        public void writeToDatabase(SQLiteDatabase database, List cloudEntityList) throws Exception {
            // Applies the same delete-or-upsert rule as any server batch.
            GroupProcessor.this.saveEntities(database, cloudEntityList);
        }

        @Override
        public void notifyChanged() throws Exception {
            GroupProcessor.this.notifyGroupChanged(null);
        }

        /**
         * Under the processor lock, rebuilds the group set: it clears it, then adds "id|owner" for
         * every row whose verify equals LEAGUE_VERIFY_GROUP and saves the map. Read errors are
         * ignored, and a null cursor returns before the counter step below.
         */
        @Override
        public void onRowsSaved(int rows) {
            synchronized (GroupProcessor.this) {
                LoochaSettings.clearGroupSet("group_set", LoochaSettings.getLoginUserId());
                SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("_groups", null, null, null, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    AppLogger.debug("AbstractBaseProcessor", "update group count: ", cursor.getCount());
                    if (cursor.moveToFirst()) {
                        Map<String, Set<String>> groupMap = LoochaSettings.getGroupMap(LoochaSettings.getLoginUserId());
                        Set<String> groupSet = groupMap.get("group_set");
                        do {
                            String id = cursor.getString(cursor.getColumnIndex("_group_id"));
                            String owner = cursor.getString(cursor.getColumnIndex("_owner_id"));
                            String verify = cursor.getString(cursor.getColumnIndex("_verify"));
                            if (groupSet != null && TextUtils.equals(verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                groupSet.add(id + '|' + owner);
                            }
                        } while (cursor.moveToNext());
                        LoochaSettings.saveGroupMap(LoochaSettings.getLoginUserId(), groupMap);
                    }
                } catch (Exception e) {
                    // read failures are ignored
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // For example, with fetchedAll set and 30 entities counted, saving 30 rows brings the
            // total to 0 and schedules the notice check, which is still subject to its 5-second
            // debounce.
            this.totalCount -= rows;
            if (this.fetchedAll && this.totalCount == 0) {
                GroupProcessor.getInstance().scheduleNoticeCheck();
            }
        }

        @Override
        public boolean isRunnable() {
            // Always runnable, so the executor may run it whenever it is submitted.
            return true;
        }
    }
}
