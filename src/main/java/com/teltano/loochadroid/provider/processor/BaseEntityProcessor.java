/*
 * Parses server JSON into an entity of the class given by getElementClass and writes it to SQLite
 * on the database task queue. The entity is deleted instead of saved when its disabled value is
 * the string "true". Subclasses supply the row work by overriding the empty saveEntity,
 * updateEntity and deleteEntity hooks, and can run a step after each commit through shouldSkip.
 * load hands JSON to parseAndSave, which returns before the write has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class BaseEntityProcessor<E extends ServerEntity> extends AbstractBaseProcessor {
    private ContentNotifier notifier = new ContentNotifier();

    public void saveEntity(E e, SQLiteDatabase db) throws Exception {

    }

    public void updateEntity(E e, SQLiteDatabase db) throws Exception {

    }

    public void deleteEntity(E e, SQLiteDatabase db) throws Exception {

    }

    /**
     * postNotify calls this after the entity's transaction has committed and ignores the result,
     * so overrides use it for follow-up work such as change notifications.
     */
    public boolean shouldSkip(E e) throws Exception {
        return false;
    }

    public void notifyChanges(Context context) {
        notifier.notifyUris(context);
    }

    public static class ContentNotifier {
        private HashSet<Uri> uris;

        public void notifyUris(Context context) {
            // Does nothing unless a context is given and the URI set has been filled; each URI
            // gets one notifyChange with no observer.
            if (context != null && uris != null && !uris.isEmpty()) {
                Iterator<Uri> it = uris.iterator();
                while (it.hasNext()) {
                    context.getContentResolver().notifyChange(it.next(), null);
                }
            }
        }
    }

    public void saveEntities(SQLiteDatabase db, List<E> entities) throws Exception {
        AppLogger.debug("robin", "server entity size is ", entities.size());
        for (int i = 0; i < entities.size(); i++) {
            E e = entities.get(i);
            // A null or any value other than "true" counts as enabled, so the entity is saved. No
            // transaction is opened here, so the caller owns it.
            if ("true".equals(e.getDisabled())) {
                deleteEntity(e, db);
            } else {
                saveEntity(e, db);
            }
        }
    }

    public E parseAndSave(String json) {
        E entity = null;
        try {
            entity = (E) JsonSerializer.fromJsonSafe(json, getElementClass());
            // JSON that fromJsonSafe cannot map gives null, and no write is queued.
            if (entity == null) {
                return null;
            }
            AppLogger.info("Notify",json);
            postNotify(entity);
        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    protected void postNotify(final E entity) {
        TaskExecutor.DatabaseTask writeTask = new TaskExecutor.DatabaseTask() {

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    db = DatabaseHelper.getInstance().getWritableDatabase();
                    db.beginTransaction();
                    if ("true".equals(entity.getDisabled())) {
                        deleteEntity(entity, db);
                    } else {
                        saveEntity(entity, db);
                    }
                    // If a hook throws before this line, finally ends the transaction unmarked, so
                    // the save or delete is rolled back and the exception is only printed.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // transaction is already closed, nothing left for the finally block
                    db = null;
                    shouldSkip(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                return false;
            }
        };
        DatabaseHelper.getInstance().runAsync(writeTask);
    }

    @Override
    public Object load(String json) {
        return parseAndSave(json);
    }
}
