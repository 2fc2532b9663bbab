/*
 * A single callback that is handed the SyncFileCache of one saved file.
 */
package com.teltano.mvp.presenter.callback;

import com.teltano.loochadroid.cachebean.SyncFileCache;

/**
 * Told of a file that a recording saved.
 */
public interface FileSaveCallback {
    void onFileSaved(SyncFileCache file);
}
