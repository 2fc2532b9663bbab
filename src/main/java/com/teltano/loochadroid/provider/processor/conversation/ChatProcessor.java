/*
 * Keeps the local _gp_chat table in step with the server's chat list for two identities: the
 * visitor anonymous id and the logged-in user id. Writes are wrapped in DatabaseTask objects with
 * a priority and queued on the database thread. Most of them end by calling hasData, which
 * notifies both chat content URIs. onRefresh runs one ChatSyncTask per available identity; each
 * task pages through the chat query endpoint via requestChats and stores pages through saveList.
 * mergeChats and updateChat reconcile local rows with server results and also update related rows
 * through LocalDatabaseProcessor. The two sync task fields are shared state, reused across
 * refreshes until clear2 drops them.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.GpChats;
import com.teltano.loochadroid.model.server.GpResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatProcessor extends EntityProcessor2<GpChat> implements GpChatProcessor<GpChat> {

    private static final String TAG = ChatProcessor.class.getSimpleName();
    /**
     * Both are created lazily by onRefresh and reused on later refreshes. userSyncTask is built
     * with the visitor anonymous id and visitorSyncTask with the login user id. clear2 resets
     * both, so the next refresh builds them again from the ids current at that moment.
     */
    private ChatSyncTask userSyncTask, visitorSyncTask;

    public void notifyNewChat(GpChat chat) {
        // The notification is dispatched when called with null, as the sync path does, or when the
        // chat's direction is the string "false". Any other direction, including null on a
        // non-null chat, posts nothing.
        if(chat==null || (chat!=null && TextUtils.equals(chat.direction,String.valueOf(false)))) {
            NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_4);
        }
    }

    @Override
    protected String getTableName() {
        return "_gp_chat";
    }

    @Override
    protected void saveEntity(GpChat chat, SQLiteDatabase db) throws Exception {
        // The cache converts the chat into row values. isSent and unreadCount below are then read
        // from the cache after conversion, not from the chat itself.
        GpChatCache cache=new GpChatCache();
        ContentValues values = cache.toContentValues(new ContentValues(),chat);
        DatabaseHelper2.upsert(db, getTableName(), values);
        // Only a chat that is not sent and has an unread count of exactly 1 enables notice type 14
        // and posts a notification. For example, a count of 0 or 2 skips both.
        if(!cache.isSent && cache.unreadCount == 1){
            MessageNoticeManager.getInstance().enableType(14);
            NotifyManager.getInstance().postNotification(cache);
        }
    }

    @Override
	public boolean hasData() {
        // Both the general chat URI and the login chat URI are notified, so observers of either
        // reload.
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_GPCHAT, null);
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_GPCHAT_LOGIN, null);
        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).isOpen();
        // Always reports true, whatever the table holds.
        return true;
    }

    @Override
    public void addAt(final GpChat chat, int priority) {
        // The database is resolved from chat.userId inside the task, so each chat is written to
        // its owner's database on the database thread.
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getDatabase(chat.userId).getWritableDatabase();
                // A chat whose getDisabled() is exactly the string "true" is removed instead of
                // upserted. Any other value, including null, saves it.
                if("true".equals(chat.getDisabled())){
                    deleteEntity(chat, db);
                }else{
                    saveEntity(chat, db);
                }
                hasData();
                notifyNewChat(chat);
                return false;
            }
        };
        task.setPriority(priority);
        runOnDbThread(task);
    }

    @Override
    public GpChat createChat(boolean visitor, GpChat chat, String userId) throws ServerResponseException, ResponseCodeException, ConnectException {
        HashMap<String, String> headerParams = new HashMap<>();
        // The caller's identity is the visitor anonymous id or the login user id, depending on
        // visitor. The same flag is also sent as the string "true" or "false".
        headerParams.put("user_id", visitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        headerParams.put("other_id",userId);
        headerParams.put("is_visitor_anony_user",String.valueOf(visitor));
        // The chat is sent as the request body. A missing response or a response without a chat
        // yields null instead of an exception.
        GpResponse response = requestServer(headerParams, ApiEndpoint.GossipChatCreate, chat, null, GpResponse.class);
        if(response!=null && response.chat!=null){
            return response.chat;
        }
        return null;
    }

    @Override
    protected void onRefresh() {
        // Each task is built at most once per field. If its id is not available (no visitor id, or
        // not logged in), the field stays null and that sync is skipped for this round.
        if (userSyncTask == null
                && LoochaSettings.getVisitorAnonymousId() != null) {
            userSyncTask = new ChatSyncTask(LoochaSettings.getVisitorAnonymousId());
        }
        if (userSyncTask != null) {
            LoochaExecutor.getInstance().execute(userSyncTask);
        }

        if (visitorSyncTask == null
                && LoochaSettings.isLoggedIn()) {
            visitorSyncTask = new ChatSyncTask(LoochaSettings.getLoginUserId());
        }
        if (visitorSyncTask != null) {
            LoochaExecutor.getInstance().execute(visitorSyncTask);
        }
    }

    @Override
    public void clear2() {
        userSyncTask = null;
        visitorSyncTask = null;
    }

    private GpChats requestChats(String userId,String after, String before, int limit) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Visitor mode is inferred by comparing userId with the visitor anonymous id, so
        // ChatSyncTask needs to carry only the id.
        boolean visitor = TextUtils.equals(userId,LoochaSettings.getVisitorAnonymousId());
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("user_id", userId);
        headerParams.put("is_visitor_anony_user",String.valueOf(visitor));
        List<FormField> formField = new ArrayList<>();
        // A limit of -1 means no limit field is sent, and null or empty cursors are left out too.
        // A call with (null, null, -1) therefore sends no form fields at all.
        if (limit != -1) {
            FormField field = new StringFormField();
            field.setName("limit");
            field.setBody(String.valueOf(limit));
            formField.add(field);
        }
        if (!TextUtils.isEmpty(before)) {
            FormField field = new StringFormField();
            field.setName("before");
            field.setBody(before);
            formField.add(field);
        }
        if (!TextUtils.isEmpty(after)) {
            FormField field = new StringFormField();
            field.setName("after");
            field.setBody(after);
            formField.add(field);
        }
        GpResponse response = requestWithParams(headerParams, ApiEndpoint.GossipChatQuery, formField, GpResponse.class);
        // A page with a null or empty list is marked with setAll("true"). For example, a reply
        // with zero chats comes back flagged as complete.
        if(response.chats.getList() == null || response.chats.getList().isEmpty()){
            response.chats.setAll("true");
        }
        return response.chats;
    }

    @Override
    public void saveChat(GpChatCache cache) {
        // Only the chat id and owner are copied from the cache. That is all deleteAsync uses, and
        // it queues removal of the row at priority -3.
        GpChat chat=new GpChat();
        chat.setId(cache.chatId);
        chat.userId = cache.userId;
        deleteAsync(chat, -3);
    }

    @Override
    public void deleteAsync(final GpChat chat, int priority) {
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getDatabase(chat.userId).getWritableDatabase();
                deleteEntity(chat, db);
                hasData();
                return false;
            }
        };
        task.setPriority(priority);
        runOnDbThread(task);
    }

    @Override
    public void removeChat(String  messageId) {
        // Runs synchronously on the caller's thread against DatabaseHelper2.getInstance(), not a
        // per-user database.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // An empty or null id deletes nothing and leaves notice type 14 as it was. Otherwise every
        // row with that _mid is removed and type 14 is disabled.
        if(!TextUtils.isEmpty(messageId)){
            db.delete(getTableName(), "_mid=? ",new String[]{messageId});
            MessageNoticeManager.getInstance().disableTypes(new int[]{14});
        }
    }

    @Override
    public void joinChat(String userId, String otherId, String lastTimeUsedId) throws ServerResponseException, ResponseCodeException, ConnectException {
        // lastTimeUsedId is sent as the "before" form field to the update endpoint. The response
        // is discarded, so failure shows only as a thrown exception.
        HashMap<String, String> headerParams = new HashMap<String, String>();
        boolean visitor = TextUtils.equals(userId,LoochaSettings.getVisitorAnonymousId());
        headerParams.put("user_id", userId);
        headerParams.put("otherId", otherId);
        headerParams.put("is_visitor_anony_user",String.valueOf(visitor));
        List<FormField> formField = new ArrayList<>();
        FormField field = new StringFormField();
        field.setName("before");
        field.setBody(lastTimeUsedId);
        formField.add(field);
        requestServer(headerParams,ApiEndpoint.GossipChatUpdate, formField, GpResponse.class);
    }

    /***
     * Marks the message as read locally and reports it to the server when a row changed.
     */
    @Override
    public void updateChat(final String userId,final String messageId, final String otherId) {
        // The task is submitted to LoochaExecutor rather than through runOnDbThread, so it runs on
        // that executor's threads at priority -3.
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getDatabase(userId).getWritableDatabase();
                // Only rows that are still unread are touched. A repeat call for an already read
                // message therefore returns 0, and the notify and server report below are skipped.
                int markedRow = markReadByMessageId(db,messageId);
                // Rechecks after marking, so notice type 14 is turned off once no unread chat row
                // remains.
                refreshUnreadState(db);
                ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).markUnread(messageId, 10, db);
                if(markedRow>0){
                    hasData();
                    // This network call runs inside the task after the local update. An exception
                    // from it leaves execute with the local read state already written.
                    joinChat(userId,messageId, otherId);
                }
                return false;
            }
        };
        task.setPriority(-3);
        LoochaExecutor.getInstance().submit(task);
    }

    private void refreshUnreadState(SQLiteDatabase db){
        // Does nothing while type 14 is already disabled.
        if(MessageNoticeManager.getInstance().isTypeEnabled(14)){
            boolean empty = true;
            Cursor cursor = null;
            try {
                // Counts rows whose _unread is 1. A count of 0, or a cursor with no first row,
                // leaves empty as true.
                cursor = db.query(getTableName(),new String[]{"COUNT(_id)"},"_unread=? ",new String[]{String.valueOf(1)}, null, null, null);
                if(cursor!=null && cursor.moveToFirst()){
                    empty = cursor.getInt(0) > 0 ? false : true;
                }
            }catch (Throwable e){
                // On any failure, empty is forced to true and the error is rethrown. The finally
                // block therefore still disables type 14 before the exception propagates.
                empty = true;
                throw e;
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(empty){
                    MessageNoticeManager.getInstance().disableTypes(new int[]{14});
                }
            }
        }
    }

    private int markReadByMessageId(SQLiteDatabase db, String messageId) {
        ContentValues values = new ContentValues();
        values.put("_unread", String.valueOf(0));
        // Matches only rows with this _mid whose _unread is 1, and returns how many changed. For
        // example, a message already marked read gives 0.
        return db.update(getTableName(), values, "_mid=? AND _unread=? ", new String[]{messageId,String.valueOf(1)});
    }

    @Override
    public void mergeChats(final GpChat chatReceived, final GpChat chatExisting) {
        // getUserId ties the task to the existing chat's owner, and execute reuses it to pick that
        // owner's database.
        TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {

            @Override
            public String getUserId() {
                return chatExisting.userId;
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    // All writes below share one transaction. markTransactionSuccessful is reached
                    // only if every step before it succeeds, and finishTransaction in finally
                    // closes the transaction on both paths.
                    db = DatabaseHelper2.getDatabase(getUserId()).openTransaction();
                    // Keep the local id before it may be overwritten. Every statement below
                    // addresses the row by this original id.
                    String originalId = chatExisting.getId();
                    // A server reply sets status 0 and adopts the server's id, time and attach. A
                    // null reply sets status 1 and keeps the local id.
                    if (chatReceived != null) {
                        chatExisting.status = 0;
                        chatExisting.setId(chatReceived.getId());
                        chatExisting.time = chatReceived.time;
                        chatExisting.attach = chatReceived.attach;
                    } else {
                        chatExisting.status = 1;
                    }
                    // If a row with the server id already exists, the local row is deleted so one
                    // chat is not stored twice. Otherwise the local row is rewritten in place,
                    // including its new id.
                    if (chatReceived != null && existsInDb(db, chatReceived.getId())) {
                        db.delete(getTableName(), "_id=?", new String[]{originalId});
                    } else {
                        GpChatCache cache=new GpChatCache();
                        ContentValues values = cache.toContentValues(new ContentValues(), chatExisting);
                        db.update(getTableName(), values, "_id=?", new String[]{originalId});
                    }
                    // Passes the result on to related rows keyed by the original id, with otherId
                    // as the user. After a null reply, the new id equals the original id.
                    updateChatStatus(db, chatExisting.otherId, originalId, chatExisting.getId(),chatExisting.status);
                    DatabaseHelper2.getDatabase(getUserId()).markTransactionSuccessful(db);
                    hasData();
                } catch (Exception e) {
                    // Errors are only printed. The task still returns normally, and the caller
                    // gets no error.
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        DatabaseHelper2.getDatabase(getUserId()).finishTransaction(db);
                    }
                }
                return false;
            }
        };
        task.setPriority(-3);
        runOnDbThread(task);
    }

    private void updateChatStatus(SQLiteDatabase db, String userId, String originalId, String newId, int chatStatus) {
        ContentValues values = new ContentValues();
        // _original_id is written only when the new id is non-empty. An empty or null id leaves
        // that column unchanged and updates only _status.
        if(!TextUtils.isEmpty(newId)){
            values.put("_original_id", newId);
        }
        values.put("_status", chatStatus);
        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).updateWhere(userId , 10, originalId, values, db);
    }



    /**
     * A static class, so it holds no reference to a processor instance. It reaches the processor
     * through ProcessorRegistry and carries only the identity it syncs.
     */
    private static class ChatSyncTask extends SingleRoundRobinLoader {
        String userId;

        public ChatSyncTask(String userId) {
            this.userId = userId;
        }

        @Override
        public String getCacheKey() {
            // Both instances return the same key. Only getDefaultTag differs between them, by
            // userId.
            return "_gossip_chat";
        }

        @Override
        public QueryCollection queryFromCloud(String afterCursor, String beforeCursor, int limit) throws Exception {
            return fetchChats(afterCursor, beforeCursor, limit);
        }

        public GpChats fetchChats(String afterCursor, String beforeCursor, int limit) throws Exception {
            // Casts the processor registered for GpChatProcessor to ChatProcessor to reach the
            // private requestChats. The registry must therefore hold this class for that
            // interface, or the cast throws.
            return ((ChatProcessor) ProcessorRegistry.getProcessor(GpChatProcessor.class)).requestChats(userId,afterCursor, beforeCursor, limit);
        }

        @Override
        public void writeToDatabase(SQLiteDatabase db, List list) throws Exception {
            ((ChatProcessor) ProcessorRegistry.getProcessor(GpChatProcessor.class)).saveList(list, db);
        }

        @Override
        public void notifyChanged() throws Exception {
            // After hasData, notifyNewChat is passed null, which makes it dispatch its
            // notification unconditionally.
            ProcessorRegistry.getProcessor(GpChatProcessor.class).hasData();
            ((ChatProcessor) ProcessorRegistry.getProcessor(GpChatProcessor.class)).notifyNewChat(null);
        }

        @Override
        protected TaskExecutor.DatabaseTask createSaveTask(
                QueryCollection collection, List list, String before, String after, boolean mergeListLeftAndRight) {
            // The collection is cast to GpChats, which is what requestChats returns.
            // createChatOperation drops the current request id and passes only the last one on.
            return createChatOperation((GpChats) collection, list, before, after, mergeListLeftAndRight);
        }

        protected TaskExecutor.DatabaseTask createChatOperation(GpChats gpbase, List<GpChat> list, String lastRequestId,
                                                                String currentRequestId, boolean mergeListLeftAndRight) {
            return new ChatSyncOperation(gpbase, list, lastRequestId, mergeListLeftAndRight);
        }

        @Override
        protected String getDefaultTag() {
            return userId;
        }

        /**
         * Overrides getUserId so the save task writes to the database of the sync task's own
         * identity.
         */
        class ChatSyncOperation extends ExecuteSingleRoundRobinTask {

            public ChatSyncOperation(GpChats chats, List<GpChat> list,
                                     String lastRequestId, boolean mergeListLeftAndRight) {
                super(chats, list, lastRequestId, mergeListLeftAndRight);
            }

            @Override
            public String getUserId() {
                return ChatSyncTask.this.userId;
            }
        }
    }
}
