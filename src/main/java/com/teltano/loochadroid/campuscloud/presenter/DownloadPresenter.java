package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.mvp.view.Presenter;

/**
 * Download control for files; status changes reach the listener passed to onResult.
 */
public interface DownloadPresenter<C extends Context, V extends Presenter> extends BasePresenter<C, V> {

	/**
	 * Tells whether the file at this path is being downloaded.
	 */
	public boolean isDownloading(String path);
	public void startDownload(FileDownload download);
	public void pauseDownload(FileDownload download);
	public void cancelDownload(FileDownload download)
;
	public void onResult(DownloadListener2 listener);

	public interface DownloadListener2 {
		/**
		 * Called with the new status of a download.
		 */
		public void onStatusChanged(FileDownload.Status status);
	}
}
