/*
 * Keeps one table, _sync_files, that holds both local-storage rows (_locate 0) and server rows
 * (_locate 1), and serves cursors for browsing either side. Server SyncFile entities come in
 * through the BaseEntityProcessor hooks, become SyncFileCache entries and are upserted by
 * saveEntry, which looks up an existing row by local path or by server id. Local browsing in
 * buildLocalCursor has a fixed order: listLocalFiles fills the shared pendingFiles set,
 * refreshLocalEntries reconciles stored rows against it, and collectLocalFiles merges the rest,
 * clears the set and queues new directories for an asynchronous insert. The static context set by
 * queryFiles is what lets notifyProviders tell observers about changes.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.download.DownloadManager;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds no per-call state except pendingFiles, so scans on one instance must not interleave.
 */
public class FileProcessor extends BaseEntityProcessor {

    private static FileProcessor instance;
    /**
     * Column order must match the twelve values buildLocalCursor passes to addRow, position by
     * position.
     */
    private static String[] columnNames = new String[]{"_id",
            "_local_parent_id",
            "_file_name",
            "_local_path",
            "_meta_data",
            "_locate",
            "_local_date",
            "_thumb_url",
            "_file_type",
            "_create_time",
            "_update_time",
            "_create_folder"};

    /**
     * listLocalFiles adds to this set, refreshLocalEntries reads it, and collectLocalFiles
     * iterates it and then clears it; listLocalFiles never clears it itself, so files from a scan
     * that stops early stay for the next one.
     */
    private HashSet<File> pendingFiles = new HashSet();
    /**
     * Stays null until queryFiles runs; until then notifyProviders sends nothing.
     */
    private static Context context;

    public FileProcessor() {
    }
    
    /**
     * Server saves always use _locate 1, because entryFromFile builds the entry with mode 1 before
     * the upsert.
     */
    @Override
    public void saveEntity(ServerEntity obj, SQLiteDatabase db) throws Exception {
    	saveFile((SyncFile) obj, db);
    }

    /**
     * notifyProviders always returns false, so no entity is skipped; the call is made for its
     * change notifications.
     */
    @Override
    public boolean shouldSkip(ServerEntity obj) throws Exception {
        return notifyProviders((SyncFile) obj);
    }

    @Override
    public void deleteEntity(ServerEntity obj, SQLiteDatabase db) throws Exception {
    	deleteFile((SyncFile) obj, db);
    }

    /**
     * Created lazily on the first call, and the same instance is returned afterwards; AddDirsTask
     * also relies on this instance.
     */
    public static FileProcessor getInstance() {
        if (instance == null) {
            instance = new FileProcessor();
        }

        return instance;
    }

    public void saveFile(SyncFile entry, SQLiteDatabase db) throws Exception {
        SyncFileCache localEntry = entryFromFile(entry);
        saveEntry(localEntry, db);
    }

    /**
     * Only server rows are removed; a local row with the same server id stays, and a null entry
     * does nothing.
     */
    public void deleteFile(SyncFile entry, SQLiteDatabase db) throws Exception {
        if (entry != null) {
            db.execSQL("DELETE FROM _sync_files WHERE _server_id=? AND _locate=1",
                    new Object[]{entry.getId()});
        }
    }

    /**
     * Each call notifies the photos, videos, audios and files storage URIs, so every observer of
     * those lists requeries.
     */
    public boolean notifyProviders(SyncFile entry) {
        if (context != null) {
            context.getContentResolver().notifyChange(ContentUris2.storagePhotosUri, null);
            context.getContentResolver().notifyChange(ContentUris2.storageVideosUri, null);
            context.getContentResolver().notifyChange(ContentUris2.storageAudiosUri, null);
            context.getContentResolver().notifyChange(ContentUris2.storageFilesUri, null);
        }
        return false;
    }

    @Override
    protected Class<SyncFile> getElementClass() {
        return SyncFile.class;
    }

    /**
     * Uses the shared writable database from DatabaseHelper for callers that have no open
     * database.
     */
    public String saveEntry(SyncFileCache syncFile) {
        return saveEntry(syncFile, DatabaseHelper.getInstance().getWritableDatabase());
    }

    /**
     * Upserts and returns the row id as text. Example: a mode 1 entry for server id "42" whose row
     * is _id 7, with entry id -1, gets id 7, is updated and returns "7". An entry that already has
     * an id of 0 or more keeps it, and the update targets that id. When no row matches, the insert
     * result is returned, which is "-1" if db.insert fails.
     */
    public String saveEntry(SyncFileCache syncFile, SQLiteDatabase db) {
        String result = null;
        int id = queryEntryId(syncFile);
        if (id > -1) {
            if (syncFile.id < 0) {
                syncFile.id = id;
            }

            updateEntry(syncFile, db);
            result = String.valueOf(id);
        } else {
            result = insertEntry(syncFile, db);
        }
        return result;
    }

    /**
     * The flag is stored as the text "true" or "false", which is the form queryFolderContents and
     * queryLocal compare against; a blank server id does nothing.
     */
    public void updatePhotoFolder(String serverId, boolean isFolder, SQLiteDatabase db){
        if(!StringUtils.isBlank(serverId)) {
            db.execSQL("UPDATE _sync_files SET _photo_folder = ? WHERE _server_id=?  AND _locate = 1",
                    new String[]{String.valueOf(isFolder), serverId});
        }
    }

    public void updateVideoFolder(String serverId, boolean isFolder, SQLiteDatabase db){
        if(!StringUtils.isBlank(serverId)) {
            db.execSQL("UPDATE _sync_files SET _video_folder = ? WHERE _server_id=?  AND _locate = 1 ",
                    new String[]{String.valueOf(isFolder), serverId});
        }
    }

    public void updateAudioFolder(String serverId, boolean isFolder, SQLiteDatabase db){
        if(!StringUtils.isBlank(serverId)) {
            db.execSQL("UPDATE _sync_files SET _audio_folder = ? WHERE _server_id=?  AND _locate = 1",
                    new String[]{String.valueOf(isFolder), serverId});
        }
    }

    /**
     * Re-parents every server row under sourceServerId to targetServerId; only the target is
     * checked for blankness.
     */
    public void updateServerParentId(String sourceServerId, String targetServerId, SQLiteDatabase db){
        if(!StringUtils.isBlank(targetServerId)){
            db.execSQL("UPDATE _sync_files SET _server_parent_id = ? WHERE _server_parent_id= ?  AND _locate = 1",
                    new String[]{targetServerId, sourceServerId});
        }
    }

    /**
     * Returns the number of rows changed, 0 for a null entry; the row is chosen by
     * syncFileCache.id, not by path or server id.
     */
    private int updateEntry(SyncFileCache syncFileCache, SQLiteDatabase db) {
        int result = 0;
        if (syncFileCache != null) {
            SyncFile syncFile = syncFileCache.syncFile;
            ContentValues values = new ContentValues();
            // The size field of SyncFileCache carries the local parent id, here and in
            // insertEntry, readEntry and addLocalDirs.
            values.put("_local_parent_id", syncFileCache.size);
            values.put("_server_id", syncFile.getId());
            values.put("_server_parent_id", syncFileCache.parentId);
            values.put("_owner_id", syncFile.user_id);
            values.put("_file_name", syncFile.name);
            values.put("_file_type", syncFile.type);
            values.put("_load_url", syncFile.uri);
            values.put("_thumb_url", syncFile.sub_uri);
            values.put("_meta_data", syncFile.meta_data);
            values.put("_create_time", syncFile.time);
            values.put("_update_time", syncFile.update_time);
            values.put("_local_date", syncFile.local_date);
            values.put("_local_path", syncFileCache.localUri);
            values.put("_trans_state", syncFileCache.flags);
            // The three folder flags are written only when true, so an update can set a stored
            // flag but never clear it; insertEntry writes all three either way.
            if(syncFileCache.synced){
                values.put("_audio_folder", String.valueOf(syncFileCache.synced));
            }
            if(syncFileCache.selected){
                values.put("_photo_folder", String.valueOf(syncFileCache.selected));
            }
            if(syncFileCache.dirty){
                values.put("_video_folder", String.valueOf(syncFileCache.dirty));
            }
            // Unlike the three flags above, _create_folder is always written, so false overwrites
            // a stored true.
            values.put("_create_folder", String.valueOf(syncFileCache.checked));
            values.put("_locate", syncFileCache.mode);

            result = db.update("_sync_files", values, " _id=? ", new String[]{String.valueOf(syncFileCache.id)});
        }
        return result;
    }

    /**
     * Stores the new row id back into the entry, so later code such as getOrCreateEntry can use
     * entry.id as a parent id.
     */
    private String insertEntry(SyncFileCache syncFileCache, SQLiteDatabase db) {
        SyncFile syncFile = syncFileCache.syncFile;
        ContentValues values = new ContentValues();
        values.put("_local_parent_id", syncFileCache.size);
        values.put("_server_id", syncFile.getId());
        values.put("_server_parent_id", syncFileCache.parentId);
        values.put("_owner_id", syncFile.user_id);
        // Name and type come from the cache entry's getters here, while updateEntry takes them
        // from the SyncFile fields.
        values.put("_file_name", syncFileCache.getName());
        values.put("_file_type", syncFileCache.getType());
        values.put("_load_url", syncFile.uri);
        values.put("_thumb_url", syncFile.sub_uri);
        values.put("_local_path", syncFileCache.localUri);
        values.put("_meta_data", syncFile.meta_data);
        values.put("_create_time", syncFile.time);
        values.put("_update_time", syncFile.update_time);
        values.put("_local_date", syncFile.local_date);
        values.put("_trans_state", syncFileCache.flags);
        values.put("_audio_folder", String.valueOf(syncFileCache.synced));
        values.put("_photo_folder", String.valueOf(syncFileCache.selected));
        values.put("_video_folder", String.valueOf(syncFileCache.dirty));
        values.put("_create_folder", String.valueOf(syncFileCache.checked));
        values.put("_locate", syncFileCache.mode);
        long id = db.insert("_sync_files", null, values);
        syncFileCache.id = id;

        return String.valueOf(id);
    }

    private void deleteById(long id, SQLiteDatabase db) {
        String idAsString = "'" + id + "'";
        db.execSQL("DELETE FROM _sync_files WHERE _id =" + idAsString);
    }

    /**
     * Finds the existing row for an upsert: mode 0 matches a local row by _local_path, mode 1 a
     * server row by server id. Returns the first matching _id, or -1 when the cursor is null or
     * empty; only modes 0 and 1 build a query.
     */
    private int queryEntryId(SyncFileCache entry) {
        int entryId = -1;
        if (entry != null) {
            String sql = "";
            String[] selectionArgs = null;
            switch (entry.mode) {
                case 0:
                    sql = "SELECT _id FROM _sync_files WHERE _local_path= ? AND _locate = 0";
                    selectionArgs = new String[]{entry.localUri};
                    break;
                case 1:
                    sql = "SELECT _id FROM _sync_files WHERE _server_id=? AND _locate = 1";
                    selectionArgs = new String[]{entry.syncFile.getId()};
                    break;
            }

            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    entryId = cursor.getInt(cursor.getColumnIndex("_id"));
                } else {
                    entryId = -1;
                }
                cursor.close();
            }
        }
        return entryId;
    }

    /**
     * Saves the context in the static field, so later notifyProviders calls reach the content
     * resolver.
     */
    public Cursor queryFiles(Context context, String parentId, String rootPath, int type, int locate) {
        this.context = context;
        return queryEntries(parentId, rootPath, type, locate);
    }

    /**
     * Returns null for a null or "no parent" id, and for a locate other than 0 or 1.
     */
    public Cursor queryEntries(String parentId, String rootPath, int type, int locate) {
        Cursor cursor = null;
        // -999999999 is treated as "no parent"
        if (parentId != null && !parentId.equals(String.valueOf(-999999999))) {
            if (locate == 0) {
                // For local storage, type 2 or any non-root parent triggers a live directory scan;
                // only the root "0" with another type reads stored local rows alone.
                if (type == 2 || !"0".equals(parentId)) {
                    cursor = buildLocalCursor(context, parentId, rootPath, type);
                } else {
                    cursor = queryLocalEntries(context, parentId, type);
                }
            } else if (locate == 1) {
                cursor = queryFolderContents(context, parentId, type);
            }
        }

        return cursor;
    }

    /**
     * Lists server rows sorted by _file_type and then _file_name; returns null for a null or "no
     * parent" id.
     */
    public Cursor queryFolderContents(Context context, String serverId, int type) {
        Cursor cursor = null;
        String sql = null;
        String[] args = null;
        if (serverId != null && !serverId.equals(String.valueOf(-999999999))) {
            // At the root "0", types 3, 5 and 4 list the rows flagged as photo, video or audio
            // folders instead of children; any other type lists the children of "0".
            if (serverId.equals("0")) {
                if (type == 3) {
                    sql = "SELECT * FROM _sync_files WHERE _locate=1";
                    sql += " AND _photo_folder='true'";
                } else if (type == 5) {
                    sql = "SELECT * FROM _sync_files WHERE _locate=1";
                    sql += " AND _video_folder='true'";
                } else if (type == 4) {
                    sql = "SELECT * FROM _sync_files WHERE _locate=1";
                    sql += " AND _audio_folder='true'";
                } else {
                    sql = "SELECT * FROM _sync_files WHERE _locate=" + 1 + " AND _server_parent_id=?";
                    args = new String[]{serverId};
                }
            } else {
                sql = "SELECT * FROM _sync_files WHERE _locate=" + 1 + " AND _server_parent_id=?";
                args = new String[]{serverId};
                // For a non-root folder, types 3, 4 and 5 narrow the children to that file type,
                // compared as text, e.g. _file_type='3'; other types add the OR clause for rows
                // with _create_folder set.
                if (type != 4 && type != 3 && type != 5) {
                    sql += " OR _create_folder='true'";
                } else {
                    sql += " AND _file_type='" + type + "'";
                }
            }
            sql += " ORDER BY _file_type,_file_name";
            // A null args array means no placeholders were used, so the plain query call is made.
            cursor = args == null ? DatabaseHelper.getInstance().query(sql)
                    : DatabaseHelper.getInstance().rawQuery2(sql, args);
        }

        return cursor;
    }

    private Cursor queryLocalEntries(Context context, String parentId, int type) {
        return queryLocal(context, parentId, type, false);
    }

    /**
     * With orderByType false, the WHERE clause becomes _create_folder='true' OR (_locate=0 ...),
     * so flagged rows of either side are included; with true, the 1=1 AND keeps the syntax valid
     * and only local rows match. Example: parentId "0" and type 2 give _create_folder='true' OR
     * (_locate=0 AND _local_parent_id=? AND 1=1) with "0" bound.
     */
    public Cursor queryLocal(Context context, String parentId, int type, boolean orderByType) {
        String sql = "SELECT * FROM _sync_files WHERE";
        String[] args = null;
        if (!orderByType) {
            sql += " _create_folder='true' OR";
        } else {
            sql += " 1=1 AND ";
        }
        sql += " (_locate=" + 0 + " ";
        // Types 3, 5 and 4 filter by folder flag and ignore parentId; any other type filters by
        // parent only when parentId is not blank, so a blank id lists all local rows.
        if (type == 3) {
            sql += " AND _photo_folder='true'";
        } else if (type == 5) {
            sql += " AND _video_folder='true'";
        } else if (type == 4) {
            sql += " AND _audio_folder='true'";
        } else if (!StringUtils.isBlank(parentId)) {
            sql += " AND _local_parent_id=?";
            args = new String[]{parentId};
        }
        // Closes the group opened by "(_locate=0", whichever branch above was taken.
        sql += " AND 1=1)";
        sql += " ORDER BY _file_type,_file_name";
        return args == null ? DatabaseHelper.getInstance().query(sql)
                : DatabaseHelper.getInstance().rawQuery2(sql, args);
    }

    /**
     * Builds the cursor in memory from a live scan of root, not from a single query. parentId must
     * be numeric once the "no parent" check passes, or Long.parseLong throws.
     */
    public Cursor buildLocalCursor(Context context, String parentId, String root, int type) {
        MatrixCursor cursor = null;
        if (parentId != null && !parentId.equals(String.valueOf(-999999999))) {
            cursor = new MatrixCursor(columnNames);

            // These three calls must run in this order: refreshLocalEntries deletes any stored
            // child whose file is not in pendingFiles, so without the scan first it would delete
            // them all.
            listLocalFiles(root);
            NameMap map = new NameMap();
            refreshLocalEntries(map, parentId, type);
            long id = Long.parseLong(parentId);
            // Files not yet stored are added to the map; new directories are only queued for an
            // asynchronous insert and appear once that insert notifies observers and the list is
            // requeried.
            collectLocalFiles(map, id, root, type);

            List sortedList = new ArrayList();
            if (type == 2) {
                // Type 2 adds an extra entry whose path is two spaces, parent 0 and checked set;
                // it is added before sorting, so FileComparator decides its place.
                SyncFileCache upCache = SyncFileCache.fromPath("  ", 0L, true);
                upCache.checked= true;
                sortedList.add(upCache);
            }
            sortedList.addAll(map.values());

            Collections.sort(sortedList, new FileComparator());

            int i = 0;
            int l = sortedList.size();

            while (i < l) {
                SyncFileCache fileCache = (SyncFileCache) sortedList.get(i);
                // Type 2 keeps every entry; any other type keeps only entries whose path FileUtils
                // classifies as that type.
                int fileType = FileUtils.getFileType(fileCache.localUri);
                if (type == 2 || fileType == type) {
                    // Values follow columnNames order; _thumb_url is always empty for local rows.
                    cursor.addRow(new Object[]{
                            fileCache.id,
                            fileCache.size,
                            fileCache.getName(),
                            fileCache.localUri,
                            fileCache.syncFile.meta_data,
                            fileCache.mode,
                            fileCache.syncFile.local_date,
                            "",
                            fileCache.getType(),
                            fileCache.syncFile.time,
                            fileCache.syncFile.update_time,
                            fileCache.checked
                    });
                }
                ++i;
            }
        }

        return cursor;
    }

    /**
     * Each pending file already keyed in the map by its path is skipped; the rest become entries
     * with the given parent id. When the iterator ends, the collected directories are queued and
     * pendingFiles is cleared, which is the only exit from the loop.
     */
    private void collectLocalFiles(NameMap map, long parentId, String root, int type) {
        Collection dirPathList = new ArrayList();
        Iterator iterator = pendingFiles.iterator();

        while (true) {
            SyncFileCache cacheFile;
            File file;
            // skip files already known to the map
            do {
                if (!iterator.hasNext()) {
                    runAddLocalDirs(dirPathList, parentId);
                    pendingFiles.clear();
                    return;
                }

                file = (File) iterator.next();

                String filePath = file.getAbsolutePath();

                cacheFile = SyncFileCache.fromPath(filePath, parentId, file.isDirectory());
            } while (map.containsName(cacheFile));

            if (cacheFile.isDirectory()) {
                dirPathList.add(file.getAbsolutePath());
            } else {
                // Plain files go into the map only and are not written to the table here.
                map.putEntry(cacheFile);
            }
        }
    }

    /**
     * Does nothing for an empty list; otherwise the insert runs later through
     * DatabaseHelper.runAsync, off the caller's path.
     */
    private void runAddLocalDirs(Collection<String> pathList, long parentId) {
        if (!pathList.isEmpty()) {
            DatabaseHelper.getInstance().runAsync(new AddDirsTask(pathList, parentId));
        }

    }

    /**
     * Reuses a stored local row for each path when findByFile finds one, otherwise builds a new
     * directory entry; either way the local parent is set to parentId before the upsert. Observers
     * are notified once after the whole batch.
     */
    private void addLocalDirs(long parentId, Collection<String> paths) {
        AppLogger.debug("FileProcessor", "addLocalDirs");
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Iterator iterator = paths.iterator();

        String path;
        SyncFileCache entry;
        while (iterator.hasNext()) {
            path = (String) iterator.next();
            entry = findByFile(new File(path));
            if (entry == null) {
                entry = SyncFileCache.fromPath(path, parentId, true);
            }

            entry.size = parentId;
            saveEntry(entry, db);
        }

        notifyProviders((SyncFile) null);
    }

    /**
     * Puts stored local children of parentId whose file is in pendingFiles into the map and
     * deletes the rows of the others; type does not change the query. Matching uses File equality,
     * which compares paths, so a stored path must be in the same form the scan produced.
     */
    public void refreshLocalEntries(NameMap nameMap, String parentId, int type) {
        String sql = "SELECT * FROM _sync_files WHERE _locate=0 AND _local_parent_id=?";
        sql += " ORDER BY _file_type,_file_name";
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{parentId});
        if (cursor != null) {
            // The moveToFirst result is ignored; on an empty cursor isAfterLast is already true,
            // so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SyncFileCache result = readEntry(cursor);
                if (result != null) {
                    File file = new File(result.localUri);
                    if (pendingFiles.contains(file)) {
                        nameMap.putEntry(result);
                    } else {
                        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                        deleteById(result.id, db);
                    }
                }
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * A blank path means the external storage root. Entries whose names start with "." are
     * skipped, and a path that cannot be listed adds nothing.
     */
    public void listLocalFiles(String path) {
        if (StringUtils.isBlank(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        File[] files = (new File(path)).listFiles();
        if (files != null) {
            int i = 0;
            int l = files.length;
            while (i < l) {
                File file = files[i];
                if (!file.getName().startsWith(".")) {
                    pendingFiles.add(file);
                }
                ++i;
            }
        }
    }

    public SyncFileCache findByLocalPath(String localPath) {
        String sql = "SELECT * FROM _sync_files WHERE _local_path = ? AND _locate = ?";

        return queryOne(sql, new String[]{localPath, String.valueOf(0)});
    }

    /**
     * Reads only the first matching row; returns null when there is none or the cursor is null.
     */
    private SyncFileCache queryOne(String sql, String[] args) {
        SyncFileCache result = null;
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = readEntry(cursor);
            }
            cursor.close();
        }
        return result;
    }

    public SyncFileCache findById(long id) {
        String sql = "SELECT * FROM _sync_files WHERE _id = ?";

        return queryOne(sql, new String[]{String.valueOf(id)});
    }

    public SyncFileCache findServerEntry(String localPath, String parentId, int type) {
        String sql = "SELECT * FROM _sync_files WHERE _locate =? AND _local_path=? AND _server_parent_id = ? AND _file_type = ?";

        return queryOne(sql, new String[]{String.valueOf(1), localPath, parentId, String.valueOf(type)});
    }

    public SyncFileCache findServerEntryByDate(String fullName, String parentId, int type, long time) {
        String sql = "SELECT * FROM _sync_files WHERE _locate =? AND _local_path=? AND _server_parent_id =? AND _file_type = ? AND _local_date = ?";
        return queryOne(sql, new String[]{String.valueOf(1), fullName, parentId, String.valueOf(type), String.valueOf(time)});
    }

    /**
     * Matches a server row by path, type and local date whose server id is neither "-1" nor the
     * given parentId.
     */
    public SyncFileCache findOtherServerEntry(String fullName, String parentId, int type, long time) {
        String sql = "SELECT * FROM _sync_files WHERE _locate = ? AND _local_path= ? AND _server_id != ? AND _server_id != ? AND _file_type = ? AND _local_date = ?";
        return queryOne(sql, new String[]{String.valueOf(1), fullName, "-1", parentId, String.valueOf(type), String.valueOf(time)});
    }

    public SyncFileCache findServerEntryByParent(String fullName, String parentId, int type) {
        String sql = "SELECT * FROM _sync_files WHERE _locate =? AND _local_path=? AND _server_parent_id =? AND _file_type = ?";
        return queryOne(sql, new String[]{String.valueOf(1), fullName, parentId, String.valueOf(type)});
    }

    /**
     * Searches local rows (_locate 0) but compares the given id against _server_parent_id.
     */
    public SyncFileCache findLocalByParent(String fullName, long parentId, int type) {
        String sql = "SELECT * FROM _sync_files WHERE _locate =? AND _local_path=? AND _server_parent_id =? AND _file_type = ?";
        return queryOne(sql, new String[]{String.valueOf(0), fullName, String.valueOf(parentId), String.valueOf(type)});
    }

    /**
     * A directory is looked up with type 1 and a file with the type FileUtils gives its path, so a
     * stored row with a different type is not found.
     */
    public SyncFileCache findByFile(File file) {
        int fileType = file.isDirectory() ? 1 : FileUtils.getFileType(file.getAbsolutePath());
        String sql = "SELECT * FROM _sync_files WHERE _locate =? AND _local_path=? AND _file_type = ?";
        return queryOne(sql, new String[]{String.valueOf(0), file.getAbsolutePath(), String.valueOf(fileType)});
    }

    public void deleteByLocalPath(String localPath, SQLiteDatabase db) {
        if (!StringUtils.isBlank(localPath)) {
            db.execSQL("DELETE FROM _sync_files WHERE _local_path =? AND _locate = 0", new Object[]{localPath});
        }
    }

    public void deleteByServerId(String serverId, SQLiteDatabase db) {
        if (!StringUtils.isBlank(serverId)) {
            db.execSQL("DELETE FROM _sync_files WHERE _server_id =? AND _locate = 1", new Object[]{serverId});
        }
    }

    /**
     * Returns the stored local row for file, creating and saving it and each missing ancestor
     * first. Example: for root/A/B with neither stored, B recurses to A; A's parent is the storage
     * root, so A gets parent 0 and is saved, say as id 10, and B is saved with parent 10.
     */
    public SyncFileCache getOrCreateEntry(File file) {
        SyncFileCache entry = findByFile(file);
        if (entry == null) {
            long parentId = file.getParent().equals(FileUtils.getStorageRootPath()) ? 0L : getOrCreateEntry(file.getParentFile()).id;
            entry = SyncFileCache.fromPath(file.getAbsolutePath(), parentId, true);
            String fullName = file.getAbsolutePath();
            // Only the first matching prefix sets a flag: audioDir sets synced, photoDir selected
            // and videoDir dirty, which saveEntry writes to _audio_folder, _photo_folder and
            // _video_folder.
            if(fullName.startsWith(LoochaSettings.audioDir)){
                entry.synced = true;
            } else if(fullName.startsWith(LoochaSettings.photoDir)){
                entry.selected = true;
            } else if(fullName.startsWith(LoochaSettings.videoDir)){
                entry.dirty = true;
            }
            saveEntry(entry);
        }

        return entry;
    }

    /**
     * Builds an entry from the current row; the _id column must exist, while any other missing
     * column falls back to -1 for the parent, "" for text, 0 for the transfer state and 0 for
     * _locate. _create_time and _update_time are not read.
     */
    public SyncFileCache readEntry(Cursor cursor) {
        SyncFileCache result = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            int parentIdIndex = cursor.getColumnIndex("_local_parent_id");
            long parentId = parentIdIndex != -1 ? cursor.getLong(parentIdIndex) : -1;

            int columnIndex = cursor.getColumnIndex("_server_id");
            String serverId = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_server_parent_id");
            String serverParentId = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_owner_id");
            String ownerId = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_file_name");
            String name = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_file_type");
            String type = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_load_url");
            String uri = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_thumb_url");
            String sub_uri = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_local_path");
            String localPath = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_meta_data");
            String metaData = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_local_date");
            String localDate = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_trans_state");
            int transState = columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
            columnIndex = cursor.getColumnIndex("_audio_folder");
            String audioFolder = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_photo_folder");
            String photoFolder = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_video_folder");
            String videoFolder = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_create_folder");
            String createFolder = columnIndex != -1 ? cursor.getString(columnIndex) : "";
            columnIndex = cursor.getColumnIndex("_locate");
            int locate = columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
            SyncFile syncFile = new SyncFile();
            syncFile.file_id = serverId;
            syncFile.parent_id = serverParentId;
            syncFile.user_id = ownerId;
            syncFile.name = name;
            syncFile.type = type;
            syncFile.uri = uri;
            syncFile.sub_uri = sub_uri;
            syncFile.local_date = localDate;
            syncFile.local_uri = localPath;
            syncFile.meta_data = metaData;
            result = new SyncFileCache(localPath, syncFile, locate);
            result.id = id;
            result.size = parentId;
            // Boolean.valueOf is true only for "true" in any case, so "", "false" and null all
            // read as false.
            result.synced = Boolean.valueOf(audioFolder);
            result.selected = Boolean.valueOf(photoFolder);
            result.dirty = Boolean.valueOf(videoFolder);
            result.checked = Boolean.valueOf(createFolder);
            result.addFlag(transState);
        }

        return result;
    }

    /**
     * Builds a server entry (mode 1) from the entity's local_uri. Only for type 1 are the server
     * ids "5", "3" and "4" marked synced, selected or dirty; a type that is not numeric makes
     * Integer.parseInt throw to the caller.
     */
    private SyncFileCache entryFromFile(SyncFile entry) {
        String serverId = entry.file_id;
        SyncFileCache localFileEntry = new SyncFileCache(entry.local_uri, entry, 1);
        if (entry.type != null && Integer.parseInt(entry.type) == 1) {
            if (serverId.equals(String.valueOf(5))) {
                localFileEntry.synced = true;
            } else if (serverId.equals(String.valueOf(3))) {
                localFileEntry.selected = true;
            } else if (serverId.equals(String.valueOf(4))) {
                localFileEntry.dirty = true;
            }
        }

        return localFileEntry;
    }

    /**
     * For each content of type "7" whose SyncFile was stored under tmpDir and has a uri, renames
     * that file to the download cache path for the uri. The try covers the whole loop, so an
     * exception stops processing of the remaining entries and is only printed.
     */
    public void moveCachedFiles(List<MContent> entries) {
        try {
            if (entries != null && !entries.isEmpty()) {
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    MContent entity = (MContent) iterator.next();
                    if (String.valueOf(7).equals(entity.getType())) {
                        SyncFile syncFile = (SyncFile) entity.getBase();
                        if (syncFile.local_uri != null && syncFile.local_uri.startsWith(LoochaSettings.tmpDir) && syncFile.uri != null) {
                            File src = new File(syncFile.local_uri);
                            if (src.exists()) {
                                File dst = new File(DownloadManager.getInstance().cachePath(syncFile.uri));
                                src.renameTo(dst);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a new thread so the caller does not wait for the deletion; an IOException is printed
     * and the thread ends.
     */
    public static void removeTmpFiles() {
        (new Thread(new Runnable() {
            public void run() {
                AppLogger.debug("FileProcessor", "removeTmpFiles begin");

                try {
                    File tmpFile = new File(LoochaSettings.tmpDir);
                    FileUtils.deleteDirectoryContents(tmpFile);
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AppLogger.debug("FileProcessor", "removeTmpFiles end");
            }
        })).start();
    }

    /**
     * TreeMap keyed by local path: one entry per path, iteration in path order, and a later
     * putEntry for the same path replaces the earlier one.
     */
    private class NameMap extends TreeMap<String, SyncFileCache> {
        private NameMap() {
        }

        public boolean containsName(SyncFileCache entry) {
            return this.containsKey(entry.localUri);
        }

        public void putEntry(SyncFileCache entry) {
            put(entry.localUri, entry);
        }
    }

    /**
     * Database task that inserts the directories collected during one scan, under the parent id of
     * that scan.
     */
    private static class AddDirsTask extends TaskExecutor.DatabaseTask {
        private Collection<String> dirs;
        private long parentId = 0L;

        public AddDirsTask(Collection<String> dirs, long parentId) {
            this.dirs = dirs;
            this.parentId = parentId;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        /**
         * Always reports success; any exception from addLocalDirs propagates through the throws
         * clause.
         */
        @Override
        public boolean execute() throws Exception {
            FileProcessor.getInstance().addLocalDirs(this.parentId, this.dirs);
            return true;
        }
    }

    /**
     * Orders entries by getType ascending and then by name with case-sensitive String.compareTo.
     * Example: a type 1 entry named "b" sorts before a type 3 entry named "a", and "B" before "a"
     * within one type.
     */
    public class FileComparator implements Comparator {
        public FileComparator() {
        }

        public int compare(Object o1, Object o2) {
            return compareEntries((SyncFileCache) o1, (SyncFileCache) o2);
        }

        public int compareEntries(SyncFileCache n1, SyncFileCache n2) {
            int type1 = n1.getType();
            int type2 = n2.getType();
            return type1 < type2 ? -1 : (type1 > type2 ? 1 : n1.getName().compareTo(n2.getName()));
        }
    }
}
