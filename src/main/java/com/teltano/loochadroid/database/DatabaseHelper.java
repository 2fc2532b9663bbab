/*
 * One helper exists per signed-in user, and getInstance swaps it when the login id changes. The
 * file name is the per-user name, and the base class's own name is kept only as the legacy source
 * for renameOldDatabase. Each pair of create and clear methods routes through a second method so
 * that subclasses can extend the base step.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.dao.DatabaseManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.io.File;

/**
 * The per-user database of cached server data ("db_loocha_&lt;userId&gt;.db"). Its base tables and
 * the version 2 step come from {@link DatabaseManager}; subclasses replay their own steps on top.
 * Work handed to it runs on the {@link TaskExecutor} thread.
 */
public class DatabaseHelper extends DatabaseManager {

    /**
     * The user whose file this helper opened; getInstance compares it with the current login id.
     */
    protected String userId;

    /**
     * The helper of the signed-in user's file; when another user has signed in since, the old
     * helper is closed and one for the current user takes its place.
     */
    public static synchronized DatabaseHelper getInstance() {
        DatabaseHelper helper = (DatabaseHelper) DatabaseManager.getInstance();
        // TextUtils.equals treats two nulls as equal, so a helper made with a null user id is kept
        // while no one is signed in.
        if (!TextUtils.equals(helper.userId, LoochaSettings.getLoginUserId())) {
            // The old helper is released first, so the next getInstance builds a helper for the
            // current login.
            releaseInstance();
            helper = (DatabaseHelper) DatabaseManager.getInstance();
        }
        return helper;
    }

    protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String userId) {
        super(context, name, factory, version);
        this.userId = userId;
    }

    public DatabaseHelper(Context context, String userId) {
        // Version 3 of the per-user file.
        this(context, getOldDatabaseName(userId), null, 3, userId);
    }

    /**
     * For example, "42" gives "db_loocha_42.db".
     */
    public static String getOldDatabaseName(String userId) {
        return "db_loocha_" + userId + ".db";
    }

    /**
     * The single file that kept this data before it was kept per user.
     */
    protected String loochaDatabaseFileName() {
        return super.databaseFileName();
    }

    @Override
    protected String databaseFileName() {
        // The per-user name given to the constructor replaces the base class's single file name.
        return getDatabaseName();
    }

    /**
     * Renames the single legacy file to the logged-in user's file, only if that file does not
     * exist yet.
     */
    public static void renameOldDatabase() {
        try {
            // getInstance may first replace a stale helper, so the legacy name is taken from the
            // current user's helper.
            String legacyName = getInstance().loochaDatabaseFileName();
            File oldFile = BaseApplication.getInstance().getDatabasePath(legacyName);
            File newFile = BaseApplication.getInstance().getDatabasePath(getOldDatabaseName(LoochaSettings.getLoginUserId()));
            // The rename happens only when the legacy file exists and the user has no file yet, so
            // an existing per-user file is never overwritten.
            if (oldFile != null && oldFile.exists() && !newFile.exists()) {
                AppLogger.debug("db", "rename ", legacyName, " to ", newFile.getName());
                oldFile.renameTo(newFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createMessageTables(SQLiteDatabase db) {
        // Subclasses override createSupportTables to add tables and still reach the base creation
        // through super.
        createSupportTables(db);
    }

    protected void createSupportTables(SQLiteDatabase db) {
        super.createMessageTables(db);
    }

    @Override
    protected void clearAllTables(SQLiteDatabase db, boolean fullReset) {
        // The flag goes through unchanged to the base class as its keep argument.
        clearTables(db, fullReset);
    }

    protected void clearTables(SQLiteDatabase db, boolean keep) {
        super.clearAllTables(db, keep);
    }

    public void resetDatabase(boolean fullReset) {
        // Clears on the writable database, opening or creating the file if needed.
        clearTables(getWritableDatabase(), fullReset);
    }

    public void markTransactionSuccessful(SQLiteDatabase db) {
        setTransactionSuccessful(db);
    }

    public Cursor rawQuery(String sql, String[] args) {
        // rawQuery and rawQuery2 run the same query.
        return query(sql, args);
    }

    public Cursor rawQuery2(String sql, String[] args) {
        return query(sql, args);
    }

    public void submit(Runnable task) {
        // The four task entry points are the same: each hands the runnable to runAsync.
        runAsync(task);
    }

    public void execute(Runnable task) {
        runAsync(task);
    }

    public void addTask(Runnable task) {
        runAsync(task);
    }

    public void enqueue(Runnable task) {
        runAsync(task);
    }

    public String getUserId() {
        return userId;
    }
}
