/*
 * A media-options view for a refreshable SyncFileCache list: it can replace the whole list, add
 * one entry, and show or hide refreshing. SelectionCallback carries a pick request.
 */
package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.SyncFileCache;

import java.util.List;

public interface FileListView extends MediaOptionsView {

    void setFiles(List<SyncFileCache> fileList);

    void setRefreshing(boolean refreshing);

    void hideRefreshing();

    void addFile(SyncFileCache targetFile);

    interface SelectionCallback {
        void onPickRequested();
    }
}
