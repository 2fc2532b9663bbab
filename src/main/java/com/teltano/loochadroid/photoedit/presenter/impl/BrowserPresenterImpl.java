/*
 * Drives a media picker. It loads MediaStore images or videos through a CursorLoader and scans the
 * rows on a background task into three results: path sets per directory, a map from each path to
 * its row, and a recent list. It then gives the view a directory list and a Cursor for the chosen
 * directory. The loader callback stores the cursor under LOCK before the scan reads it.
 * onScanFinished runs only after the scan, so openDirectory finds filled data. Selections come
 * back from the view as row indices into that same loaded cursor, and confirmSelection turns them
 * into file paths for the calling activity.
 */
package com.teltano.loochadroid.photoedit.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.model.FileMap;
import com.teltano.loochadroid.photoedit.PhotoEditConstants;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.BrowserPresenter;
import com.teltano.loochadroid.photoedit.view.BrowserView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public class BrowserPresenterImpl extends LoaderPresenter<BrowserView> implements BrowserPresenter<BrowserView> {

    /**
     * Guards the cursor and scan results, which the loader callback and ScanMediaTask's background
     * thread both touch; being static, it is shared by every instance.
     */
    private static final Object LOCK = new Object();

    private int mediaType = 0; // 媒体类型：图片/视频
    /**
     * Becomes -1 when the caller asks for multi-select with a boolean, otherwise the int limit;
     * with 1, a tap confirms at once.
     */
    private int selectionLimit = 1;// 选择个数
    private boolean noGif = false;  // 是否禁止选择gif
    /**
     * Kept after loading so confirmSelection can turn selected row indices back into file paths.
     */
    private Cursor cursor;
    /**
     * Holds the first 50 paths of the date_added DESC cursor, so the newest additions; it backs
     * directory index 0.
     */
    private List<String> recentPaths = new ArrayList<>();
    private FileMap fileMap = new FileMap();
    /**
     * Maps each scanned path to its row index in cursor, read back through the _media_position
     * column.
     */
    private Map<String, Integer> positions = new HashMap<String, Integer>();
    private int recentCount = 0;
    private int selectedDirectory = 0;
    private ScanMediaTask scanTask;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // mediaType 1 picks the video collection. The sort puts the newest additions first,
            // which the 50-entry recent list relies on.
            if (mediaType == 1) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            loader.setUri(uri);
            loader.setSortOrder("date_added DESC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onFirstStart() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            mediaType = intent.getIntExtra("_select_media", 0);
            noGif = intent.getBooleanExtra("_photo_no_gif", false);
            // Intent getters return their default when the extra has another type. A boolean true
            // gives -1, an int such as 9 fails the boolean read and yields 9, and a boolean false
            // falls back to 1.
            if (intent.getBooleanExtra("_photo_multi", false)) {
                selectionLimit = -1;
            } else {
                selectionLimit = intent.getIntExtra("_photo_multi", 1);
            }
        }
        // The view learns the mode before loading starts; the loader result arrives later in
        // onLoadFinished.
        getView().setBrowseMode(selectionLimit, noGif);
        initLoader(R.id.image_loading, null, loaderCallbacks);

    }

    @Override
    public void onDestroy() {
        // Drops scan results and the cursor reference, and cancels a scan that may still be
        // running.
        clearScanResults();
        if (cursor != null) {
            cursor = null;
        }
        if (scanTask != null) {
            scanTask.cancel(true);
        }

    }

    @Override
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int onResult(int position) {
        // Index 0 is the recent list, so its count is recentCount (at most 50); any other index is
        // resolved through the view's directory list and counts that directory's set.
        int count = recentCount;
        if (position != 0) {
            File file = getView().getDirectory(position);
            count = fileMap.get(file.getPath()).size();
        }
        return count;
    }


    @Override
    public int getSelectedDirectory() {
        return selectedDirectory;
    }

    @Override
    public void openDirectory(int index) {
        // Recorded first so getSelectedDirectory and the directory highlight match what is shown.
        selectedDirectory = index;
        if (index == 0) {
            ImageCursor imgCursor = new ImageCursor(recentPaths);
            getView().showCursor(imgCursor);
        } else {
            File file = getView().getDirectory(index);
            if (file != null && file.isDirectory()) {
                String path = file.getPath();
                TreeSet<String> imagePathTreeSet = fileMap.get(path);
                // descendingSet is a reversed view of the TreeSet's order; ImageCursor then copies
                // it into its own File list.
                NavigableSet<String> imagePath = imagePathTreeSet.descendingSet();
                ImageCursor imgCursor = new ImageCursor(imagePath);
                getView().showCursor(imgCursor);

            }
        }
    }

    @Override
    public void onImageClick(int mediaType, int position) {
        // mediaType here is the tapped cell's type tag, not the field; with noGif set, type 1 is
        // refused with a toast.
        if (noGif && mediaType == 1) {
            AppHelper.showToastWithType(getContext().getString(R.string.not_select_gif), 0, 1);
        } else {
            // If the view cannot toggle the item, a toast is shown and the single-select
            // auto-confirm is skipped.
            try {
                getView().notifySelection(position);
            } catch (Exception exception) {
                exception.printStackTrace();
                AppHelper.showToastWithType(getContext().getString(R.string.unvalid_media_file), 0, 1);
                return;
            }
            if (selectionLimit == 1) {
                confirmSelection();
            }
        }
    }

    /**
     * Resets all scan output before each scan and on destroy, so rows from an old cursor never mix
     * with a new one.
     */
    private void clearScanResults() {
        fileMap.clear();
        positions.clear();
        recentPaths.clear();
        recentCount = 0;
    }

    private String getDataColumn() {
        String col = MediaStore.Images.Media.DATA;
        if (mediaType == 1) {
            col = MediaStore.Images.Media.DATA;
        }
        return col;
    }


    /**
     * Each loader delivery replaces the cursor under LOCK and starts a fresh scan.
     */
    private void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        synchronized (LOCK) {
            cursor = data;
        }
        scanTask = new ScanMediaTask();
        scanTask.execute(1, new Void[0]);
    }

    private void onScanFinished(Integer result) {
        // The scan ends asynchronously, so the view may be gone or the activity finishing; nothing
        // is updated then.
        if (getView() == null || getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }
        getView().showDirectories(toFiles(fileMap.keySet()));
        // After a successful guard the browser opens on the recent list at index 0.
        openDirectory(0);
    }

    /**
     * Walks the whole cursor once on a background thread while holding LOCK, filling fileMap,
     * positions and recentPaths. It returns 1 whatever happens and only prints exceptions, so a
     * scan that fails partway still shows what it collected.
     */
    protected class ScanMediaTask extends BaseAsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... values) {
            try {
                synchronized (LOCK) {
                    clearScanResults();
                    if (cursor != null && cursor.moveToFirst()) {
                        int dataColumnIndex = cursor.getColumnIndexOrThrow(getDataColumn());
                        do {
                            String path = cursor.getString(dataColumnIndex);
                            int position = cursor.getPosition();
                            fileMap.put(path);
                            positions.put(path, position);
                            // Rows arrive newest first, so the first 50 form the recent list: with
                            // 120 rows, rows 0 to 49 are kept and recentCount stops at 50.
                            if (recentCount < 50) {
                                recentPaths.add(path);
                                ++recentCount;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onScanFinished(result);
        }
    }

    /**
     * Presents a list of files as a Cursor with the PhotoEditConstants.COLUMN_NAMES columns; each
     * getter reads the file at the current position.
     */
    private class ImageCursor extends AbstractCursor {
        private List<File> files;

        public ImageCursor(Collection<String> paths) {
            this.files = toFiles(paths);
        }

        public File getCurrentFile() {
            return files.get(getPosition());
        }

        @Override
        public int getInt(int column) {
            // _media_type reports the presenter's current type for every row; other columns go
            // through getLong and are narrowed to int.
            String columnName = PhotoEditConstants.COLUMN_NAMES[column];
            if (columnName == "_media_type") {
                return mediaType;
            }
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            // Column 0 is the row's position in this cursor, _local_date is the file's
            // last-modified time, and every other column reads as 0.
            if (column == 0) {
                return getPosition();
            } else {
                String columnName = PhotoEditConstants.COLUMN_NAMES[column];
                if (columnName == "_local_date") {
                    // The millisecond timestamp is returned as a full long.
                    return files.get(getPosition()).lastModified();
                }
                return 0;
            }
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public String[] getColumnNames() {
            return PhotoEditConstants.COLUMN_NAMES;
        }

        @Override
        public String getString(int column) {
            File file = getCurrentFile();
            String columnName = getColumnName(column);
            // Column 0 is tested before any name, so it yields the position.
            if (column == 0) {
                return Integer.toString(getPosition());
            } else if (columnName.equals("_file_name")) {
                return file.getName();
            } else if (columnName.equals("_file_type")) {
                // Directories report type 1 and all other files type 3.
                return Integer.toString(file.isDirectory() ? 1 : 3);
            } else if (columnName.equals("_local_path")) {
                return file.getAbsolutePath();
            } else if (columnName.equals("_local_date")) {
                return Long.toString(file.lastModified());
            } else if (columnName.equals("_media_type")) {
                return String.valueOf(mediaType);
            } else if (columnName.equals("_media_position")) {
                // Maps the file back to its row in the loaded MediaStore cursor, the index space
                // confirmSelection expects.
                return positions.get(file.getPath()).toString();
            }
            return null;
        }

        @Override
        public short getShort(int columnIndex) {
            return (short) getLong(columnIndex);
        }

        @Override
        public float getFloat(int columnIndex) {
            // The float, double and short getters reuse getLong, so they follow its column rules.
            return getLong(columnIndex);
        }

        @Override
        public double getDouble(int columnIndex) {
            return getLong(columnIndex);
        }

        @Override
        public boolean isNull(int columnIndex) {
            // No column is reported as null, even those for which getString returns null.
            return false;
        }

        @Override
        public void close() {
            // After the base close, the file list is emptied.
            super.close();
            if (files != null) {
                files.clear();
            }
        }
    }

    @Override
    public void confirmSelection() {
        // Each selected entry is parsed as a row index into the loaded cursor and mapped to its
        // data column path; rows that cannot be reached are skipped. The list goes back as
        // _file_list with RESULT_OK, then the activity finishes.
        ArrayList<String> fileList = new ArrayList<String>();
        for (String path : getView().getSelectedPaths()) {
            int position = ValueParser.parseInt(path);
            if (cursor.moveToPosition(position)) {
                int columnIndex = cursor.getColumnIndexOrThrow(getDataColumn());
                if (columnIndex != -1) {
                    String filePath = cursor.getString(columnIndex);
                    fileList.add(filePath);
                }
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("_file_list", fileList);
        ((Activity) getContext()).setResult(Activity.RESULT_OK, data);
        ((Activity) getContext()).finish();

    }

    /**
     * A null collection gives an empty list; otherwise the order follows the collection's
     * iteration order.
     */
    public static List<File> toFiles(Collection<String> paths) {
        List<File> files = new ArrayList<File>();
        if (paths != null) {
            for (String path : paths) {
                files.add(new File(path));
            }
        }
        return files;
    }

}
