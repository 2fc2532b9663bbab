/*
 * Declares local SQLite access for records: cursor queries, a ConversationCache read by record id,
 * and saving ModelProvider items. It also updates, flags, marks read, unread or deleted, and
 * deletes rows by record id and worker number.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.ModelProvider;

public interface LocalDatabaseProcessor extends ProcessorMarker {
    Cursor queryRows(String selection, String[] selectionArgs, String sortOrder);

    ConversationCache getRecord(String recordId);

    void saveItem(ModelProvider broadcastInfo);

    /**
     * Unlike saveItem, this takes the caller's database and may throw, so it can run inside a
     * transaction that the caller opens and ends.
     */
    void saveItemTx(ModelProvider broadcastInfo, SQLiteDatabase db) throws Exception;

    /**
     * Like the other methods that take a SQLiteDatabase, this leaves the choice of connection, and
     * any surrounding transaction, to the caller.
     */
    void updateRow(String recordId, int worker, ContentValues values, SQLiteDatabase db);

    void setFlag(String recordId, int worker);

    void deleteRow(String recordId, int worker, SQLiteDatabase db);

    void updateWhere(String selection, int worker, String recordId, ContentValues values, SQLiteDatabase db);

    boolean isOpen();

    Cursor queryById(String id);

    void setStatus(String id, int type);

    void markRead(String recordId, int worker, SQLiteDatabase db);

    void markUnread(String recordId, int worker, SQLiteDatabase db);

    void markDeleted(String recordId, int worker, SQLiteDatabase db);

    void notifyDataChanged();
}
