/*
 * Keeps the signed-in user's local `_chat_room` table in step with the server and runs the server
 * calls that change chat rooms. A background sync task fetches room lists and saves and announces
 * them by calling back into the ChatRoomDao processor held in ProcessorRegistry. Each room save
 * upserts the row, or deletes it when the server marks the room disabled. The create, invite,
 * quit, rename, kick and QR-entry calls all send the login user id; when a call succeeds they
 * update local rows, and several pass room ids to the member store through notifyMembers. Writes
 * that reach LocalDatabaseProcessor run as DatabaseTasks and end with hasData; stick state kept in
 * CampusPreferences is applied to the table again after each sync.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseChatRoom;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.campus.ChatMemberId;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Processor for Group entities stored in `_chat_room`. The nested sync task casts the ChatRoomDao
 * processor from ProcessorRegistry to this class, so whatever is registered under ChatRoomDao must
 * be this class or a subclass, or the cast throws ClassCastException.
 */
public class ChatRoomProvider extends EntityProcessor2<Group> implements ChatRoomDao {

    /**
     * Refresh task built lazily by onRefresh and reused on later refreshes. clear2 drops it so the
     * next refresh builds a new one. Both methods are synchronized on this provider, so creating
     * and resetting the task cannot interleave.
     */
    private ChatRoomSyncTask syncTask;

    @Override
    protected void saveEntity(Group entity, SQLiteDatabase db) throws Exception {
        // Entities saved by the base class go through saveGroup, so they follow the same rule:
        // delete when disabled, upsert otherwise.
        saveGroup(entity, db);
    }

    @Override
    public Object load(String id) {
        // Goes through queryRoom2, so a plain load also writes the room row and may notify the
        // member store.
        return queryRoom2(id);
    }

    @Override
    public Group loadEntity(String id) {
        // Same path as load: the fetched room is saved and its members may be notified before it
        // is returned.
        return queryRoom2(id);
    }

    @Override
    protected synchronized void onRefresh() {
        if (syncTask == null) {
            syncTask = new ChatRoomSyncTask();
        }
        // The shared task has no push and no ids, so its onRowsSaved ends in a full member refresh
        // rather than a targeted notify.
        LoochaExecutor.getInstance().execute(syncTask);
    }

    @Override
    public synchronized void clear2() {
        syncTask = null;
    }

    /**
     * Each push gets its own task so that its room ids and push payload are never shared with
     * the reused refresh task.
     */
    @Override
    public void syncRooms(List<Long> roomIds, ChatPush push) {
        ChatRoomSyncTask syncTask = new ChatRoomSyncTask(roomIds, push);
        LoochaExecutor.getInstance().execute(syncTask);
    }

    /**
     * 同步数据
     */
    private static class ChatRoomSyncTask extends SingleRoundRobinLoader {

        /**
         * Holds the room id list given to syncRooms. onRowsSaved passes it unchanged to
         * notifyMembers.
         */
        List<Long> memberIds;
        /**
         * The push that caused this sync. It is null for the refresh task built by onRefresh.
         */
        ChatPush push;

        /**
         * Used by onRefresh. Both fields stay null, which sends onRowsSaved down the full-refresh
         * branch.
         */
        public ChatRoomSyncTask() {

        }

        public ChatRoomSyncTask(List<Long> memberIds, ChatPush push) {
            this.memberIds = memberIds;
            this.push = push;
        }

        @Override
        public String getCacheKey() {
            // The key contains the login user id, so each account gets its own loader key, and the
            // key is computed on every call rather than stored.
            return "_sync_chat_room_" + LoochaSettings.getLoginUserId();
        }

        @Override
        public QueryCollection queryFromCloud(String excute, String select, int queryNum) throws Exception {
            // The loader's queryNum becomes the request's limit form field. excute becomes the
            // after field.
            return fetchRooms(excute, select, queryNum);
        }

        /**
         * The task is a static nested class with no reference to the provider, so it reaches the
         * provider through the registry.
         */
        public Groups fetchRooms(String after, String limit, int queryNum) throws Exception {
            // 执行网络请求
            return ((ChatRoomProvider) ProcessorRegistry.getProcessor(ChatRoomDao.class)).fetchChatRooms(after, queryNum);
        }

        /**
         * Saves the fetched batch with the base class's saveList on the database the loader
         * supplies. Each Group then goes through saveEntity and saveGroup.
         */
        @Override
        public void writeToDatabase(SQLiteDatabase db, List data) throws Exception {
            ((ChatRoomProvider) ProcessorRegistry.getProcessor(ChatRoomDao.class)).saveList(data, db);
        }

        /**
         * hasData notifies the chat-room URI and the local processor. Its return value is ignored
         * here.
         */
        @Override
        public void notifyChanged() throws Exception {
            ((ChatRoomProvider) ProcessorRegistry.getProcessor(ChatRoomDao.class)).hasData();
        }

        /**
         * The rooms' stick states are re-applied before the member store is notified, so member
         * updates see the current room rows.
         */
        @Override
        public void onRowsSaved(int size) {
            super.onRowsSaved(size);
            ProcessorRegistry.getProcessor(ChatRoomDao.class).applyStickStates();
            // A type 9 push is also handed to the member store's handlePush before the member
            // notify or refresh below.
            if (push != null && push.type == 9) {
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).handlePush(push);
            }
            // Only a push sync takes the targeted branch. Example: enterRoomByQrCode syncs the
            // list [roomId] with a type 2 push, so only that room's members are notified. The
            // id-less refresh task calls refresh() instead.
            if (memberIds != null && push != null) {
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(memberIds, push, false);
            } else {
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).refresh();
            }
        }

        @Override
        public boolean isRunnable() {
            // The loader may always run this task; no condition is checked.
            return true;
        }

        @Override
        protected String getDefaultTag() {
            // The tag is the login user id, the same id that appears in the cache key.
            return LoochaSettings.getLoginUserId();
        }
    }

    /**
     * Sends user_id as a request parameter, and after and limit as form fields, to tempSpaceSelf.
     * Example: a limit of 20 goes out as the string "20". The room list comes back only when the
     * response exists and its status is "0"; every other case returns null.
     */
    public Groups fetchChatRooms(String after, int limit) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        ServerResponseGroup response;
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> list = new ArrayList<FormField>();
        StringFormField formField = new StringFormField();
        formField.setName("after");
        formField.setBody(after);
        list.add(formField);
        StringFormField formField1 = new StringFormField();
        formField1.setName("limit");
        formField1.setBody(String.valueOf(limit));
        list.add(formField1);
        response = this.requestWithParams(requestParamsMap, CampusApiPaths.tempSpaceSelf, list,
                ServerResponseGroup.class);
        if (response != null && TextUtils.equals(response.getStatus(), "0")) {
            return response.chatRooms;
        }
        return null;
    }

    @Override
    public Group createRoom(List<String> users, String inviDisplayName) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        IdList idList = new IdList();
        for (String id : users) {
            idList.ids.add(Long.valueOf(id));
        }
        ServerResponseGroup response = requestServer(requestParamsMap,
                CampusApiPaths.tempGroupCreate, idList, null, ServerResponseGroup.class);
        // Success needs a response, status "0" and a non-null tempGroup. Anything else returns
        // null without touching the database.
        if (response != null && TextUtils.equals(response.getStatus(), "0") && response.tempGroup != null) {
            // The room has already been created on the server at this point. If any local step
            // below throws, the exception is printed and null is returned instead of the room.
            try {
                saveGroup(response.tempGroup, DatabaseHelper2.getInstance()
                        .getWritableDatabase());
                List<Long> ids = new ArrayList<Long>(1);
                // The new room's id and its server time are parsed as longs. The time becomes the
                // timestamp of the invite notice message added below.
                ids.add(Long.parseLong(response.tempGroup.id));
                ProcessorRegistry
                        .getProcessor(ChatRoomMessageDao.class).addNoticeMessage(
                        String.valueOf(response.tempGroup.id),
                        BaseApplication.getInstance().getString(R.string.create_chat_room_invite_member,
                                inviDisplayName), Long.parseLong(response.tempGroup.time));

                // The last argument is true here, while the other notifyMembers calls in this
                // class pass false.
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(ids, null, true);

                return response.tempGroup;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public RecordIDList inviteMembers(String groupId, List<String> userIds) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("group_id", groupId);
        IdList idList = new IdList();
        for (String id : userIds) {
            idList.ids.add(Long.valueOf(id));
        }
        ServerResponse result = requestServer(requestParamsMap,
                CampusApiPaths.tempGroupInvite, idList, null, ServerResponse.class);
        if (result != null && TextUtils.equals(result.getStatus(), "0")) {
            List<Long> ids = new ArrayList<Long>(1);
            ids.add(Long.parseLong(groupId));
            ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(ids, null, false);
            return result.recordidlist;
        }
        return null;

    }

    /**
     * Leaves the room. Only on status "0" are the local room and member rows updated and the room's
     * messages and conversation cleared. The result is the numeric status, or -1 when there is no
     * response; a non-numeric status throws.
     */
    @Override
    public int quitRoom(String roomId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("group_id", roomId);
        ServerResponse result = this.requestWithParams(requestParamsMap,
                CampusApiPaths.tempGroupQuit, null, ServerResponse.class);
        if (result != null) {
            if (TextUtils.equals(result.status, "0")) {
                // The local room row and the room's member rows are updated by id before the
                // room's messages are cleared. The columns changed are chosen by updateFields.
                ProcessorRegistry.getProcessor(ChatRoomDao.class).updateFields(
                        "_id = ?", new String[] { roomId });
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).updateFields(
                        "_owner = ?", new String[] { roomId });
                ProcessorRegistry.getProcessor(ChatRoomMessageDao.class)
                        .clearRoomMessages(roomId, true);
                // The stick preference is changed only for a room that is currently stuck.
                if (CampusPreferences.isChatRoomStick(roomId)) {
                    CampusPreferences.setChatRoomStick(roomId);
                }
            }
            // Status is parsed even when it is not "0", so the caller receives the server's own
            // code.
            return Integer.parseInt(result.status);
        } else {
            return -1;
        }

    }

    @Override
    public int renameSelfInRoom(String roomId, String tempSpaceName) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        String self_id = LoochaSettings.getLoginUserId();
        requestParamsMap.put("user_id", self_id);
        requestParamsMap.put("group_id", roomId);
        List<FormField> list = new ArrayList<FormField>();
        StringFormField formField = new StringFormField();
        formField.setName("name");
        formField.setBody(tempSpaceName);
        list.add(formField);
        ServerResponse result = this.requestServer(requestParamsMap,
                CampusApiPaths.tempGroupName, (Object) null, list, ServerResponse.class);
        if (result != null) {
            // The member's local name is written for any non-null response, whatever its status,
            // before the status is returned.
            ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).updateMemberName(
                    Long.parseLong(roomId), Long.parseLong(self_id), tempSpaceName);
            return Integer.parseInt(result.status);
        } else {
            return -1;
        }
    }

    @Override
    public int renameRoom(String roomId, String name) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("group_id", roomId);
        List<FormField> list = new ArrayList<FormField>();
        StringFormField formField = new StringFormField();
        formField.setName("name");
        formField.setBody(name);
        list.add(formField);
        ServerResponse result = this.requestServer(requestParamsMap,
                CampusApiPaths.tempGroupInfo, (Object) null, list, ServerResponse.class);
        if (result != null) {
            if (TextUtils.equals(result.status, "0")) {
                updateRoomName(roomId, name);
            }
            return Integer.parseInt(result.status);
        } else {
            return -1;
        }
    }

    @Override
    public int removeMembers(String roomId, List<String> userIds) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("group_id", roomId);
        IdList idList = new IdList();
        for (String id : userIds) {
            idList.ids.add(Long.valueOf(id));
        }
        ServerResponse result = requestServer(requestParamsMap,
                CampusApiPaths.tempGroupKick, idList, null, ServerResponse.class);
        if (result != null && TextUtils.equals(result.status, "0")) {
            for (int i = 0; i < userIds.size(); i++) {
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).removeMember(
                        Long.parseLong(roomId), Long.parseLong(userIds.get(i)));
            }
        }
        // For any response, even a failed status, the room's members are notified and the parsed
        // status is returned.
        if (result != null) {
            List<Long> ids = new ArrayList<Long>(1);
            ids.clear();
            ids.add(Long.parseLong(roomId));
            ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(ids, null, false);
            return Integer.valueOf(result.status);
        } else {
            return -1;
        }
    }

    /**
     * Rows are keyed by _id. Only a disabled value of exactly "true" deletes the row; any other
     * value, null included, upserts the values built by toValues.
     */
    protected void saveGroup(Group group, SQLiteDatabase db) throws Exception {
        String[] args = { group.getId() };
        if (!TextUtils.equals(group.disabled, "true")) {
            DatabaseHelper2.upsertWhere(db, getTableName(), toValues(group), "_id=?", args);
        } else {
            db.delete(getTableName(), "_id=?", args);
        }
    }

    @Override
    public void applyStickStates() {
        // Runs on the database thread. It rebuilds stick state from the "chat_room_stick"
        // preference list, rewrites those rooms in one transaction and notifies after the commit.
        runOnDbThread(new DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                List<String> cachedList = CampusPreferences.getCachedList("chat_room_stick");
                StringBuffer sb = new StringBuffer();
                // Joins the non-empty ids with commas. Example: ["3", "", "8"] gives "3,8".
                boolean isFisrt = true;
                for (String id : cachedList) {
                    if (!TextUtils.isEmpty(id)) {
                        if (isFisrt) {
                            isFisrt = false;
                        } else {
                            sb.append(",");
                        }
                        sb.append(id);
                    }
                }
                String ids = sb.toString();
                // With no stuck ids the task changes nothing, not even the _up_time reset, and
                // sends no notification.
                if (!TextUtils.isEmpty(ids)) {
                    // The stuck rows are read before the reset below, so the values written back
                    // come from the rows as they were before _up_time was cleared.
                    List<GroupCache> roomList = queryRoomsByIds(ids);
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    try {
                        db.beginTransaction();
                        ContentValues cv = new ContentValues();
                        cv.put("_up_time", 0);
                        // Sets _up_time to 0 on every row. Rooms missing from the stick list keep
                        // 0 after the loop.
                        db.update(getTableName(), cv, null, null);
                        LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry
                                .getProcessor(LocalDatabaseProcessor.class);
                        for (GroupCache room : roomList) {
                            ContentValues values = room.toContentValues(null, null);
                            // Each stuck room is also forced visible when its values are written
                            // back.
                            values.put("_visibility", GroupCache.TRUE_FLAG);
                            db.update(getTableName(), values, "_id=?",
                                    new String[] { String.valueOf(room.getId()) });
                            // A room that fails to save into the local processor is printed and
                            // skipped. The loop continues and the transaction still commits.
                            try {
                                localDatabaseProcessor.saveItemTx(room, db);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    hasData();
                }
                return false;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        });
    }

    /**
     * ids goes straight into the IN clause rather than through bound arguments, so it must be a
     * comma-separated id list such as "3,8". The result is an empty list when nothing matches.
     */
    private List<GroupCache> queryRoomsByIds(String ids) {
        List<GroupCache> roomList = new ArrayList<GroupCache>();
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = database.query(getTableName(), null, "_id IN (" + ids + ")", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GroupCache room = new GroupCache();
                    room.loadFromCursor(cursor);
                    roomList.add(room);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return roomList;
    }

    @Override
    public void updateConversationStick(final String roomId) {
        // On the database thread, copies the room's current stick preference into the local
        // processor row for this room as _top_up: 1 when stuck, 0 otherwise. Type 9 is passed, the
        // same value updateRoomName uses.
        runOnDbThread(new DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                boolean isStick = CampusPreferences.isChatRoomStick(roomId);
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_top_up", isStick ? 1 : 0);
                LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry
                        .getProcessor(LocalDatabaseProcessor.class);
                localDatabaseProcessor.updateRow(roomId, 9, values, db);
                hasData();
                return false;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        });
    }

    /**
     * A fresh GroupCache converts the server Group into column values. The null first argument
     * matches every other toContentValues call here.
     */
    private ContentValues toValues(Group group) {
        GroupCache cache = new GroupCache();
        return cache.toContentValues(null, group);
    }

    @Override
    public GroupCache fetchRoomCache(String roomId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), null, "_id=?", new String[] { roomId }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        GroupCache group = new GroupCache();
                        group.loadFromCursor(cursor);
                        return group;
                    }
                    cursor.moveToFirst();
                    GroupCache group = new GroupCache();
                    group.loadFromCursor(cursor);
                    return group;
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public boolean hasData() {
        BaseApplication.getInstance().getContentResolver()
                .notifyChange(ExtendedContentUris.chatRoomUri, null);
        LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry
                .getProcessor(LocalDatabaseProcessor.class);
        localDatabaseProcessor.notifyDataChanged();
        return false;
    }

    @Override
    protected String getTableName() {
        // Queries here built from raw SQL strings name `_chat_room` and `_chat_room_member`
        // directly, so renaming the table means editing those strings too.
        return "_chat_room";
    }

    @Override
    protected String getUserId() {
        return LoochaSettings.getLoginUserId();
    }

    @Override
    protected Class<Group> getElementClass() {
        return Group.class;
    }

    /**
     * Loads the room through the base class and writes it back with saveGroup, so a room the
     * server marks disabled is deleted locally even though it is still returned. Exceptions are
     * printed; if loading fails, null is returned.
     */
    public Group queryRoom2(String id) {
        Group tempSpace = null;
        try {
            tempSpace = super.loadEntity(id);
            // A null load returns at once, with no save and no member notification.
            if (tempSpace == null) {
                return null;
            }
            saveGroup(tempSpace, DatabaseHelper2.getInstance().getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tempSpace != null) {
            // Members are notified only for rooms whose manager id differs from the login user's
            // id.
            if (!TextUtils.equals(tempSpace.manager.getId(), LoochaSettings.getLoginUserId())) {
                List<Long> ids = new ArrayList<Long>();
                ids.add(Long.parseLong(tempSpace.getId()));
                if(TextUtils.equals(tempSpace.manager.id, LoochaSettings.getLoginUserId())){
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(ids, null, false);
                }else{
                    // The push carries type 4, the manager's id as userId and the room id as
                    // ownerId, and is sent for this single room.
                    ChatPush push = new ChatPush();
                    push.type = 4;
                    push.userId = tempSpace.manager.id;
                    push.ownerId = Long.parseLong(tempSpace.id);
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(ids, push, false);
                }
            }
        }
        return tempSpace;
    }

    @Override
    public void updateRoomName(final String roomId, final String roomName) {
        // On the database thread, upserts a Group holding only id and name, with disabled left
        // null, so this path never deletes. It then sets _title on the room's local processor row
        // and notifies.
        runOnDbThread(new DatabaseTask() {

            @Override
            public int getPriority() {
                // This task uses priority -1, while the stick tasks in this class use 0.
                return -1;
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                Group group = new Group();
                group.id = roomId;
                group.name = roomName;
                saveGroup(group, db);
                ContentValues values = new ContentValues();
                values.put("_title", roomName);
                LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry
                        .getProcessor(LocalDatabaseProcessor.class);
                localDatabaseProcessor.updateRow(roomId, 9, values, db);

                hasData();
                return false;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        });
    }

    @Override
    public Cursor queryMembers(String roomId, String keyword) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(roomId))
            return cursor;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        List<String> args = new ArrayList<String>();
        // "1 = 1" lets each later filter start with "and".
        sb.append("select * from _chat_room_member where 1 = 1");
        sb.append(" and _owner = ? and _uid != ?");
        args.add(roomId);
        args.add(String.valueOf(LoochaSettings.getLoginUserId()));
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword matches as a substring of pinyin or nick, through bound arguments.
            // Example: "li" binds "%li%" twice.
            sb.append(" and (_pinyin like ? or _nick like ?)");
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");
        }
        cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
        return cursor;
    }

    @Override
    public ChatMemberIds fetchMemberIdsByIds(List<Long> ownerIds) {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            String temp = "";
            if (ownerIds != null && !ownerIds.isEmpty()) {
                // Ids are written into the SQL as literals. Example: [4, 9] gives " and
                // updateTime._owner in (4, 9) ".
                temp = " and updateTime._owner in (";
                for (int j = 0; j < ownerIds.size(); j++){
                    temp += ownerIds.get(j);
                    if (j != ownerIds.size() - 1)
                        temp += ", ";
                }
                temp += ") ";
            }
            // With no ids, the trailing bare "updateTime._owner" term drops only rows whose room
            // id is 0 or null.
            cursor = database.rawQuery(
                    "select updateTime.* from (select cr._id as _owner , max(_update) as _time from _chat_room as cr left join _chat_room_member as crm on crm._owner=cr._id  group by cr._id) as updateTime left join _chat_room as cr where cr._id=updateTime._owner and updateTime._owner "
                            + temp,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ChatMemberIds ids = new ChatMemberIds();
                    cursor.moveToFirst();
                    do {
                        String ownerId = cursor.getString(cursor.getColumnIndex("_owner"));
                        Long time = cursor.getLong(cursor.getColumnIndex("_time"));
                        if (time == null) {
                            time = 0l;
                        }
                        ChatMemberId id = new ChatMemberId();
                        // The room id is parsed as an int, so an id beyond int range throws. The
                        // exception is printed and null is returned.
                        id.ownerId = Integer.parseInt(ownerId);
                        id.time = time;
                        ids.getList().add(id);
                    } while (cursor.moveToNext());
                    return ids;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public int enterRoomByQrCode(final String roomId, String code) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("qrcode", code);
        ServerResponse result = this.requestServer(requestParamsMap,
                CampusApiPaths.tempQrcodeEnter, (Object) null, (List) null, ServerResponse.class);
        if (result != null) {
            List<Long> result1 = new ArrayList<Long>(1);
            ChatPush push = new ChatPush();
            push.ownerId = Long.parseLong(roomId);
            push.type = 2;
            result1.add(push.ownerId);
            syncRooms(result1, push);
            return Integer.parseInt(result.getStatus());
        } else {
            return -1;
        }
    }

    @Override
    public Cursor queryAll() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            cursor = database.rawQuery(" SELECT COUNT(message2._id) AS _unread,  room2.*   FROM (SELECT message._time AS _message_time, message._conversation_text, message._text_message, message._uid, message._name AS _pub_name, message._nick AS _pub_nick, room.*         FROM _chat_room AS room         LEFT JOIN (SELECT msg._id, msg._owner_id, msg._time, msg._conversation_text, msg._text_message, meb._uid, meb._name, meb._nick                    FROM _chat_room_message msg                     LEFT JOIN (SELECT _uid, _owner, _name, _nick FROM _chat_room_member) meb                    ON msg._publisher_id=meb._uid AND msg._owner_id=meb._owner ) AS message         ON room._id=message._owner_id         WHERE room._visibility=1 OR room._publisher_id=?         GROUP BY room._id) AS room2    LEFT JOIN _chat_room_message AS message2   ON room2._id=message2._owner_id AND message2._unread=1   GROUP BY room2._id    ORDER BY room2._up_time DESC, room2._message_time DESC, room2._update_time DESC ",
                    new String[] { LoochaSettings.getLoginUserId() });
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public void saveChatRoom(SQLiteDatabase db, String roomId, String atFlag) {
        ContentValues values = new ContentValues();
        if (atFlag != null)
            values.put("_at_flag", atFlag);
        values.put("_visibility", GroupCache.TRUE_FLAG);
        db.update(getTableName(), values, "_id=?", new String[] { roomId });
    }

    @Override
    public void updateRoom(GroupCache roomCache) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = roomCache.toContentValues(null, null);
        db.update(getTableName(), values, "_id=?", new String[] { String.valueOf(roomCache.getId()) });
    }

    @Override
    public Cursor queryRoom(String roomId) {
        StringBuffer sb = new StringBuffer();
        sb.append("select * from " + getTableName() + " where _id=?");
        String sql = sb.toString();
        String[] selectionArgs = new String[] { roomId };
        Cursor cursor = DatabaseHelper2.getInstance().queryRawWithArgs(sql,
                selectionArgs);
        return cursor;
    }

    @Override
    public ChatRoomInfo fetchRoomInfo(String roomId) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("user_id", LoochaSettings.getLoginUserId());
        requestParamsMap.put("qrcode", roomId);
        ServerResponseChatRoom info = requestWithParams(requestParamsMap,
                CampusApiPaths.tempQrcodeInfo, null, ServerResponseChatRoom.class);
        if (info != null && TextUtils.equals(info.getStatus(), String.valueOf("0"))) {
            return info.chatRoomInfo;
        }
        return null;
    }

    @Override
    public boolean hasRoom(String roomId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + getTableName() + " where _id=?",
                    new String[] { roomId });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public String fetchRoomName(String roomId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), null, "_id=? ", new String[] { roomId }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
                        return name;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public String fetchRoomOwner(String roomId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), null, "_id=? ", new String[] { roomId }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
                        return id;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean isInChatRoom(long roomId) {
        String sql = "select * from " + getTableName() + " where _id=?";
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { String.valueOf(roomId) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public String fetchRoomType(String roomId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), null, "_id=? ", new String[] { roomId }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        String type = cursor.getString(cursor.getColumnIndex("_name"));
                        return type;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Integer fetchVersion() {
        Integer version = 0;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select * from _chat_room where _visibility=1 or _publisher_id=?",
                    new String[] { LoochaSettings.getLoginUserId() });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    version = 1;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }

}
