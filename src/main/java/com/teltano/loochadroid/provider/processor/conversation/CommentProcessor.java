/*
 * Base for comment stores that persist a Comment subtype in a table named by the subclass, with
 * the subclass supplying the row mapping through toContentValues. A save leaves in place an
 * existing row whose _floor is positive and replaces any other row. Deletes go to the base class
 * removal. addComment reconciles a comment first stored under a random placeholder id with the
 * server result. On success it writes the real row and removes the placeholder; on failure it only
 * updates the placeholder's columns.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PairCache;

public abstract class CommentProcessor<E extends Comment> extends EntityProcessor2<E>
        implements com.teltano.loochadroid.provider.processor.CommentProcessor<E> {

    private static final String TAG = CommentProcessor.class.getSimpleName();

    protected PairCache dataHelper = new PairCache();

    protected abstract ContentValues toContentValues(E entity);

    @Override
    protected void saveEntity(E entity, SQLiteDatabase db) throws Exception {
        replaceComment(entity, db);
    }

    @Override
    protected void deleteEntity(E entity, SQLiteDatabase db) throws Exception {
        removeComment(entity, db);
    }

    // Keeps rows that already have a floor number, replaces all others
    protected void replaceComment(E entity, SQLiteDatabase db) throws Exception {
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), new String[]{"_floor"}, "_id=?", new String[]{entity.getId()}, null, null, null);
            // Example: a stored row with _floor 3 is left untouched, even if the incoming entity
            // differs. A missing row, or a row with _floor 0 or less, is replaced in full.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex("_floor")) > 0) {
                AppLogger.debug(TAG, "has floor, not need update ");
            } else {
                db.replace(getTableName(), null, toContentValues(entity));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    protected void removeComment(E entity, SQLiteDatabase db) throws Exception {
        // Delegates straight to the base class removal. deleteEntity goes through this method, so
        // a subclass can change removal by overriding it.
        super.deleteEntity(entity, db);
    }


    @Override
    public void addComment(final E comment, final String randomId) {
        final ContentValues values = toContentValues(comment);
        // The status is added on top of the subclass mapping, so both branches write it.
        values.put("_status", comment.status);
        // Status 0 with a non-null comment body is treated as success. Anything else only updates
        // the placeholder row.
        if (comment.status == 0 && comment.comment != null) {
            final String newMessagId = comment.getId();
            runOnDbThread(new TaskExecutor.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    AppLogger.debug(TAG, "randomId is  ", randomId, ", commentId is ", newMessagId);
                    AppLogger.debug(TAG, "success ", values.toString());
                    // The comment is stored under its server id first, and only then is the
                    // placeholder row deleted by randomId.
                    db.replace(getTableName(), null, values);
                    db.delete(getTableName(), "_id=?", new String[]{randomId});
                    AppLogger.debug(TAG, "success, update local comment message");
                    hasData();
                    deleteComment(comment.relatedSpaceMessageId);
                    return false;
                }

            });
        } else {
            runOnDbThread(new TaskExecutor.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    // The failure path keeps the placeholder id and rewrites its columns,
                    // including the new status.
                    db.update(getTableName(), values, "_id=?", new String[]{randomId});
                    AppLogger.debug(TAG, "fail, update local comment message");
                    hasData();
                    return false;
                }

            });
        }
    }
}
