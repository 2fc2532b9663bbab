/*
 * Reads and writes rows of the "_conversations" table, where a conversation is identified by its
 * _id together with its _category, on the writable database from DatabaseHelper2. Methods that
 * take an SQLiteDatabase write through the handle the caller passes, so they can run inside the
 * caller's transaction. The other methods fetch the shared database themselves. No write notifies
 * observers on its own. Observers learn of changes only through notifyDataChanged, which isOpen
 * also calls. queryById builds one union query that collapses three categories into a single row
 * each.
 */
package com.teltano.loochadroid.provider.processor.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.ModelProvider;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;

/**
 * The conversation list of the signed-in user: one row of "_conversations" per peer id and
 * category (the worker that owns the conversation, e.g. 6 group space, 9 chat room, 10 group
 * chat). The message tables' triggers keep most rows current; this writes the rest.
 */
public class LocalDatabaseProcessorImpl implements LocalDatabaseProcessor {

    private static final String TABLE = "_conversations";
    /**
     * Composite key for single-conversation writes. Every use binds it through key(), so the
     * arguments must stay in order: peer id first, then category.
     */
    private static final String KEY = "_id=? AND _category=?";

    /**
     * Selection arguments are strings, so the category is converted: ("42", 10) gives {"42",
     * "10"}.
     */
    private static String[] key(String recordId, int worker) {
        return new String[]{recordId, String.valueOf(worker)};
    }

    /**
     * Called again for each operation; this class keeps no database handle.
     */
    private static SQLiteDatabase database() {
        return DatabaseHelper2.getInstance().getWritableDatabase();
    }

    @Override
    public Cursor queryRows(String selection, String[] selectionArgs, String sortOrder) {
        // Null columns returns every column, and the selection is passed through unchanged. The
        // caller owns the returned cursor and must close it.
        return database().query(TABLE, null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the newest conversation with that peer id, or null when there is none.
     */
    @Override
    public ConversationCache getRecord(String recordId) {
        // Only _id is filtered, so rows of every category match. Sorting by _time DESC with limit
        // "1" keeps the most recent one.
        Cursor cursor = database().query(TABLE, null, "_id=?", new String[]{recordId}, null, null, "_time DESC", "1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ConversationCache cache = new ConversationCache();
                cache.loadFromCursor(cursor);
                return cache;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void saveItem(ModelProvider broadcastInfo) {
        // Any failure is printed and swallowed, so callers of saveItem never learn whether the row
        // was written.
        try {
            saveItemTx(broadcastInfo, database());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row of the provided conversation, or inserts it when there is none yet.
     */
    @Override
    public void saveItemTx(ModelProvider broadcastInfo, SQLiteDatabase db) throws Exception {
        ConversationCache cache = broadcastInfo.resolve();
        ContentValues values = cache.toContentValues(new ContentValues(), null);
        // The key comes from the resolved cache's own id and category, so the row updated or
        // inserted is the one the values describe.
        DatabaseHelper2.upsertWhere(db, TABLE, values, KEY, key(cache.id, cache.category));
    }

    @Override
    public void updateRow(String recordId, int worker, ContentValues values, SQLiteDatabase db) {
        // When no row has this key, nothing changes and nothing is inserted.
        db.update(TABLE, values, KEY, key(recordId, worker));
    }

    /**
     * Drops the conversation, for example when its group is gone.
     */
    @Override
    public void setFlag(String recordId, int worker) {
        deleteRow(recordId, worker, database());
    }

    @Override
    public void deleteRow(String recordId, int worker, SQLiteDatabase db) {
        db.delete(TABLE, KEY, key(recordId, worker));
    }

    /**
     * Updates the conversation with that peer only while it still shows the message originalId.
     */
    @Override
    public void updateWhere(String selection, int worker, String recordId, ContentValues values, SQLiteDatabase db) {
        // The parameter selection is bound to _id, worker to _category and recordId to
        // _original_id. If the conversation's _original_id no longer matches, zero rows change.
        db.update(TABLE, values, KEY + " AND _original_id=?", new String[]{selection, String.valueOf(worker), recordId});
    }

    /**
     * Called once a write has reached the conversations (the sync's writers call it with no use for
     * the answer): tells the conversation lists to reload.
     */
    @Override
    public boolean isOpen() {
        // The change notification is sent before the open state is read, so it goes out whatever
        // isOpen returns.
        notifyDataChanged();
        return database().isOpen();
    }

    /**
     * The chat tab's list, in the given order: every conversation outside categories 6, 7 and 10
     * (?1, ?2, ?3), and each of those three as its newest row with the category's summed unread
     * (_all_unread), as the visitor's list shows them.
     */
    @Override
    public Cursor queryById(String id) {
        // Numbered parameters let each category value be reused in several places. The constant 0
        // for _all_unread gives this branch the same columns as the collapsed branches.
        String collapsed = "(SELECT *, 0 AS _all_unread FROM " + TABLE + " WHERE _category NOT IN (?1, ?2, ?3)";
        // One branch per collapsed category. For example, i = 3 binds "10": it takes the newest
        // row of category 10 and the sum of _unread over all category 10 rows. A category with no
        // rows adds no row.
        for (int i = 1; i <= 3; i++) {
            collapsed += " UNION SELECT c.*, (SELECT SUM(_unread) FROM " + TABLE + " WHERE _category = ?" + i + ") AS _all_unread"
                    + " FROM (SELECT * FROM " + TABLE + " WHERE _category = ?" + i + " ORDER BY _time DESC LIMIT 1) AS c";
        }
        // The parenthesised union is passed as the table name. The id argument becomes the ORDER
        // BY clause, and a null id leaves the order unspecified.
        return database().query(collapsed + ")", null, null, new String[]{"6", "7", "10"}, null, null, id);
    }

    @Override
    public void setStatus(String id, int type) {
        ContentValues values = new ContentValues();
        values.put("_status", type);
        // Matches only on _id, so every category's row for this peer gets the status.
        database().update(TABLE, values, "_id=?", new String[]{id});
    }

    /**
     * Empties the conversation (its messages were cleared) but keeps it in the list.
     */
    @Override
    public void markRead(String recordId, int worker, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.putNull("_message");
        values.put("_unread", 0);
        values.put("_at_flag", 0);
        db.update(TABLE, values, KEY, key(recordId, worker));
    }

    /**
     * Clears the unread count once the conversation's messages have been read.
     */
    @Override
    public void markUnread(String recordId, int worker, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_unread", 0);
        values.put("_at_flag", 0);
        db.update(TABLE, values, KEY, key(recordId, worker));
    }

    /**
     * Counts one more unread message in the conversation.
     */
    @Override
    public void markDeleted(String recordId, int worker, SQLiteDatabase db) {
        // The increment happens inside SQL, so the count is not read and written back from Java.
        db.execSQL("UPDATE " + TABLE + " SET _unread=_unread+1 WHERE " + KEY, key(recordId, worker));
    }

    /**
     * Tells the conversation lists and the category lists (pickups, notices) to reload, e.g. once
     * a batch of rows has been written.
     */
    @Override
    public void notifyDataChanged() {
        // Both URIs are notified with no observer to skip, so every registered observer of either
        // URI is told.
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CONVERSATIONS, null);
        BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CATEGORY_CONVERSATIONS, null);
    }
}
