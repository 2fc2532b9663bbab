package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor.DatabaseTask;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.MessageCredits;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Nested database tasks that save, update and delete space messages, comments and credits.
public class SpaceMessageProcessor3 extends BaseEntityProcessor {
    public static interface OnResultListener{
        public void onResult(String result);
    }

    protected int defaultPageSize = 24;


    public static class ClearCreditTask extends DatabaseTask {

        private String messageId;
        public ClearCreditTask(String messageId){
            this.messageId = messageId;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A blank messageId clears every credit. Otherwise only that message is set to credit
            // "0" instead of being deleted.
            if (!StringUtils.isBlank(messageId)){
                MessageCredit credit = new MessageCredit();
                credit.credit = "0";
                credit.message_id = messageId;
                SpaceMessageProcessor3.getInstance().saveMessageCredit(credit,db);
            }else {
                SpaceMessageProcessor3.getInstance().clearMessageCredits(db);
            }
            SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
            // Like every execute here, this returns false whatever the outcome, so success is
            // never reported back to the executor.
            return false;
        }
    }
    public static class MessageCreditsSyncTask extends DatabaseTask {

        private MessageCredits credits;

        public MessageCreditsSyncTask(MessageCredits credits) {
            this.credits = credits;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (credits != null) {
                SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
                try {
                    // A null list still lets a non-blank after be stored, so the sync mark can
                    // move forward with no credits.
                    if (credits.messageCredits != null) {
                        for (MessageCredit credit : credits.messageCredits) {
                            SpaceMessageProcessor3.getInstance().saveMessageCredit(credit, db);
                        }
                    }
                    if (!StringUtils.isBlank(credits.after)) {
                        SyncTimesManager.getInstance().saveSyncAfter(db, "message_credit_time", credits.after);
                    }
                    DatabaseHelper.getInstance().markTransactionSuccessful(db);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseHelper.getInstance().endTransaction(db);
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
            }
            return false;
        }
    }
    public static class SaveMessageTask extends DatabaseTask{

        private SpaceMessage message;
        private boolean clearContent;

        public SaveMessageTask(SpaceMessage message,boolean clearContent){
            this.message = message;
            this.clearContent = clearContent;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (message != null){
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                SpaceMessageProcessor3.getInstance().saveMessage(message,database);
                // Only when clearContent is set is the "space_content" table notified. Otherwise
                // the save is silent.
                if (clearContent){
                    SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("space_content");
                }
            }
            return false;
        }
    }
    public static class SaveCreditCountTask extends DatabaseTask{
        private String messageId;
        private String creditCount;
        private String extra;

        public SaveCreditCountTask(String messageId, String creditCount, String extra) {
            this.messageId = messageId;
            this.creditCount = creditCount;
            this.extra = extra;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().updateCommendationCount(messageId, creditCount, extra, database);
            SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
            return false;
        }
    }

    public static class SpaceInsertTask extends DatabaseTask {

        private String ownerId;
        private String messageKey;
        private String extra;

        public SpaceInsertTask(String ownerId, String messageKey, String extra) {
            this.ownerId = ownerId;
            this.messageKey = messageKey;
            this.extra = extra;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().updateShareCount(ownerId, messageKey, extra, database);
            SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
            return false;
        }
    }
    private static class DeleteCommentTask extends DatabaseTask {

        private String commentId;
        private String spaceId;

        public DeleteCommentTask(String spaceId, String commentId) {
            this.spaceId = spaceId;
            this.commentId = commentId;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().deleteSpaceComment(spaceId, commentId, database);
            SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
            return false;
        }
    }

    private static class DeleteSpaceMessageTask extends DatabaseTask{
        private String messageId;
        public DeleteSpaceMessageTask(String messageId){
            this.messageId = messageId;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            SpaceMessageProcessor3.getInstance().removeMessageData(database, messageId);
            SpaceMessageProcessor3.getInstance().notifyMessageChanged(null);
            return false;
        }
    }
    private static class SpaceCommentTask extends DatabaseTask{

        private SpaceMessage message;
        private boolean forceUpdate;
        public SpaceCommentTask(SpaceMessage message, boolean forceUpdate){
            this.message = message;
            this.forceUpdate = forceUpdate;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (message == null)
                return false;

            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                // The delete, the comment saves and the sync-time write commit or roll back
                // together. An exception is printed and swallowed, and the campus notify below
                // still runs.
                db.beginTransaction();

                // Existing comments for this message are wiped only when the response is
                // explicitly not the full list ("all" equals "false") and forceUpdate is off. A
                // null "all" keeps them.
                if (!forceUpdate && String.valueOf(false).equals(message.getAll())) {
                    SpaceMessageProcessor3.getInstance().deleteCommentsOfSpace(message.getMessage(), db);
                }
                List<Comment> comments = message.getComments();
                if (comments != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        Comment comment = comments.get(i);
                        SpaceMessageProcessor3.getInstance().saveComment(message.getMessage(), message.getOwner(), comment, db);
                    }
                }
                // The sync window is stored under a per-message key, e.g. message "42" gives
                // "_space_comment_42", so each message keeps its own comment paging.
                SyncTimesManager.getInstance().writeBatch(db, "_space_comment_" + message.getMessage(), message.getAfter(), message.getBefore());

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.endTransaction();
            }
            SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
            return false;
        }
    }

    public static class RealtimeInfoTask extends DatabaseTask{

        private SpaceMessage message;

        public RealtimeInfoTask(SpaceMessage message){
            this.message = message;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (message != null) {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                SpaceRealtimeInfo realtimeInfo = message.getRealtimeInfo();
                CreditInfo creditInfo = null;
                // The integer keys 9, 10, 19 and 21 of the message info map feed level, honorary
                // title, pair flag and rush flag. Without a map, only the realtime info from the
                // message is used.
                Map<Integer, String> messageInfo = message.getMessageInfo();
                if (messageInfo != null) {
                    creditInfo = new CreditInfo();
                    creditInfo.level = messageInfo.get(9);
                    creditInfo.honorary_title = messageInfo.get(10);
                    if (realtimeInfo == null) {
                        // When a map is present a realtime info object is always created, so that
                        // its pair and rush flags have somewhere to go.
                        realtimeInfo = new SpaceRealtimeInfo();
                    }
                    realtimeInfo.setIsPair(messageInfo.get(19));
                    realtimeInfo.setCanRush(messageInfo.get(21));
                }
                if (realtimeInfo != null || creditInfo != null) {
                    // Both updates share one try block, so if the space table update throws, the
                    // friend news row update is skipped silently. The realtime update below is
                    // attempted on its own either way.
                    try {
                        SpaceMessageProcessor3.getInstance().updateSpaceMessageInfo(message.getMessage(), realtimeInfo, creditInfo,
                                messageInfo, database);
                        FriendNewsManager.getInstance().updateMessageRow(message.getMessage(), realtimeInfo, creditInfo,
                                messageInfo, database);
                    } catch (Exception e) {
                    }
                    try {
                        FriendNewsManager.getInstance().updateRealtimeInfo(message.getMessage(), realtimeInfo, database);
                    } catch (Exception e) {
                    }
                    // The notification is sent even when both updates above failed.
                    SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_space_real_time");
                }


            }   
            return false;
        }
    }

    public static class MessageListTask extends DatabaseTask{
        private List<SpaceMessage> messages;
        public MessageListTask(List<SpaceMessage> messages){
            this.messages = messages;
        }
        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            if (messages != null) {
                SQLiteDatabase db = null;
                try {
                    db = DatabaseHelper.getInstance().getWritableDatabase();
                    db.beginTransaction();
                    // saveEntities runs inside the transaction, so a failure rolls back the whole
                    // list. The two notifications below fire either way.
                    SpaceMessageProcessor3.getInstance().saveEntities(db, messages);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                // A null table name is passed, which presumably widens the notification beyond a
                // single space table.
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged((String)null);
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("space_content_new");
            }
            return false;
        }
    }

    public static class MessagesWriteTask extends DatabaseTask {

        private Myspace space;
        private String key;
        private String tableName;

        public MessagesWriteTask(Myspace space, String key, String tableName) {
            this.space = space;
            this.key = key;
            this.tableName = tableName;
        }

        @Override
        public int getPriority() {
            // This is the only task here with priority 0. The other database tasks use -1.
            return 0;
        }

        @Override
        public boolean execute() throws Exception {
            // These writes run with no transaction, so a failure midway can leave the photo space
            // partly cleared or partly filled.
            if (space.messages != null) {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                // A full list sets before to "0", so the stored before mark reads as having
                // reached the end.
                if (String.valueOf(true).equals(space.getAll())) {
                    space.setBefore("0");
                }
                // All photo space rows are deleted before the new page is saved, so this table
                // only ever holds the latest response.
                SpaceMessageProcessor3.getInstance().deletePhotoSpace(database);
                for (SpaceMessage message : space.messages) {
                    SpaceMessageProcessor3.getInstance().savePhotoSpaceMessage(database, message);
                }
                if (!StringUtils.isBlank(space.getAfter())) {
                    SyncTimesManager.getInstance().saveSyncAfter(database, tableName, space.getAfter());
                }
                if (!StringUtils.isBlank(space.getBefore())) {
                    SyncTimesManager.getInstance().saveSyncBefore(database, tableName, space.getBefore());
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged(key);
            }
            return false;
        }
    }



    protected static class MessagesSyncTask extends DatabaseTask {


        private String tableName;
        private String key;
        private Myspace space;
        private String owner;
        private String type;
        private String sourceId;
        private String extra;
        private boolean skipComments = false;
        private boolean keepExisting = false;
        private boolean fromCache = false;

        public MessagesSyncTask(Myspace space, String key, String tableName, String owner, String sourceId, String type, String extra, boolean skipComments) {
            this(space, key, tableName, owner, sourceId, type, extra, skipComments, false);
        }

        public MessagesSyncTask(Myspace space, String key, String tableName, String owner, String sourceId, String type, String extra, boolean skipComments, boolean keepExisting) {
            this.space = space;
            this.key = key;
            this.tableName = tableName;
            this.owner = owner;
            this.sourceId = sourceId;
            this.type = type;
            this.extra = extra;
            this.skipComments = skipComments;
            this.keepExisting = keepExisting;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        @Override
        public boolean execute() throws Exception {
            if (space.messages != null) {
                SQLiteDatabase database = null;
                try {
                    database = DatabaseHelper.getInstance().getWritableDatabase();
                    database.beginTransaction();
                    if (!skipComments) {
                        // Deleting the old rows for this owner, source, type and extra happens
                        // only when the response is not a full list ("all" is not "true") or when
                        // keepExisting is set. A full list with keepExisting false is saved
                        // straight over the existing rows.
                        if (!String.valueOf(true).equals(space.getAll()) || keepExisting) {
                            // The ids must be read before deleteSpaceMessagesByType runs, because
                            // once the messages are gone their ids can no longer be found to clear
                            // their MContents rows.
                            List<String> ids = SpaceMessageProcessor3.getInstance().getSpaceIds(owner, sourceId, type, extra, database, fromCache);
                            SpaceMessageProcessor3.getInstance().deleteSpaceMessagesByType(owner, sourceId, type, extra, database, fromCache);
                            for (String id : ids) {
                                SpaceMessageProcessor3.getInstance().deleteMContents(id, database);
                            }
                        }
                    } else {
                        // When comments are skipped and the server sent the full list, before is
                        // forced to "0" so the stored before mark reads as having reached the end.
                        if (String.valueOf(true).equals(space.getAll())) {
                            space.setBefore("0");
                        }
                    }
                    SpaceMessageProcessor3.getInstance().saveEntities(database, space.messages);
                    if (!StringUtils.isBlank(space.getAfter())) {
                        SyncTimesManager.getInstance().saveSyncAfter(database, tableName, space.getAfter());
                    }
                    if (!StringUtils.isBlank(space.getBefore())) {
                        SyncTimesManager.getInstance().saveSyncBefore(database, tableName, space.getBefore());
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.endTransaction();
                    }
                }
                // Only type "2005" collects user ids for handleMessageIds. A non-empty owner
                // stands in for every message. Otherwise each message's non-empty owner is added
                // once, the set dropping duplicates.
                if (String.valueOf(2005).equals(type)) {
                    Set<String> ids = new HashSet<>();
                    if (!TextUtils.isEmpty(owner)) {
                        ids.add(owner);
                    }else {
                        for (SpaceMessage message : space.messages) {
                            String userId = message.getOwner();
                            if (!TextUtils.isEmpty(userId))
                                ids.add(userId);
                        }
                    }
                    SpaceMessageProcessor3.getInstance().handleMessageIds(ids, true);
                }
                SpaceMessageProcessor3.getInstance().notifySpaceTableChanged(key);
            }
            return false;
        }
    }
    /**
     * This is an inner (non-static) class, so creating one needs an enclosing
     * SpaceMessageProcessor3 instance. toString prints the code, e.g. 7 gives "Unknown(7)".
     */
    public class UnknownCodeException extends Exception{
        private int code;
        public UnknownCodeException(int code){
            this.code = code;
        }

        @Override
        public String toString() {
            return "Unknown("+code+")";
        }
    }
    /**
     * This task runs on a round-robin executor at priority -2. isRunnable always returns true, so
     * it is never held back.
     */
    private static class RefreshMyspaceTask extends LoochaExecutor.RoundRobinTask{
        public RefreshMyspaceTask(){
            setPriority2(-2);
        }
        @Override
        public boolean doWork() throws Exception {
            SpaceMessageProcessor3.getInstance().fetchEnterpriseSpace("1");
            return false;
        }

        @Override
        public boolean isRunnable() {
            return true;
        }
    }
}
