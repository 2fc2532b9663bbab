package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.ChatRoomMessageQueue;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessages;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.upload.ChatRoomMessageHandler;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.RoundRobinUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ChatRoomMessageProcessor extends EntityProcessor2<ChatRoomMessage> implements ChatRoomMessageDao {

    @Override
    protected void saveEntity(ChatRoomMessage entity, SQLiteDatabase db) throws Exception {
        saveMessage(entity, db);
    }

    @Override
    public void add2(ChatRoomMessage object) {
        notifyNewMessage(object);
    }

    @Override
    public Object load(String json) {
        return parseAndCacheMessage(json);
    }

    @Override
    public ChatRoomMessage loadEntity(String json) {
        return parseAndCacheMessage(json);
    }

    @Override
    public void syncMessages() {
        // The sync runs asynchronously on the executor.
        LoochaExecutor.getInstance().execute(new ChatRoomMessageSyncTask());
    }

    public ChatRoomMessages fetchMessages(String after, int limit) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> body = new ArrayList<FormField>();
        StringFormField cursor = new StringFormField();
        cursor.setName("after");
        cursor.setBody(after);
        body.add(cursor);
        StringFormField start = new StringFormField();
        start.setName("limit");
        start.setBody(String.valueOf(limit));
        body.add(start);
        ServerResponseCampusGroup response = requestWithParams(params,
                CampusApiPaths.tempSpaces, body, ServerResponseCampusGroup.class);
        // Messages are returned only when the status is exactly "0". Any other status, or a
        // missing response, yields null.
        if (response != null && TextUtils.equals(response.getStatus(), "0")) {
            return response.chatRoomMessages;
        }
        return null;
    }

    public ChatRoomMessage parseAndCacheMessage(String json) {
        ChatRoomMessage message = null;
        try {
            message = parseMessage(json);
            if (message != null) {
                // Only successfully parsed messages are queued. Parse failures return null without
                // enqueuing.
                ChatRoomMessageQueue.getInstance().enqueue(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private ChatRoomMessage parseMessage(String json) {
        ChatRoomMessage msg;
        try {
            msg = JsonSerializer.fromJsonSafe(json, ChatRoomMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }

    @Override
    public void receiveMessage(ChatRoomMessage message) {
        if (message != null) {
            AppLogger.debug("BaseProcessor", new Object[]{"pendingHandlerChatRoomMessage crm"});
            // 处理自己发送的消息。触发重发机制。
            if (String.valueOf(message.userId).equals(LoochaSettings.getLoginUserId())) {
                final String jobId = MessageUploadCacheManager.getInstance()
                        .findMatchingJobId(message);
                if (jobId != null) {
                    // The status is set to 0 (sent) before the pending job's local row is
                    // rewritten with the server copy.
                    message.status = 0;
                    RoundRobinUtils.schedule(new ChatRoomMessageHandler.LocalMessageTask(
                            message, ValueParser.parseLong(jobId)));
                    // Returning here skips caching and unread marking, so a resent own message is
                    // never counted as unread.
                    return;
                }
            }

            // 聊天室消息延迟解析
            ChatRoomMessageCache roomMessage = new ChatRoomMessageCache();
            roomMessage.loadFrom(message);
            // Every message that reaches this point is marked unread. saveMessage later overrides
            // this to "0" for the user's own messages.
            roomMessage.setUnread(1);
            // The entity is queued for saving before the deferred task runs. PendingSaveTask only
            // touches the notice flag and sync time, not the row itself.
            super.add2(message);
            RoundRobinUtils.schedule(new PendingSaveTask(roomMessage));
        } else {
            AppLogger.debug("BaseProcessor",
                    new Object[]{"pendingHandlerChatRoomMessage null"});
        }
    }

    public static class PendingSaveTask extends DatabaseTask {

        private ChatRoomMessageCache pendingEntity;

        public PendingSaveTask(ChatRoomMessageCache pendingEntity) {
            this.pendingEntity = pendingEntity;
        }

        @Override
        public int getPriority() {
            // Priority -1 orders this task relative to other database tasks. MarkRoomReadTask uses
            // -3.
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            String sGroupID = String.valueOf(pendingEntity.getOwnerId());
            ChatRoomDao chatRoomDao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
            GroupCache cache = chatRoomDao.fetchRoomCache(sGroupID);
            // A null cache means the room is not known locally, for example after leaving a group.
            // Then neither the notice type is enabled nor the sync time advanced.
            if (cache != null) {
                // 在这里根据群ID判断被破群已后依然能收到消息的问题
                MessageNoticeManager.getInstance().enableType(13);
                // The sync cursor is only advanced outside a full sync. This prevents a live
                // message's time from skipping messages the sync loader has not fetched yet.
                if (!LoochaSettings.getInSync()) {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    String tableName = "_sync_chat_room_message_" + LoochaSettings.getLoginUserId();
                    // The message time becomes the "after" cursor for the next fetchMessages call
                    // on this user's sync table.
                    SyncTimesManager.getInstance().writeBatch(db, tableName, String.valueOf(pendingEntity.getTime()), "");
                }
            }
            return false;
        }

        @Override
        public String getOwnerId() {
            return LoochaSettings.getLoginUserId();
        }
    }

    public void notifyNewMessage(ChatRoomMessage message) {
        if (!message.isSendMsg()) {
            NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_3);
        }
    }

    protected void saveMessage(ChatRoomMessage message, SQLiteDatabase db) throws Exception {
        ChatRoomMessageCache record = new ChatRoomMessageCache();
        ContentValues values = record.toContentValues(new ContentValues(), message);
        //收到自己发送消息的时候，未读数为0
        if (String.valueOf(message.userId).equals(LoochaSettings.getLoginUserId())) {
            // Forced after toContentValues so it overrides whatever unread value the record
            // carried.
            values.put("_unread", "0");
        }

        DatabaseHelper2.upsert(db, getTableName(), values);
        AppLogger.debug("ProcessroChatRoomMessage--onSaveOrUpdateToDatabase", new Object[]{"id: ", message.getId(), " , count: ", 1});


        /*
         * save the room
         */
        String at_flag = null;
        String contents = record.getContents().textMessage;
        String loginId = LoochaSettings.getLoginUserId();
        boolean isSendByCurrentUser = record.getUserInfo().publisherId.equals(loginId);
        // The member lookup only runs when the text contains "@" and the message came from someone
        // else. It avoids a database read for most messages.
        if (!isSendByCurrentUser && contents != null && contents.contains("@")) {
            CacheChatRoomMember cacheChatRoomMember = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).getMember(message.ownerId, ValueParser.parseLong(loginId));
            // Either the nick or the name can trigger the mention, and empty values are skipped so
            // that a bare "@" does not match.
            if ((!TextUtils.isEmpty(cacheChatRoomMember.nick) && contents.contains("@" + cacheChatRoomMember.nick))
                    ||(!TextUtils.isEmpty(cacheChatRoomMember.name) && contents.contains("@" + cacheChatRoomMember.name))) {
                // at_flag stays null when there is no mention. Then saveChatRoom and
                // updateConversation leave any existing flag as it is rather than clearing it.
                at_flag = String.valueOf(1);
            }
        }
        ChatRoomDao chatRoomDao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
        // The room row must be saved before updateConversation, which reads the room cache for its
        // title and avatar.
        chatRoomDao.saveChatRoom(db, String.valueOf(message.ownerId), at_flag);

        /*
         * update the conversation or insert into conversation
         */

        updateConversation(db, record, at_flag);

        ChatRoomMemberDao chatRoomMemberDao = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class);
        chatRoomMemberDao.saveMember(record);

        /*
         * remind users
         */

        if (!isSendByCurrentUser) {
            NotifyManager.getInstance().postNotification(record);
        }

    }

        /**
         * This always returns false. It is called for its side effects: notifying both chat-room
         * URIs so observers reload.
         */
        @Override
        public boolean hasData() {
            BaseApplication.getInstance().getContentResolver()
                    .notifyChange(ProviderUris.chatroomMessageUri, null);
            BaseApplication.getInstance().getContentResolver()
                    .notifyChange(ProviderUris.URI_CHATROOM, null);
            ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).isOpen();
            return false;
        }

        @Override
        protected String getTableName() {
            return "_chat_room_message";
            }

    @Override
    protected String getUserId() {
        return LoochaSettings.getLoginUserId();
    }

    private int getUnreadCount() {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(),
                    new String[]{"SUM(_unread)"}, null, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void markRoomRead(String roomId) {
        class MarkRoomReadTask extends DatabaseTask {

            public MarkRoomReadTask() {
                setPriority(-3);
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues unreadValues = new ContentValues();
                unreadValues.put("_unread", 0);
                String[] args = new String[]{roomId};
                // All messages of the room are zeroed before the room flag is reset, so the
                // getUnreadCount check below sees the new totals.
                db.update(getTableName(), unreadValues, "_owner_id=?", args);
                ChatRoomDao dao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
                dao.saveChatRoom(db, roomId, String.valueOf(0));
                ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).markUnread(roomId, 9, db);
                // Notice type 13 is disabled only when no room has unread messages left.
                // PendingSaveTask enables it again.
                if(getUnreadCount() <= 0) {
                    MessageNoticeManager.getInstance().disableTypes(new int[]{13});
                }
                hasData();

                return false;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        }
        runOnDbThread(new MarkRoomReadTask());

    }

    @Override
    public long newLocalMessageId() {
        // The value is never positive, and it is retried recursively until no row in this table
        // already has that _id.
        long idNotFound = -Math.abs(new Random().nextLong());
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=?",
                    new String[]{String.valueOf(idNotFound)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return newLocalMessageId();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return idNotFound;
    }

    @Override
    public void addNoticeMessage(final String ownerId, final String text, final long time) {
        runOnDbThread(new DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                // The id comes from newLocalMessageId, so the inserted marker row gets a negative
                // _id that is not already in use.
                long id = newLocalMessageId();
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("_owner_id", ownerId);
                values.put("_time", time);
                values.put("_unread", 0);
                values.put("_text_message", text);
                // -10 tags this row as a local status entry rather than a server message, and
                // queryMessages filters this type out of search results.
                values.put("_extra_mcontent_type", -10);
                // This is a plain insert, not an upsert. It relies on the random negative id not
                // colliding, which newLocalMessageId checked just before.
                db.insert(getTableName(), null, values);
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
    public ChatRoomMessage sendMessage(ChatRoomMessage message) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("group_id", String.valueOf(message.ownerId));

        ServerResponseCampusGroup responseWrapper = requestServer(params, CampusApiPaths.tempSpaceGroup, message, null, ServerResponseCampusGroup.class);
        return responseWrapper != null ? responseWrapper.chatRoomMessage : null;
    }

    @Override
    public void clearRoomMessages(final String roomId, final boolean removeConversation) {
        runOnDbThread(new DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                // Conversation cleanup and observer notification only happen when at least one
                // message row was deleted.
                if (db.delete(getTableName(), "_owner_id=?", new String[]{roomId}) > 0) {
                    if (removeConversation) {
                        // The conversation row is removed only when asked. Otherwise only the
                        // stored messages are cleared.
                        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).deleteRow(roomId, 9, db);
                    }
                    hasData();
                }
                return false;
            }

        });
    }

    private void updateConversation(SQLiteDatabase db, ChatRoomMessageCache message, String at_flag) {

        String groupId = String.valueOf(message.getOwnerId());
        ChatRoomDao dao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
        GroupCache cache = dao.fetchRoomCache(groupId);
        // notifyTitle is set on the record here, and postMessageNotification in saveMessage uses
        // the same record afterwards.
        message.notifyTitle = cache.getDisplayName();

        boolean direction = LoochaSettings.getLoginUserId().equals(message.getUserInfo().publisherId);
        ContentValues values = new ContentValues();
        values.put("_title", cache.getDisplayName());
        values.put("_avatar", cache.avatar);
        // The direction is stored as the string "true" or "false", true when the login user sent
        // the message.
        values.put("_direction", String.valueOf(direction));
        values.put("_top_up", cache.getUpTime());
        values.put("_time", message.getTime());
        if (at_flag != null)
            values.put("_at_flag", at_flag);

        // Type 9 identifies chat-room rows in the conversation list, and markRoomRead and
        // clearRoomMessages use the same type.
        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).updateRow(groupId, 9, values, db);

    }

    @Override
    public void deleteMessage(final String msgId) {
        runOnDbThread(new DatabaseTask() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                db.delete(getTableName(), "_id=?", new String[]{msgId});
                hasData();
                return false;
            }
        });
    }

    protected Class<ChatRoomMessage> getElementClass() {
        return ChatRoomMessage.class;
    }

    @Override
    public Cursor queryMessages(String groupId, String key) {
        Cursor cursor = null;
        // An empty key returns null instead of a cursor, so callers must handle null.
        if (!TextUtils.isEmpty(key)) {
            // The key is escaped for LIKE with '/' as the escape character, matching the escape
            // clause below. For example, "50%" becomes "%50/%%".
            key = "%" + StringUtils.escapeSqlLike(key) + "%";
            String[] whereArgs = new String[]{groupId, String.valueOf(-10), key, key, key};
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            final String where = "_owner_id = ? and _extra_mcontent_type <> ? and ("
                    + "_text_message like ? escape '/' or "
                    + "_nick_name like ? escape '/' or "
                    + "_publisher_name like ? escape '/') ";

            cursor = db.query(getTableName(), null, where, whereArgs, null, null, "_time ASC ");
        }
        return cursor;
    }

    private static class ChatRoomMessageSyncTask extends SingleRoundRobinLoader {

        @Override
        public String getCacheKey() {
            return "_sync_chat_room_message_" + LoochaSettings.getLoginUserId();
        }

        @Override
        public QueryCollection queryFromCloud(
                String fromId, String textKey, int offset)
                throws Exception {
            return fetchPage(fromId, textKey, offset);
        }

        public ChatRoomMessages fetchPage(String fromId, String textKey, int offset)
                throws Exception {
            // When the cursor still equals the loader's default, nothing is fetched and null is
            // returned.
            if (!TextUtils.equals(fromId, defaultCursor())) {
                return ((ChatRoomMessageProcessor) ProcessorRegistry.getProcessor(ChatRoomMessageDao.class))
                        .fetchMessages(fromId, offset);
            }
            return null;
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List items)
                throws Exception {
            ((ChatRoomMessageProcessor) ProcessorRegistry.getProcessor(ChatRoomMessageDao.class)).saveList(items, db);
        }

        @Override
        public void onRowsSaved(int size) {
            // The in-sync flag is cleared once rows are written, so PendingSaveTask may advance
            // the sync time again.
            LoochaSettings.setInSync(false);
            super.onRowsSaved(size);
        }

        @Override
        public void notifyChanged() throws Exception {
            ((ChatRoomMessageProcessor) ProcessorRegistry.getProcessor(ChatRoomMessageDao.class)).hasData();
            ((ChatRoomMessageProcessor) ProcessorRegistry.getProcessor(ChatRoomMessageDao.class)).notifyNewMessage(null);
        }

        @Override
        public boolean isRunnable() {
            return true;
        }

        @Override
        public String getExtraKey() {
            return LoochaSettings.getLoginUserId();
        }
    }
}
