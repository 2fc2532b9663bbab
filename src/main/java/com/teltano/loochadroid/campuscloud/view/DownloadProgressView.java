/*
 * Declares a ComponentView for a single download. It takes the FileDownloadTask, the total and
 * current sizes, the rate, the progress and a FileDownload.Status.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.ComponentView;

public interface DownloadProgressView extends ComponentView{

	public void setTask(FileDownloadTask task);
	/**
	 * Sizes and the rate are longs, so values past the int limit of about 2.1 billion still fit.
	 */
	public void setTotalSize(long size);
	public void setCurrentDownloadSize(long size);
	public void setDownloadRate(long rate);
	public void setProgress(int progress);
	public void setStatus(FileDownload.Status state);
}
