/*
 * Uploads chat room messages through a local placeholder row. create stores the message under a
 * local id with status 1 and returns that id. send records the job with MessageUploadCacheManager,
 * posts the message through ChatRoomMessageDao, and then schedules LocalMessageTask. onFailure
 * schedules the same task with status -1. send and onFailure both read the cookie as that Long
 * local id. LocalMessageTask reconciles the placeholder row with the sent message in one database
 * transaction.
 */
package com.teltano.loochadroid.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;

public class ChatRoomMessageHandler extends BaseUploadTask<ChatRoomMessage> {
    @Override
    public Class getEntityClass() {
        return ChatRoomMessage.class;
    }

    @Override
    public Object create(ChatRoomMessage entry, List<MContent> files) throws Exception {
        // A message that already has an id keeps it, and only id 0 draws a new local id from the
        // DAO.
        if (entry.id == 0L) {
            entry.id = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).newLocalMessageId();
        }
        entry.mContents = files;
        entry.userId = ValueParser.parseLong(LoochaSettings.getLoginUserId());
        // Name, avatar and nickname are copied from the logged-in user's member record in the room
        // given by ownerId.
        CacheChatRoomMember member = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).getMember(entry.ownerId, entry.userId);
        entry.userName = member.name;
        entry.avatar = member.avatar;
        entry.nickName = member.nick;
        // The time comes from SntpTimeService, not from the device clock.
        entry.time = SntpTimeService.getInstance().getCurrentTime();
        entry.status = 1;
        ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).addAt(entry, -2);
        return entry.id;
    }

    @Override
    public int send(ChatRoomMessage entry, List<MContent> files, Object o) throws Exception {
        if (entry != null) {
            entry.mContents = files;
        }
        // The job is enqueued before the network call, so it stays recorded if sendMessage throws.
        // LocalMessageTask later removes it using the class simple name and the local id.
        MessageUploadCacheManager.getInstance().enqueue(entry);
        ChatRoomMessageDao dao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
        // sendMessage returns the message to store. On null, no local update is scheduled, and
        // send returns 0 in either case.
        entry = dao.sendMessage(entry);
        if (entry != null) {
            entry.status = 0;
            DatabaseHelper2.runInBackground(new LocalMessageTask(entry, (Long) o));
        }
        return 0;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void handleStatusCode(int retries) {

    }

    @Override
    public boolean onFailure(ChatRoomMessage entry, Object cookie, int method, long cost, boolean isCached) {
        // The placeholder is rewritten with status -1 through the same task used on success.
        entry.status = -1;
        DatabaseHelper2.runInBackground(new LocalMessageTask(entry, (Long) cookie));
        return true;
    }

    public static class LocalMessageTask extends TaskExecutor.DatabaseTask {
        private ChatRoomMessage message;
        private long localId;

        public LocalMessageTask(ChatRoomMessage message, long localId) {
            this.message = message;
            this.localId = localId;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public String getUserId() {
            return LoochaSettings.getLoginUserId();
        }

        @Override
        public boolean execute() throws Exception {
            ChatRoomMessageDao dao = ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
            // Every row change below shares one transaction. endTransaction in the finally block
            // commits only if setTransactionSuccessful was reached, so an exception rolls
            // everything back.
            SQLiteDatabase database = DatabaseHelper2.getInstance().openTransaction();
            try {
                ChatRoomMessageCache cache = new ChatRoomMessageCache();
                ContentValues cv = cache.toContentValues(null, message);
                // The stored row is always written as read.
                cv.put("_unread", 0);
                AppLogger.debug("runOnce()", "id : ", message.id, " , localId : ", localId);
                MessageUploadCacheManager.getInstance().removeJob(ChatRoomMessage.class.getSimpleName(), String.valueOf(localId));
                // Looks for a row keyed by the sent message's id whose status is not 1.
                Cursor cursor = database.rawQuery("select _id from _chat_room_message where _id=?  and _status<>1",
                        new String[]{
                                String.valueOf(message.id)
                        });
                boolean exist = cursor != null && cursor.getCount() >= 1;
                if (cursor != null) {
                    cursor.close();
                }
                // Example with local id 5 and sent id 123. If row 123 exists with a status other
                // than 1, row 5 is deleted and only row 123 remains. Otherwise row 5 is
                // overwritten with the sent message's values.
                if (exist) {
                    database.delete("_chat_room_message", "_id=?", new String[]{String.valueOf(localId)});
                } else {
                    database.update("_chat_room_message", cv, "_id=?", new String[]{String.valueOf(localId)});
                    ContentValues cv1 = new ContentValues();
                    cv1.put("_original_id", message.getId());
                    cv1.put("_status", message.status);
                    LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
                    // Also updates the category 9 record for room ownerId and the local id,
                    // setting _original_id and _status from the message.
                    localDatabaseProcessor.updateWhere(String.valueOf(message.ownerId), 9, String.valueOf(localId), cv1, database);
                }
                database.setTransactionSuccessful();
                // saveMember runs after the transaction is marked successful but before it ends,
                // so it still falls inside the transaction's scope.
                ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).saveMember(cache);
            } finally {
                database.endTransaction();
            }
            // hasData runs only after the transaction has ended.
            dao.hasData();
            return false;
        }

        @Override
        public String getTaskName() {
            return "_chat_room_message";
        }
    }
}
