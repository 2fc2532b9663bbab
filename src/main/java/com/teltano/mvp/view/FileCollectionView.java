/*
 * A media-options view that accepts a SyncFileCache list through setFiles2 and returns one through
 * getFiles.
 */
package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.SyncFileCache;

import java.util.List;

public interface FileCollectionView extends MediaOptionsView {

    void setFiles2(List<SyncFileCache> fileList);

    List<SyncFileCache> getFiles();
}
