/*
 * Drives a progress view for one download task at a time. Downloader callbacks and the
 * startDownload and addTask entry points all lead into onLoadProgress. It posts the view update to
 * the handler's thread, keeps the task's FileDownload current, and reports status changes to the
 * view and to the inherited listener. Remove and resume calls pass straight to the inherited
 * downloader keyed by the task's URL, and retry is keyed by the local path.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.TaskDownloadPresenter;
import com.teltano.loochadroid.campuscloud.view.DownloadProgressView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.util.ToastHelper;

public class DownloadPresenter extends FileDownloadPresenter<Context, DownloadProgressView> implements TaskDownloadPresenter<Context, DownloadProgressView> {

	private static final String TAG=DownloadPresenter.class.getSimpleName();
	/**
	 * The handler is built with the no-argument constructor, so it posts to the looper of the
	 * thread that creates the presenter, and all view updates run there.
	 */
	private Handler handler = new Handler();
	private FileDownloadTask currentTask;
	/**
	 * Holds the last status shown. Null makes the next update notify, and addTask relies on this
	 * for a new task.
	 */
	private FileDownload.Status lastStatus = null;

	@Override
	public void onLoadProgress(final FileDownload download) {
		AppLogger.debug(TAG, "onLoadProgress");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(currentTask != null){
					currentTask.fileDownload=download;
				}
				// Progress is an integer percent: current 512 with size 2048 gives 25. A size of 0
				// or less gives 0, which avoids dividing by zero.
				int progress = download.size > 0 ? (int) ((download.current * 100) / download.size) : 0;
				getView().setProgress(progress);
				if(download.status==FileDownload.Status.LOADING) {
					getView().setDownloadRate(download.rate);
				}
				getView().setCurrentDownloadSize(download.current);
				getView().setTotalSize(download.size);
				if (download.status == FileDownload.Status.FAILED && download.failReason == 1) {
					ToastHelper.showToast(getContext(), getContext().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					// Resetting the reason makes the toast show once per failure, because later
					// posts for the same download object see -1.
					download.failReason = -1;
				}
				// notify only when the status actually changed; it is read once, since the download's
				// thread may finish it meanwhile, and the status kept is the one shown
				FileDownload.Status status = download.status;
				if (lastStatus == null || lastStatus != status) {
					getView().setStatus(status);
					if (listener != null) {
						listener.onStatusChanged(status);
					}
				}
				lastStatus = status;
			}
		});
	}

	@Override
	public void onLoadComplete(FileDownload download) {
		onLoadProgress(download);
	}

	@Override
	public boolean isTaskUrl(String downloadKey) {
		return currentTask!=null && TextUtils.equals(downloadKey,currentTask.downloadFileUrl);
	}

	@Override
	public void startDownload(FileDownload download) {
		super.startDownload(download);
		onLoadProgress(download);
		getView().setTotalSize(download.size);
	}

	@Override
	public void addTask(FileDownloadTask task) {
		this.currentTask = task;
		lastStatus = null;
		if (task.fileDownload != null) {
			onLoadProgress(task.fileDownload);
		}
		getView().setTask(task);
	}

	@Override
	public FileDownloadTask getTask() {
		return currentTask;
	}

	@Override
	public void removeTask(FileDownloadTask task) {
		downloader.removeDownload(task.downloadFileUrl);
	}

	@Override
	public void resumeTask(FileDownloadTask task) {
		downloader.resumeDownload(task.downloadFileUrl);
	}

	@Override
	public void retryTask(FileDownloadTask task) {
		// Retry is keyed by local path, so the task must already carry a FileDownload.
		downloader.retryDownload(task.fileDownload.localPath);
	}
}
