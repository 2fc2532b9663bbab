package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.FileDownloadTask;

/**
 * Starts file downloads, reports their status and deletes download tasks.
 */
public interface FileDownloadProcessor extends ProcessorMarker {

    /**
     * Deletes the task, its download record and its file; returns the number of task rows deleted.
     */
    int deleteTask(FileDownloadTask fileDownloadTask);

    public int getDownloadStatus(String description);

}
