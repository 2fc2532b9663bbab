package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.FileDownloadTask;

/**
 * Starts file downloads and reports their status.
 */
public interface FileDownloadProcessor extends ProcessorMarker {

    /**
     * Returns an int status for the started task.
     */
    int startDownload(FileDownloadTask fileDownloadTask);

    public int getDownloadStatus(String description);

}
