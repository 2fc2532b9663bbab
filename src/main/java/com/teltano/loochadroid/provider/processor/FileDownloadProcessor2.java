/*
 * Records per-user file download tasks in the _file_download_task table, starts downloads through
 * DownloadManager2, and removes tasks together with their files. getDownloadStatus both checks and
 * starts a download, and deleteTask undoes one. Each change ends with hasData, which notifies
 * observers of fileDownloadsUri.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

public class FileDownloadProcessor2 extends EntityProcessor2<FileDownloadTask> implements FileDownloadProcessor {

    /**
     * Empty, so add2 and addAt store nothing for this processor; task rows are inserted only by
     * getDownloadStatus.
     */
    @Override
    protected void saveEntity(FileDownloadTask fileDownloadTask, SQLiteDatabase db) throws Exception {
    }

    @Override
    public boolean hasData() {
        // Notifies content observers and always returns false.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.fileDownloadsUri, null);
        return false;
    }

    @Override
    protected String getTableName() {
        return "_file_download_task";
    }

    @Override
    public int getDownloadStatus(String url) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // Returns 3 before querying when storage is unavailable, so no row is inserted and nothing
        // is queued.
        if (!FileUtils.isStorageAvailable(true)) {
            return 3;
        }
        // Matched per logged-in user, so the same url requested under another user id counts as
        // new.
        Cursor cursor = db.query(getTableName(), null, "_download_user_id =? AND _url =? ",
                new String[]{LoochaSettings.getLoginUserId(), url}, null, null, null);
        try {
            // A known url is not queued again: the result is 1 if the file is at
            // DownloadManager2's local path, and 2 if not.
            if (cursor != null && cursor.getCount() > 0) {
                File file = new File(DownloadManager2.getLocalFilePath(url));
                if (file.exists()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Unknown url: the row is inserted, the download is queued and 0 is returned; a failure in
        // hasData is printed and does not change that.
        ContentValues values = new ContentValues();
        values.put("_download_user_id", LoochaSettings.getLoginUserId());
        values.put("_url", url);
        db.insert(getTableName(), null, values);
        DownloadManager2.getInstance().enqueue(url);
        try {
            hasData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int deleteTask(FileDownloadTask fileDownloadTask) {
        int rows = 0;
        if (fileDownloadTask != null) {
            DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstance();
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // rows counts only task-table deletions, not the linked download row or the file.
            rows = db.delete(getTableName(), "_id =? ", new String[]{fileDownloadTask.getId()});
            // A task kept from an earlier run of the app has no download record of this run; its
            // file is found by its url.
            if (fileDownloadTask.fileDownload != null) {
                db.delete("_file_download", "_id =? ", new String[]{String.valueOf(fileDownloadTask.fileDownload.id)});
            }
            // Errors from hasData or the file steps are printed and leave the returned count
            // unchanged.
            try {
                hasData();
                File temp = new File(DownloadManager2.getLocalFilePath(fileDownloadTask.downloadFileUrl));
                if (temp.exists()) {
                    String deletePath = temp.getAbsolutePath() + System.currentTimeMillis();
                    File temp2 = new File(deletePath);
                    temp.renameTo(temp2);
                    temp2.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }
}
