/*
 * Handles ConversationCache entries. saveLocal clears local state for the conversation, and
 * syncRemote reports it to the server. Both methods choose a path by category: 0 and 7 go through
 * PersonalMessageProcessor, 10 goes through GpChatProcessor with a database chosen by metaInfo,
 * and any other category only touches LocalDatabaseProcessor. In every branch, enabled decides
 * whether the row is deleted (true) or marked read (false).
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

public class CacheBeanHandler extends BatchHandler {
    @Override
    public void syncRemote(Object o) throws Exception {
        syncCacheBean((ConversationCache) o);
    }

    @Override
    public void saveLocal(Object o) throws Exception {
        saveCacheBean((ConversationCache) o);
    }

    public void saveCacheBean(ConversationCache cacheBean) throws Exception {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        LocalDatabaseProcessor localDatabaseProcessor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
        // Categories 0 and 7 also clear the stored messages for this id before the row is removed
        // or marked.
        if (cacheBean.category == 0 ||
                cacheBean.category == 7) {
            PersonalMessageProcessor personalMessageProcessor = ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
            personalMessageProcessor.clearMessages(database, cacheBean.id);
            if (cacheBean.enabled) {
                localDatabaseProcessor.deleteRow(cacheBean.id, cacheBean.category, database);
            } else {
                localDatabaseProcessor.markRead(cacheBean.id, cacheBean.category, database);
            }
            // hasData is called after the row change, once per entry.
            personalMessageProcessor.hasData();
        } else if (cacheBean.category == 10) {
            // group conversations live in a database of their own
            SQLiteDatabase db2 = DatabaseHelper2.getDatabase(cacheBean.metaInfo).getWritableDatabase();
            GpChatProcessor gpChatProcessor = ProcessorRegistry.getProcessor(GpChatProcessor.class);
            gpChatProcessor.removeChat(cacheBean.id);
            if (cacheBean.enabled) {
                localDatabaseProcessor.deleteRow(cacheBean.id, cacheBean.category, db2);
            } else {
                localDatabaseProcessor.markRead(cacheBean.id, cacheBean.category, db2);
            }
            gpChatProcessor.hasData();
        } else {
            if (cacheBean.enabled) {
                localDatabaseProcessor.deleteRow(cacheBean.id, cacheBean.category, database);
            } else {
                localDatabaseProcessor.markRead(cacheBean.id, cacheBean.category, database);
            }
            localDatabaseProcessor.isOpen();
        }
    }

    /**
     * Only categories 0, 7 and 10 send anything, and any other category returns without a request.
     */
    public void syncCacheBean(ConversationCache cacheBean) throws Exception {
        if (cacheBean.category == 0 ||
                cacheBean.category == 7) {
            // A time of 0 is replaced by the current clock. Otherwise the stored time is sent as a
            // decimal string, for example 1500 becomes "1500".
            long time = cacheBean.getTime() == 0L ? System.currentTimeMillis() : cacheBean.getTime();
            String newer = String.valueOf(time);
            // Category 0 sends state "0" and category 7 sends state "2".
            String state = String.valueOf(cacheBean.category == 0 ? 0 : 2);
            ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).markMessage(state, cacheBean.id, newer);
        } else if (cacheBean.category == 10) {
            long time = cacheBean.getTime() == 0L ? System.currentTimeMillis() : cacheBean.getTime();
            String newer = String.valueOf(time);
            String chatId = cacheBean.metaInfo;
            String roomId = cacheBean.id;
            // A group entry with no chat id or room id is skipped without a request.
            if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(roomId)) {
                return;
            }
            // A joinChat failure is printed and swallowed, so it does not stop syncAll for the
            // remaining entries.
            try {
                ProcessorRegistry.getProcessor(GpChatProcessor.class).joinChat(chatId, roomId, newer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Class getEntityClass() {
        return ConversationCache.class;
    }

    @Override
    public void onComplete(Object o) throws Exception {
    }
}
