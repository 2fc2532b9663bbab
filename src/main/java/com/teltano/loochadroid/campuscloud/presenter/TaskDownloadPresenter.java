/*
 * Download presenter contract with task management added. It adds, gets, removes, resumes and
 * retries FileDownloadTask objects, and keeps DownloadPresenter's Context and view type
 * parameters.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;

import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.Presenter;

public interface TaskDownloadPresenter<C extends Context,V extends Presenter> extends DownloadPresenter<C,V>{

    public void addTask(FileDownloadTask task);
    public FileDownloadTask getTask();

    public void removeTask(FileDownloadTask task);
    public void resumeTask(FileDownloadTask task);

    public void retryTask(FileDownloadTask task);
}
