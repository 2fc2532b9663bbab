/*
 * Stores, syncs and reports personal messages for the logged-in user: incoming messages are
 * upserted into the _personal_messages table and may raise a notice and a notification, while sent
 * messages begin as locally cached rows that are later rewritten with server ids and statuses.
 * Server calls build a user_id URL map plus optional form fields, then either return the parsed
 * records or throw ConnectException for a negative HTTP code, ResponseCodeException for any other
 * non-200 code and ServerResponseException for a non-zero status. Database writes made off the
 * caller's thread are wrapped as DatabaseTask instances with priority -3 and handed to
 * runOnDbThread. A lazily created round-robin loader pages the full message list from the server
 * into the table, and most write paths end with hasData, which fires content change notifications
 * for the message and friend-recommend URIs.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PMessages;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StorageTarget;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalMessageProcessor extends EntityProcessor2<PersonalMessage> implements com.teltano.loochadroid.provider.processor.PersonalMessageProcessor<PersonalMessage> {

    /**
     * Routes through saveMessage, so a message that matches a pending upload job overwrites that
     * job's cached row instead of becoming a second row.
     */
    @Override
    public void add2(PersonalMessage entity) {
        saveMessage(entity);
    }

    /**
     * Writes one message on the given database through storeMessage, so every entity saved this
     * way also refreshes the last-message time and may post a notification.
     */
    @Override
    protected void saveEntity(PersonalMessage entity, SQLiteDatabase df) throws Exception {
        storeMessage(entity, df);
    }

    /**
     * The argument is cast to PersonalMessage. A null argument reaches the branch in
     * notifyMessageReceived that dispatches both notification ids, and any other type throws
     * ClassCastException.
     */
    @Override
    public void process(Object data) {
        notifyMessageReceived((PersonalMessage)data);
    }

    /**
     * Both lookups by key go through findMessage, so a feedback report can be triggered by either
     * one.
     */
    @Override
    public Object load(String key) {
        return findMessage(key);
    }
    @Override
    public PersonalMessage loadEntity(String pmID) {
        return findMessage(pmID);
    }

    /**
     * Loads through the base class and returns the result unchanged, which is null when nothing is
     * found. A message whose feedback flag parses as true also starts a background feedback
     * report, but only while personal notifications are switched off in settings.
     */
    public PersonalMessage findMessage(String key){
        PersonalMessage pm = super.loadEntity(key);
        if(pm != null){
            if(ValueParser.parseBoolean(pm.feedback)){
                if(!LoochaSettings.shouldShowPersonalNotify()){
                    reportFeedback(pm.message);
                }
            }
        }
        return pm;
    }

    @Override
    protected Class<PersonalMessage> getElementClass() {
        return PersonalMessage.class;
    }

    /**
     * An empty or null job id means no pending local copy exists, so the message is added
     * normally. Otherwise the row keyed by that job id is overwritten asynchronously with the
     * server's version.
     */
    public void saveMessage(PersonalMessage pm){
        String id = MessageUploadCacheManager.getInstance().findMatchingJobId(pm);
        if(TextUtils.isEmpty(id)){
            super.add2(pm);
        }else{
            updateCachedMessage(id,pm);
        }
    }

    /**
     * Chooses which notification id to dispatch. Null dispatches both ids. An incoming message
     * containing a content item of type 4 or 36 dispatches only RANDOM_ID_2, and the first such
     * item ends the scan. Every other case, including empty content and a dir of "true",
     * dispatches RANDOM_ID_1. For example, an incoming message with content types 1 and 36
     * dispatches RANDOM_ID_2.
     */
    public void notifyMessageReceived(PersonalMessage pm){
        if(pm == null){
            //clear notify
            NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_1);
            NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_2);
            return;
        }
        // A dir equal to the string "true" skips the content scan entirely, so such messages
        // always fall through to RANDOM_ID_1.
        if(pm.content != null && !pm.content.isEmpty() && !TextUtils.equals(pm.dir,String.valueOf(true))){
            for(MContent ctx : pm.content){
                int type = ValueParser.parseInt(ctx.getType());
                if(type == 4 || type == 36){
                    NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_2);
                    return;
                }
            }
        }
        NotifyManager.getInstance().dispatchNotification(NotifyManager.INotification.RANDOM_ID_1);
    }

    /**
     * Every call upserts the row and stamps key_last_pm_time with the current clock. The notice
     * and notification step runs only for a non-outgoing bean whose unread count is exactly 1.
     * Message type 0 with extra type 4 or 36 enables notice 11, and any other extra type enables
     * notice 1. Message type 2 enables notice 6. Other message types enable no notice but still
     * post the notification.
     */
    protected void storeMessage(PersonalMessage pm, SQLiteDatabase df) throws Exception{
        PersonalMessageCacheBean cacheBean = new PersonalMessageCacheBean();
        // The checks below read this same bean, so they see whatever toContentValues set on it
        // from pm.
        ContentValues values = cacheBean.toContentValues(null, pm);
        DatabaseHelper2.upsert(df, getTableName(), values);
        AppHelper.setLongPref(BaseApplication.getInstance(), "key_last_pm_time",
                System.currentTimeMillis());
        if (!cacheBean.outgoing && cacheBean.getUnreadCount() == 1) {
            if (cacheBean.getMessageType() == 0) {
                if (cacheBean.getExtraType() == 4
                        || cacheBean.getExtraType() == 36) {
                    if (cacheBean.getExtraType() == 4) {
                        FriendProcessor2 friendProcessor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
                        // A blocked sender with extra type 4 returns before both the notice and
                        // the notification, but the row has already been upserted above and stays
                        // stored.
                        if (friendProcessor2.isBlocked(cacheBean.otherId)) {
                            return;
                        }
                    }
                    MessageNoticeManager.getInstance().enableType(11);
                } else {
                    MessageNoticeManager.getInstance().enableType(1);
                }
            } else if (cacheBean.getMessageType() == 2) {
                MessageNoticeManager.getInstance().enableType(6);
            }
            NotifyManager.getInstance().postNotification(cacheBean);
        }
    }

    /**
     * Builds a fresh bean for each call and passes null as the first argument, matching the
     * conversion used in storeMessage.
     */
    protected ContentValues toContentValues(PersonalMessage pm){
        PersonalMessageCacheBean cacheBean = new PersonalMessageCacheBean();
        return cacheBean.toContentValues(null, pm);
    }

    /**
     * Notifies observers of both the message URI and the friend-recommend URI, then returns true
     * on every call, so callers can treat it as a plain refresh trigger.
     */
    @Override
    public boolean hasData() {
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_PERSONAL_MESSAGE, null);
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FRIEND_RECOMMEND, null);
        LocalDatabaseProcessor dataBaseProcessor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
        dataBaseProcessor.isOpen();
        return true;
    }

    /**
     * The sync task's getExtraKey and getThreadName return this same string.
     */
    @Override
    protected String getTableName() {
        return "_personal_messages";
    }

    @Override
    protected String getUserId() {
        return LoochaSettings.getLoginUserId();
    }

    /**
     * Empty ids are skipped. The request runs on LoochaExecutor so findMessage returns without
     * waiting, and a failure is only printed and is never retried.
     */
    private void reportFeedback(final String pmId) {
        if(!TextUtils.isEmpty(pmId)){
            LoochaExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> urlParam = new HashMap<String, String>();
                        urlParam.put("user_id", LoochaSettings.getLoginUserId());
                        urlParam.put("pm_id", pmId);
                        requestServer(urlParam,
                                com.teltano.loochadroid.http.ApiEndpoint.PmFeedbackUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loader with priority -2. It pages messages from the server through the registered
     * processor's fetchMessages and writes each page with saveList. Because the class is static,
     * every call reaches the processor through ProcessorRegistry rather than through an outer
     * instance.
     */
    private static class PersonalMessageSyncTask extends SingleRoundRobinLoader {
        private PersonalMessageSyncTask() {
            setPriority2(-2);
        }

        @Override
        public QueryCollection queryFromCloud(String start, String end,
                                                 int limit) throws Exception {
            return queryMessages(start, end, limit);
        }

        @Override
        public String getCacheKey() {
            // Includes the login user id, so each user gets a different cache key.
            return "_personal_message_" + LoochaSettings.getLoginUserId();
        }

        public PMessages queryMessages(String start, String end, int limit) throws Exception {
            return ProcessorRegistry.getProcessor(com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class).fetchMessages(start, end,
                    limit);
        }

        /**
         * The cast assumes the registered PersonalMessageProcessor is this class.
         */
        @Override
        public void writeToDatabase(SQLiteDatabase df, List data) throws Exception {
            ((PersonalMessageProcessor) ProcessorRegistry.getProcessor(com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class)).saveList((List<PersonalMessage>) data, df);
        }

        @Override
        public boolean isRunnable() {
            return true;
        }

        @Override
        public void notifyChanged() throws Exception {
            ProcessorRegistry.getProcessor(com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class).hasData();
            ((PersonalMessageProcessor) ProcessorRegistry.getProcessor(com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class)).notifyMessageReceived((PersonalMessage) null);
        }


        @Override
        public String getExtraKey() {
            return "_personal_messages";
        }

        @Override
        public String getThreadName() {
            return "_personal_messages";
        }

    }

    /**
     * Created lazily in onRefresh and reused across refreshes. clear2 sets it to null, so the next
     * refresh builds a new task.
     */
    private PersonalMessageSyncTask cloudSyncTask;

    /**
     * The synchronized lock stops two concurrent refreshes from each creating a task. Every call
     * submits the same task instance to the executor again.
     */
    @Override
    public synchronized void onRefresh() {
        AppLogger.debug("BaseProcessor", "friends asyncQueryFromCloud");
        if (cloudSyncTask == null) {
            cloudSyncTask = new PersonalMessageSyncTask();
        }
        LoochaExecutor.getInstance().execute(
                cloudSyncTask);
    }

    @Override
    public void clear2() {
        cloudSyncTask = null;
    }

    /**
     * Posts the message as a JSON body, with form field cp carrying msg.type. On HTTP 200 the
     * response is parsed, and recordidlist is returned only when its status parses to 0.
     */
    @Override
    public RecordIDList sendMessage(MessageSent msg) throws ServerResponseException, ResponseCodeException,
            ConnectException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());

        List<FormField> formFields = new ArrayList<FormField>();
        StringFormField cpField = new StringFormField();
        cpField.setName("cp");
        cpField.setBody(String.valueOf(msg.type));
        formFields.add(cpField);

        String bodyStr = JsonSerializer.toJsonSafe(msg);
        StatusEntityPair status = HttpManager.executeBodyWithParams(ApiEndpoint.PmCreate, urlParam, bodyStr, formFields);
        int resCode = status.getCode();
        if (resCode == 200) {
            String res = HttpUtils.entityToString(status.getEntity());
            AppLogger.debug("BaseProcessor", "resonse personal message: ", res);
            ServerResponse response = JsonSerializer.fromJsonSafe(res, ServerResponse.class);
            int code = ValueParser.parseInt(response.getStatus());
            if (code == 0) {
                return response.recordidlist;
            } else {
                throw new ServerResponseException(response.getStatus());
            }
        } else if (resCode < 0) {
            throw new ConnectException();
        } else {
            throw new ResponseCodeException(resCode);
        }
    }

    /**
     * Rewrites local placeholder rows on the db thread inside one transaction. The mapper maps
     * recipient ids to local client ids. With a record list, each pair's relative id is looked up
     * in the mapper and the pair's server data is applied. With a null list, every mapper entry is
     * saved with status 1 and no server data.
     */
    @Override
    public void applyRecords(final HashMap<String, String> mapper, final List<RecordPair> list,
                             final MessageSent msg) {
        DatabaseTask task = new DatabaseTask() {

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase df = null;
                try {
                    df = DatabaseHelper2.getInstance().openTransaction();
                    if (list != null) {
                        for (RecordPair pair : list) {
                            String client = mapper.get(pair.relative);
                            PersonalMessage pm = new PersonalMessage();
                            pm.content = msg.content;
                            pm.message_type = String.valueOf(msg.type);
                            pm.delete = String.valueOf(false);
                            pm.setDir(true);
                            pm.read = String.valueOf(true);
                            pm.other = pair.relative;
                            saveSentMessage(df, client, pair, pm);
                        }
                    } else {
                        for (String tmp : mapper.keySet()) {
                            String client = mapper.get(tmp);
                            PersonalMessage pm = new PersonalMessage();
                            pm.content = msg.content;
                            pm.message_type = String.valueOf(msg.type);
                            pm.delete = String.valueOf(false);
                            pm.setDir(true);
                            pm.read = String.valueOf(true);
                            pm.other = tmp;
                            saveSentMessage(df, client, null, pm);
                        }
                    }
                    // An exception skips both markTransactionSuccessful and hasData, and the
                    // finally block still finishes the transaction.
                    DatabaseHelper2.getInstance().markTransactionSuccessful(df);
                    hasData();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (df != null) {
                        DatabaseHelper2.getInstance().finishTransaction(df);
                    }
                }
                return false;
            }

            @Override
            public int getPriority() {
                return -3;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        };
        runOnDbThread(task);
    }

    /**
     * The upload job for this client id is removed first. With a pair, a pair status of 0 becomes
     * status 0 and any other value becomes 1, and the server id and time are copied in. For
     * example, pair status "3" gives status 1 and also broadcasts pmErrorAction for that
     * recipient. Without a pair, status is 1.
     */
    private void saveSentMessage(SQLiteDatabase df, String client, RecordPair pair,
                                 PersonalMessage pm) {
        MessageUploadCacheManager.getInstance().removeJob(
                PersonalMessage.class.getSimpleName(), client);
        if (pair != null) {
            int status = ValueParser.parseInt(pair.status);
            pm.status = status == 0 ? 0 : 1;

            pm.message = pair.server;
            pm.time = pair.time;
            if (status == 3) {
                broadcastFriendUpdate(pair.relative);
            }
        } else {
            pm.status = 1;
        }
        // If a row already exists for the server id, for instance because sync stored it first,
        // the placeholder row is deleted instead of updated so that the message is not stored
        // twice.
        if (existsInDb(df, pm.message)) {
            df.delete(getTableName(), "_id=?", new String[] {
                client
            });
        } else {
            ContentValues values = toContentValues(pm);
            df.update(getTableName(), values, "_id=?", new String[] {
                client
            });
        }
        // The conversation entry is updated in both branches, keyed by the client id.
        updateMessageStatus(df, pm.other, ValueParser.parseInt(pm.message_type), client,
                pm.getId(), pm.status);
    }

    /**
     * Puts _original_id only when oId is non-empty, and always puts _status, then lets
     * LocalDatabaseProcessor apply them to the conversation found by other, mark and id. For
     * example, message type 2 gives mark 7.
     */
    private void updateMessageStatus(SQLiteDatabase df, String other, int mt, String id, String oId, int status) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(oId))
            values.put("_original_id", oId);
        values.put("_status", status);
        // conversation mark: 0 for message type 0, 7 for any other type
        int mark = mt == 0 ? 0 : 7;
        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).updateWhere(other, mark, id, values, df);
    }

    /**
     * Runs on the db thread without a transaction. It overwrites the row whose _id is the upload
     * job id with the server message's values, then updates the matching conversation entry, keyed
     * the same way as saveSentMessage.
     */
    private void updateCachedMessage(final String originalId, final PersonalMessage msg){
        DatabaseTask task = new DatabaseTask() {

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase df = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = toContentValues(msg);
                df.update(getTableName(), values,
                        "_id=?", new String[]{
                                originalId
                        });
                updateMessageStatus(df, msg.other, ValueParser.parseInt(msg.message_type), originalId,msg.getId(), msg.status);
                hasData();
                return false;
            }

            @Override
            public int getPriority() {
                return -3;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        };
        runOnDbThread(task);
    }

    /**
     * Broadcast from saveSentMessage when a sent record comes back with status 3. Receivers read
     * the recipient from the friendUserId extra.
     */
    private void broadcastFriendUpdate(String userId) {
        Intent intent = new Intent(BroadcastActions.pmErrorAction);
        intent.putExtra("friendUserId", userId);
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Fetches one page of all messages with enterprise_id fixed to "1". The range and limit are
     * passed to requestPaged, and only the pmessages part of the response is returned.
     */
    @Override
    public PMessages fetchMessages(String start, String end, int count) throws ServerResponseException,
            ResponseCodeException, ConnectException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("enterprise_id", "1");
        ServerResponse response = requestPaged(urlParam,
                ApiEndpoint.EnterprisePmAllQuery, start, end, count);
        return response.pmessages;
    }

    /**
     * Follows the same request and error mapping as sendMessage, but targets AccostChatCreate,
     * sends the message type as a URL parameter and sends no form fields.
     */
    @Override
    public RecordIDList resendMessage(MessageSent message) throws ServerResponseException, ResponseCodeException,
            ConnectException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("message_type", String.valueOf(message.type));

        String bodyStr = JsonSerializer.toJsonSafe(message);

        StatusEntityPair status = HttpManager.executeBodyWithParams(ApiEndpoint.AccostChatCreate, urlParam, bodyStr, null);
        int resCode = status.getCode();
        if (resCode == 200) {
            String res = HttpUtils.entityToString(status.getEntity());
            AppLogger.debug("BaseProcessor", "resonse accost chat: ", res);
            ServerResponse response = JsonSerializer.fromJsonSafe(res, ServerResponse.class);
            int code = ValueParser.parseInt(response.getStatus());
            if (code == 0) {
                return response.recordidlist;
            } else {
                throw new ServerResponseException(response.getStatus());
            }
        } else if (resCode < 0) {
            throw new ConnectException();
        } else {
            throw new ResponseCodeException(resCode);
        }
    }

    /**
     * Loads one page, limited to 15, of messages with a single friend and returns how many
     * arrived. Direction "0" pages forward from the first value stored under the key, or from "0"
     * when nothing is stored. Any other direction pages backward from the given marker and leaves
     * syncManager null. For example, friend 42, type 0, direction "0" and no stored value give key
     * _personal_message_42_0 and after "0".
     */
    @Override
    public int countMessagesBy(String direction, String friendId, String marker, String messageType) throws ConnectException, ResponseCodeException, ServerResponseException{
        int count = 0;
        String limit = String.valueOf(15);
        StorageTarget syncManager = null;
        String key = "_personal_message_"+friendId +"_" + messageType;
        String before = null;
        String after = null;
        if("0".equals(direction)){
            syncManager = SyncTimesManager.getInstance();
            Pair<String, String> pair = syncManager.parseKey(key);
            if (TextUtils.isEmpty(pair.first)){
                after = "0";
            }else {
                after = pair.first;
            }
        }else{
            before = marker;
        }
        // In view mode two the enterprise id comes from settings; otherwise it is "1".
        String enterpriseId = LoochaSettings.isViewModeTwo()?LoochaSettings.getDefaultEnterprise():"1";
        HashMap<String, String> urlParam = new HashMap<>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("enterprise_id", enterpriseId);
        urlParam.put("friend_id", friendId);

        List<FormField> additionalParams = new ArrayList<>();
        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(limit);
        additionalParams.add(limitField);
        if(!TextUtils.isEmpty(before)){
            StringFormField beforeField = new StringFormField();
            beforeField.setName("before");
            beforeField.setBody(before);
            additionalParams.add(beforeField);
        }
        if(!TextUtils.isEmpty(after)){
            StringFormField afterField = new StringFormField();
            afterField.setName("after");
            afterField.setBody(after);
            additionalParams.add(afterField);
        }

        StringFormField typeField = new StringFormField();
        typeField.setName("message_type");
        typeField.setBody(messageType);
        additionalParams.add(typeField);

        ServerResponse response = requestWithParams(urlParam, ApiEndpoint.EnterprisePmFriendQuery,additionalParams,ServerResponse.class);
        // A null response or an empty page returns 0 and enqueues nothing, so the stored sync
        // value is not touched.
        if(response != null){
            PMessages pMessages = response.pmessages;
            if(pMessages != null && pMessages.messages != null && !pMessages.messages.isEmpty())
            {
                enqueueQuery(pMessages, key, ValueParser.parseInt(direction), syncManager, null, com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class, false);
                count = pMessages.messages.size();
            }
        }
        return count;
    }

    /**
     * Deletes every row for this other id except those with extra type 4 or 36. A null or empty
     * key deletes nothing.
     */
    @Override
    public void clearMessages(SQLiteDatabase df, String key) {
        if (!TextUtils.isEmpty(key)) {
            df.delete(getTableName(), "_other_id=? AND _extra_mcontent_type NOT IN (?, ?)", new
                    String[]{
                    key, String.valueOf(4), String.valueOf(36)
            });
        }
    }

    /**
     * Wraps the list in a new PMessages and passes it to enqueueQuery without a sync key, so no
     * paging state is recorded for it.
     */
    @Override
    public void saveMessages(List<PersonalMessage> list) {
        PMessages pMessages = new PMessages();
        pMessages.messages.addAll(list);
        enqueueQuery(pMessages, com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class);
    }

    /**
     * The checks run in order: a negative code means no connection, any other non-200 code is an
     * HTTP error, and then the body status must be exactly "0".
     */
    @Override
    public void deleteMessage(String messageId) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("pm_id", messageId);

        StatusEntityPair status = HttpManager.executeSimple(ApiEndpoint.PmDelete, urlParam);
        int resCode = status.getCode();
        if (resCode < 0) {
            throw new ConnectException();
        } else if (resCode != 200) {
            throw new ResponseCodeException(resCode);
        } else {
            String res = HttpUtils.entityToString(status.getEntity());
            ServerResponse response = JsonSerializer.fromJsonSafe(res, ServerResponse.class);
            String code = response.getStatus();
            if (!code.equals("0")) {
                throw new ServerResponseException(code);
            }
        }
    }

    /**
     * Sends the marker as the before field to EnterprisePmFriendDelete. The message_type field is
     * added only when type is non-empty, and enterprise_id is fixed to "1".
     */
    @Override
    public void markMessage(String type,String friendId, String mark) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("enterprise_id", "1");
        urlParam.put("friend_id", friendId);
        List<FormField> beforeList = new ArrayList<FormField>(1);

        StringFormField beforField = new StringFormField();
        beforField.setName("before");
        beforField.setBody(mark);
        beforeList.add(beforField);
        if(!TextUtils.isEmpty(type)){
            StringFormField typeField = new StringFormField();
            typeField.setName("message_type");
            typeField.setBody(type);
            beforeList.add(typeField);
        }
        requestServer(urlParam, ApiEndpoint.EnterprisePmFriendDelete, beforeList);
    }

    /**
     * On the db thread, unread rows from otherId are marked read for both message types 0 and 2,
     * whatever type is passed. Type "0" then re-checks the notice state and uses conversation tag
     * 0, type "2" uses tag 7, and any other type leaves the conversation untouched. hasData runs
     * only if some row changed, and each message type with changed rows is reported to the server
     * separately.
     */
    @Override
    public void cacheMessage(final String otherId,final String lastId,final String type) {
        DatabaseTask task = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase df = DatabaseHelper2.getInstance().getWritableDatabase();
                int count3 = markLocalRead(df, otherId,String.valueOf(0));
                int count44 = markLocalRead(df,otherId,String.valueOf(2));
                int tag;
                if(String.valueOf(0).equals(type)){
                    // This runs after the local rows are marked read, so the unread count inside
                    // updateNoticeState already leaves them out.
                    updateNoticeState(df);
                    tag = 0;
                }else if(String.valueOf(2).equals(type)){
                    tag = 7;
                }else{
                    tag = -1;
                }

                if (tag != -1)
                {
                    ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).markUnread(otherId, tag, df);
                }
                if (count3 > 0 || count44 > 0) {
                    hasData();
                }
                if(count3 > 0)
                    reportReadAsync(otherId,lastId,String.valueOf(0));
                if(count44 > 0)
                    reportReadAsync(otherId, lastId, String.valueOf(2));
                return false;
            }

            @Override
            public int getPriority() {
                return -3;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        };
        runOnDbThread(task);
    }

    /**
     * Clears the unread flag on this user's rows of the given message type, skipping extra types 4
     * and 36, and returns the number of rows changed. Zero means nothing was unread.
     */
    private int markLocalRead(SQLiteDatabase df,String otherId,String type){
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("_unread", String.valueOf(0));
        count = df.update(getTableName(),
                values,
                "_other_id=? AND _unread=? AND _extra_mcontent_type not in (?, ?) AND _message_type=?",

                new String[]{
                        otherId,
                        String.valueOf(1), String.valueOf(4), String.valueOf(36),type
                });
        return count;
    }

    /**
     * Runs the report on LoochaExecutor so the db task does not block on the network. Failures are
     * printed only.
     */
    private void reportReadAsync(final String otherId,final String lastId,final String type){
        LoochaExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    reportReadToServer(otherId,lastId,type);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the marker as before together with the message type to EnterprisePmFriendUpdate, with
     * a null body. The parsed BaseServerResponse is not used.
     */
    private void reportReadToServer(String otherId, String marker,String type) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("enterprise_id", "1");
        urlParam.put("friend_id", otherId);

        List<FormField> additionalParams = new ArrayList<>();
        StringFormField beforeField = new StringFormField();
        beforeField.setName("before");
        beforeField.setBody(marker);
        additionalParams.add(beforeField);

        StringFormField typeField = new StringFormField();
        typeField.setName("message_type");
        typeField.setBody(type);
        additionalParams.add(typeField);

        requestServer(urlParam,ApiEndpoint.EnterprisePmFriendUpdate, (Object) null, additionalParams, BaseServerResponse.class);
    }

    /**
     * Collects the ids of unread rows that have extra type 4 or 36 or message type 1, marks those
     * rows read, refreshes observers, and reports the ids to the server in the background.
     */
    @Override
    public void flushMessages() {
        DatabaseTask task = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase df = DatabaseHelper2.getInstance().getWritableDatabase();
                Cursor cursor = df.query(getTableName(), null,
                        "_unread=? AND (_extra_mcontent_type in (?, ?) OR _message_type=?)",
                        new String[]{String.valueOf(1), String.valueOf(4),String.valueOf(36),String.valueOf(1)},
                        null, null, null);
                final RecordIDList records = new RecordIDList();
                RecordPair pair;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            pair = new RecordPair();
                            // The local _id is what goes into the server field of each reported
                            // pair.
                            pair.server = cursor.getString(cursor
                                    .getColumnIndex("_id"));
                            records.addRecordPair(pair);
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }
                // When nothing matched, there is no update, no hasData and no request.
                if (!records.idList.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("_unread", String.valueOf(0));
                    df.update(getTableName(), values,
                            "_unread=? AND (_extra_mcontent_type in (?, ?) OR _message_type=?)",
                            new String[]{String.valueOf(1), String.valueOf(4),String.valueOf(36),String.valueOf(1)});
                    hasData();
                    LoochaExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reportRecords(records);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                return false;
            }

            @Override
            public int getPriority() {
                return -3;
            }

            @Override
            public String getOwnerId() {
                return LoochaSettings.getLoginUserId();
            }
        };
        runOnDbThread(task);
    }

    /**
     * Posts the whole id list as the body to PmUpdate.
     */
    private void reportRecords(RecordIDList list) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        requestServer(urlParam, ApiEndpoint.PmUpdate, list);
    }

    /**
     * Sends the id as game_id through the static requestServer on EntityProcessor2, with no form
     * fields.
     */
    @Override
    public void recallMessage(String msgId) throws ConnectException, ResponseCodeException,
            ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("game_id", msgId);
        EntityProcessor2.requestServer(urlParam, ApiEndpoint.CampusWordCreate);
    }

    /**
     * Loads one page of messages of a given type and returns its size. Direction 0 uses the stored
     * first value as after, and any other direction uses the stored second value as before. The
     * condition _message_type=<type> is passed to enqueueQuery along with the key and sync
     * manager.
     */
    @Override
    public int countMessages(int direction,String messageType) throws ConnectException, ResponseCodeException, ServerResponseException{
        String key = "_personal_message_type_" + messageType;
        StorageTarget syncManager = SyncTimesManager.getInstance();
        Pair<String, String> pair = syncManager.parseKey(key);
        String before = null;
        String after = null;
        int count = 0;

        if (direction == 0) {
            after = pair.first;
        } else {
            before = pair.second;
        }

        // With no stored value at all, the request falls back to after "1". For example, direction
        // 1 with nothing stored sends after "1" and no before.
        if(TextUtils.isEmpty(after) && TextUtils.isEmpty(before)){
            after = "1";
        }

        HashMap<String, String> urlParam = new HashMap<>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());

        List<FormField> additionalParams = new ArrayList<>();

        StringFormField typeField = new StringFormField();
        typeField.setName("message_type");
        typeField.setBody(messageType);
        additionalParams.add(typeField);

        StringFormField limitField = new StringFormField();
        limitField.setName("limit");
        limitField.setBody(String.valueOf(getPageSize()));
        additionalParams.add(limitField);

        if(!TextUtils.isEmpty(before)){
            StringFormField beforeField = new StringFormField();
            beforeField.setName("before");
            beforeField.setBody(before);
            additionalParams.add(beforeField);
        }
        if(!TextUtils.isEmpty(after)){
            StringFormField afterField = new StringFormField();
            afterField.setName("after");
            afterField.setBody(after);
            additionalParams.add(afterField);
        }

        ServerResponse response = requestWithParams(urlParam,ApiEndpoint.PmTypeQuery,additionalParams,ServerResponse.class);
        PMessages pMessages = response.pmessages;
        // A null pmessages or message list returns 0 and enqueues nothing.
        if(pMessages != null && pMessages.messages != null)
        {
            String conditions = "_message_type=" + messageType;
            enqueueQuery(pMessages, key, direction, syncManager, conditions, com.teltano.loochadroid.provider.processor.PersonalMessageProcessor.class);
            count = pMessages.messages.size();
        }
        return count;
    }

    /**
     * Returns one row holding the comma-joined avatars and the count of distinct other ids among
     * unread rows with message type 1 or extra type 4 or 36. Avatars are collected per row rather
     * than per user, so a user with three such rows adds three avatars but counts once.
     */
    @Override
    public Cursor queryMessages()
    {
        String query = " SELECT GROUP_CONCAT(p._other_avatar), COUNT(DISTINCT p._other_id) "
                + " FROM (SELECT _other_id, _other_avatar FROM _personal_messages"
                + "        WHERE (_message_type=1 OR _extra_mcontent_type IN ('4', '36')) AND _unread=1"
                + "        ORDER BY _time DESC) AS p ";
        return DatabaseHelper2.getInstance().queryRaw(query);
    }

    /**
     * Does anything only while notice type 1 is enabled. It counts unread type 0 rows outside
     * extra types 4 and 36 and disables notice 1 when there are none.
     */
    private void updateNoticeState(SQLiteDatabase df) {
        if (MessageNoticeManager.getInstance().isTypeEnabled(1)) {
            Cursor cursor = null;
            boolean needUpdate = true;
            try {
                cursor = df.query(getTableName(),
                        new String[] {
                            "COUNT(_id)"
                        },
                        "_unread=? AND _extra_mcontent_type not in (?, ?) AND _message_type=?", new String[] {
                                String.valueOf(1), String.valueOf(4), String.valueOf(36),String.valueOf(0)
                        }, null, null, null);
                // needUpdate starts as true and is set only here, so a failing query still
                // disables the notice in the finally block before the exception propagates.
                needUpdate = cursor == null || !cursor.moveToFirst() || cursor.getInt(0) <= 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (needUpdate) {
                    MessageNoticeManager.getInstance().disableTypes(
                            new int[] {
                                1
                            });
                }
            }
        }
    }

    /**
     * Copies every row from DatabaseHelper's _personal_messages, oldest display time first, into
     * DatabaseHelper2's table. The progress total is twice the row count: one step per row read
     * and one per row written. For example, 50 rows give a total of 100, with reading reaching 50
     * and writing reaching 100. An empty source opens no transaction and skips hasData.
     */
    @Override
    public void setProgressListener(EntityProcessor.PairListener listener) {
        SQLiteDatabase df1 = DatabaseHelper.getInstance().getReadableDatabase();
        SQLiteDatabase df2 = DatabaseHelper2.getInstance().getWritableDatabase();
        try{
            Cursor cursor = df1.query("_personal_messages",null,null,null,null,null,
                    "_display_time ASC");
            if(cursor != null) {
                List<PersonalMessageCacheBean> beans = new ArrayList<>();
                int count = cursor.getCount()*2;
                int progress = 0;
                if (cursor.moveToFirst()){
                    do{
                        PersonalMessageCacheBean bean = new PersonalMessageCacheBean();
                        bean.loadFromServerCursor(cursor);
                        beans.add(bean);
                        progress ++;
                        listener.onProgress(count,progress);
                    }while(cursor.moveToNext());
                }
                cursor.close();
                if(!beans.isEmpty()) {
                    try {
                        df2.beginTransaction();
                        for (PersonalMessageCacheBean bean : beans) {
                            // Both arguments are null, so the values come only from the fields the
                            // bean loaded from the cursor.
                            ContentValues values = bean.toContentValues(null, null);
                            DatabaseHelper2.upsert(df2, getTableName(), values);
                            progress ++;
                            listener.onProgress(count,progress);
                        }
                        df2.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The transaction always ends here, and hasData runs even when an upsert
                        // failed.
                        df2.endTransaction();
                        hasData();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks PmTrickCreate for a message with other_user_id. A returned message is stored through
     * addAt with -3, and a null response or message stores nothing.
     */
    @Override
    public void readMessage(String userId) throws ResponseCodeException, ConnectException,
            ServerResponseException {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("other_user_id", userId);
        ServerResponse response = requestServer(urlParam,ApiEndpoint.PmTrickCreate,null,ServerResponse.class);
        if (response != null && response.personalMessage != null) {
            addAt(response.personalMessage, -3);
        }
    }

    /**
     * Works like readMessage but calls AccostTrickCreate with message_type fixed to 2.
     */
    @Override
    public void flagMessage(String userId) throws ServerResponseException, ConnectException, ResponseCodeException
    {
        HashMap<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("user_id", LoochaSettings.getLoginUserId());
        urlParam.put("message_type", String.valueOf(2));
        urlParam.put("other_user_id", userId);
        ServerResponse response = requestServer(urlParam,ApiEndpoint.AccostTrickCreate,null,ServerResponse.class);
        if (response != null && response.personalMessage != null) {
            addAt(response.personalMessage, -3);
        }
    }

    /**
     * Sends the other user and the message id as URL parameters and the option as a form field to
     * PmTrickMessageUpdate. Any returned message is stored through addAt with -3.
     */
    @Override
    public void forwardMessage(String userId, String messageId, String option) throws ServerResponseException, ConnectException, ResponseCodeException {
        HashMap<String,String> params= new HashMap<>();
        params.put("user_id",LoochaSettings.getLoginUserId());
        params.put("other_user_id", userId);
        params.put("message_id",messageId);

        List<FormField> additionalParams = new ArrayList<>();
        StringFormField optionField = new StringFormField();
        optionField.setName("option");
        optionField.setBody(option);
        additionalParams.add(optionField);

        ServerResponse response = requestServer(params,ApiEndpoint.PmTrickMessageUpdate,additionalParams,ServerResponse.class);
        if (response != null && response.personalMessage != null) {
            addAt(response.personalMessage, -3);
        }
    }
}
