/*
 * Loader-backed presenter contract that is given a FileDownloadTask when that task is updated.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.Presenter;

public interface DownloadTaskPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void onTaskUpdated(FileDownloadTask task);
}
