/*
 * Opens and caches one SQLite helper per user id, builds each schema from a registered list of
 * Table objects, and offers small helpers for transactions, raw queries and upserts. getDatabase
 * is the entry point: id "-1" maps to a single default helper on the shared file, and any other id
 * maps to a cached helper on db_<id>.db. Opening a new user closes the other cached helpers except
 * the anonymous visitor's. onCreate and onUpgrade walk the same table list, creating tables and
 * then applying each table's added columns and upgrade SQL. The static attach/detach pair mounts
 * the visitor's file on the logged-in user's connection under the alias anony_db.
 */
package com.teltano.loochadroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.table.ConversationTable;
import com.teltano.loochadroid.database.table.Table;
import com.teltano.loochadroid.database.table.FriendsTable;
import com.teltano.loochadroid.database.table.GpChatTable;
import com.teltano.loochadroid.database.table.PersonalMessageTable;
import com.teltano.loochadroid.database.table.StatisticPageTable;
import com.teltano.loochadroid.database.table.SyncTimesTable;
import com.teltano.loochadroid.utils.SqlUtils;
import com.teltano.loochadroid.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper2 extends SQLiteOpenHelper {

    /**
     * User id this helper was built for; "-1" selects the shared default file.
     */
    protected String userId;

    /**
     * Helper for whoever is logged in now; the id is read on every call, so the result follows
     * login changes.
     */
    public static DatabaseHelper2 getInstance() {
        return getDatabase(LoochaSettings.getLoginUserId());
    }

    /**
     * Per-user helpers keyed by user id, created on first use. After each new entry it holds only
     * that user plus, if present, the anonymous visitor's helper, because getDatabase evicts the
     * rest.
     */
    private static Map<String, DatabaseHelper2> instances;

    /**
     * Synchronized on the class, so concurrent callers cannot build two helpers for one id.
     * Example: ask for A, then B. A is built and cached. Asking for B builds B, closes and drops A
     * (unless A is the visitor anonymous id), then caches B. Asking for A again builds a fresh
     * helper.
     */
    public static synchronized DatabaseHelper2 getDatabase(String userId) {
        DatabaseHelper2 db;
        if (TextUtils.equals(userId, "-1")) {
            if (defaultDatabase == null) {
                defaultDatabase = AppUtil.getInstance().createDatabaseHelper(BaseApplication.getInstance(), userId);
            }
            db = defaultDatabase;
        } else {
            if (instances == null) {
                instances = new HashMap<String, DatabaseHelper2>(1);
            }
            if (instances.containsKey(userId)) {
                db = instances.get(userId);
            } else {
                db = AppUtil.getInstance().createDatabaseHelper(BaseApplication.getInstance(), userId);
                // Iterates over a copy of the keys because entries are removed inside the loop;
                // removing through the live keySet while iterating it would throw
                // ConcurrentModificationException.
                Set<String> keys = new HashSet<String>(instances.keySet());
                for (String key : keys) {
                    // The anonymous visitor's helper is kept open so it survives a switch to a
                    // logged-in user.
                    if (!TextUtils.equals(key, LoochaSettings.getVisitorAnonymousId())) {
                        DatabaseHelper2 temp = instances.get(key);
                        if (temp != null) {
                            // A failed close is logged, and the entry is still removed, so
                            // eviction finishes.
                            try {
                                temp.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        instances.remove(key);
                    }
                }
                instances.put(userId, db);
            }
        }
        return db;
    }

    /**
     * Closes the default helper and every per-user helper; later getDatabase calls reopen them on
     * demand. Close errors are logged and skipped so one failure does not leave the others open.
     */
    public static synchronized void closeAll() {
        if (defaultDatabase != null) {
            try {
                defaultDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultDatabase = null;
        }
        if (instances != null) {
            Collection<DatabaseHelper2> collection = instances.values();
            for (DatabaseHelper2 db : collection) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instances.clear();
        }
    }

    /**
     * Serializes attachAnonymousDb and detachAnonymousDb against each other; it is separate from
     * the class lock that guards getDatabase.
     */
    private static final Object lock = new Object();
    private static DatabaseHelper2 defaultDatabase = null;
    private static final String TAG = DatabaseHelper2.class.getSimpleName();

    /**
     * registerTables runs inside this constructor, so a subclass override executes before the
     * subclass's own constructor body. Overrides should only call addTable.
     */
    protected DatabaseHelper2(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, String userId) {
        super(context, dbName, factory, version);
        this.userId = userId;
        registerTables();
    }

    public DatabaseHelper2(Context context, String userId) {
        // Maps the user id to a file name and fixes the schema version at 9, which
        // SQLiteOpenHelper compares with the stored version to choose onCreate or onUpgrade.
        // Example: "42" gives db_42.db; "-1" gives the shared default file.
        this(context, TextUtils.equals(userId, "-1") ? "db_loocha_new.db" : databaseFileName(userId), null, 9, userId);
        this.userId = userId;
    }

    /**
     * Set by onUpgrade when a cache-only table had to be created; read once through
     * consumeResetFlag.
     */
    private boolean needsReset = false;

    /**
     * Returns the flag and clears it, so only the first caller after an upgrade sees true.
     */
    public boolean consumeResetFlag() {
        boolean ret = needsReset;
        needsReset = false;
        return ret;
    }

    public static String databaseFileName(String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append("db_");
        sb.append(userId);
        sb.append(".db");
        return sb.toString();
    }

    /**
     * Registration order is the order in which onCreate and onUpgrade process tables; subclasses
     * extend this list.
     */
    protected void registerTables() {
        addTable(new SyncTimesTable());
        addTable(new FriendsTable());
        addTable(new StatisticPageTable());
        addTable(new PersonalMessageTable());
        addTable(new GpChatTable());
        addTable(new ConversationTable());
    }

    /**
     * Pair with finishTransaction, calling markTransactionSuccessful in between to commit; ending
     * without marking rolls the transaction back.
     */
    public SQLiteDatabase openTransaction() {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    public void markTransactionSuccessful(SQLiteDatabase db) {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    public void finishTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public Cursor queryRaw(String sql) {
        return queryRawWithArgs(sql, null);
    }

    /**
     * Returns null instead of throwing when the database cannot be opened or the SQL fails.
     * Callers must null-check the cursor and close it when done.
     */
    public Cursor queryRawWithArgs(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Hands the task to the shared TaskExecutor and returns without waiting for it.
     */
    public static void runInBackground(Runnable runnable) {
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        taskExecutor.execute(runnable);
    }

    private List<Table> tables;

    /**
     * The list is created lazily because the first call comes from the constructor, through
     * registerTables.
     */
    protected void addTable(Table table) {
        if (tables == null) {
            tables = new ArrayList<Table>();
        }
        tables.add(table);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Table> getTables() {
        return tables;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAllTables(sqLiteDatabase);
    }

    /**
     * Each table is created and then has its upgrade steps applied from version 0, so a fresh
     * database also runs every column addition and upgrade statement the table defines.
     */
    private void createAllTables(SQLiteDatabase sqLiteDatabase) {
        List<Table> tables = getTables();
        for (Table table : tables) {
            createTable(sqLiteDatabase, table);
            initTable(sqLiteDatabase, table);
        }
    }


    /**
     * The stored version arrives as the second argument and the target as the third. A table whose
     * getVersion is above the stored version is created, and if it is cache-only the reset flag is
     * raised. Every table then gets its upgrades from the stored version. Example: a UserDatabase
     * upgrading from 5 creates ChatRoomTable (version 6) but not WaterfallTable (version 4), and
     * both run applyUpgrades with 5.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int injectedTableVersion, int currentTableTargetVersion) {
        List<Table> tables = getTables();
        for (Table table : tables) {
            final int tableVersion = table.getVersion();
            if (tableVersion > injectedTableVersion) {
                createTable(sqLiteDatabase, table);
                // The |= keeps the flag set once any table has raised it during this upgrade.
                needsReset |= table.isCacheOnly();
            }
            applyUpgrades(sqLiteDatabase, injectedTableVersion, table);
        }

    }

    /**
     * The statement text comes from SqlUtils.createTableSql. It is logged before it runs, and an
     * SQL error propagates to the caller.
     */
    protected void createTable(SQLiteDatabase sqLiteDatabase, Table table) {
        String sql = SqlUtils.createTableSql(table);
        AppLogger.debug(TAG, "createTable : ", sql);
        sqLiteDatabase.execSQL(sql);
    }

    protected void initTable(SQLiteDatabase sqLiteDatabase, Table table) {
        applyUpgrades(sqLiteDatabase, 0, table);
    }

    /**
     * Runs the column-add statements first and the table's own upgrade SQL second, so custom
     * statements can refer to newly added columns. Either list may be null or empty. A failing
     * statement throws and stops the remaining ones.
     */
    protected void applyUpgrades(SQLiteDatabase sqLiteDatabase, int currentTableVersion, Table table) {
        List<String> sqls = SqlUtils.addColumnSqls(currentTableVersion, table);
        if (sqls != null && !sqls.isEmpty()) {
            for (String sql : sqls) {
                AppLogger.debug(TAG, "upgradeTable : ", sql);
                sqLiteDatabase.execSQL(sql);
            }
        }
        sqls = table.getUpgradeSql(currentTableVersion);
        if (sqls != null && !sqls.isEmpty()) {
            for (String sql : sqls) {
                AppLogger.debug(TAG, "upgradeTable : ", sql);
                sqLiteDatabase.execSQL(sql);
            }
        }
    }

    /**
     * With true, it only closes every open helper and removes no rows. With false, it empties
     * every local-only table of this helper inside one transaction and keeps the tables
     * themselves.
     */
    public void clearData(boolean dropLoginUserData) {
        if (dropLoginUserData) {
            closeAll();
        } else {
            SQLiteDatabase db = openTransaction();
            List<Table> tables = getTables();
            for (Table table : tables) {
                if (table.isLocalOnly()) {
                    AppLogger.debug(TAG, "delete table: ", table.getTableName());
                    db.delete(table.getTableName(), null, null);
                }
            }
            markTransactionSuccessful(db);
            finishTransaction(db);
        }
    }

    /**
     * Matches an existing row by the _id value in cv.
     */
    public static void upsert(SQLiteDatabase db, String tableName, ContentValues cv) {
        upsertWhere(db, tableName, cv, null, null);
    }

    /**
     * Updates every row that matches the selection if at least one exists; otherwise inserts cv.
     * Without a selection, the match is on cv's _id. If cv has no _id, the lookup is skipped and
     * the row is inserted, even when a selection is given. Example: cv with _id "7" updates a
     * stored row 7; with no row 7, it is inserted.
     */
    public static void upsertWhere(SQLiteDatabase db, String tableName, ContentValues cv, String selection, String[] selectionArgs) {
        String replaceId = cv.getAsString("_id");
        if (TextUtils.isEmpty(selection)) {
            selection = "_id =? ";
            selectionArgs = new String[]{replaceId};
        }
        if (!TextUtils.isEmpty(replaceId)) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    db.update(tableName, cv, selection, selectionArgs);
                    return;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        db.insert(tableName, null, cv);
    }

    /**
     * Renames "db_loocha_new.db" to the logged-in user's file, only if that file does not already
     * exist. The default helper is closed and dropped first so the file is not open while it is renamed.
     */
    public static void migrateLegacyDatabase() {
        AppLogger.debug("NewDatabaseManager", "renameOldDbWithUserId");
        try {
            // Taken on the class, the same lock getDatabase uses, so closing the default helper
            // does not interleave with getDatabase creating or returning it.
            synchronized (DatabaseHelper2.class) {
                if (defaultDatabase != null) {
                    defaultDatabase.close();
                    defaultDatabase = null;
                }
            }
            File oldFile = BaseApplication.getInstance().getDatabasePath("db_loocha_new.db");
            File newFile = BaseApplication.getInstance().getDatabasePath(databaseFileName(LoochaSettings.getLoginUserId()));
            // Skips the rename when the logged-in user's file already exists, so existing per-user
            // data is not overwritten.
            if (oldFile != null && oldFile.exists() && (newFile == null || !newFile.exists())) {
                String oldFilePath = oldFile.getParent();
                if (!TextUtils.isEmpty(oldFilePath)) {
                    // The target is built in the old file's directory, using the logged-in user's
                    // file name.
                    File newUserIdFile = new File(oldFilePath + File.separator + databaseFileName(LoochaSettings.getLoginUserId()));
                    AppLogger.debug("NewDatabaseManager", "new db file: ", newUserIdFile.getAbsolutePath());
                    oldFile.renameTo(newUserIdFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a visitor anonymous id is set, its file exists and the ATTACH
     * succeeds; otherwise returns false. The file is attached to the logged-in user's writable
     * connection, where its tables become reachable as anony_db.<table>.
     */
    public static boolean attachAnonymousDb() {
        synchronized (lock) {
            if (!TextUtils.isEmpty(LoochaSettings.getVisitorAnonymousId())) {
                String dbName = databaseFileName(LoochaSettings.getVisitorAnonymousId());
                File dbFile = BaseApplication.getInstance().getDatabasePath(dbName);
                if (dbFile.exists()) {
                    try {
                        DatabaseHelper2 database = getDatabase(LoochaSettings.getLoginUserId());
                        SQLiteDatabase db = database.getWritableDatabase();
                        db.execSQL("attach database '" + dbFile.getPath() + "' as anony_db ");
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false, after logging, when the DETACH fails, for example when nothing is attached
     * under anony_db.
     */
    public static boolean detachAnonymousDb() {
        synchronized (lock) {
            DatabaseHelper2 database = getDatabase(LoochaSettings.getLoginUserId());
            SQLiteDatabase db = database.getWritableDatabase();
            try {
                db.execSQL("detach anony_db");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
