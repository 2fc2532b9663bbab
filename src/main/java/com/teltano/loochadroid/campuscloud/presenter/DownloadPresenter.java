/*
 * Presenter contract, generic over its Context type, for downloads. It starts a FileDownload,
 * cancels by key and checks a key against the current task. Status changes go to the
 * DownloadListener2 set through setListener.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.mvp.view.Presenter;

public interface DownloadPresenter<C extends Context, V extends Presenter> extends BasePresenter<C, V> {

	/**
	 * Tells whether the current task downloads from this key.
	 */
	public boolean isTaskUrl(String downloadKey);
	public void startDownload(FileDownload download);
	public void cancelDownload(String key);
	public void setListener(DownloadListener2 listener);

	/**
	 * Callback that receives FileDownload.Status changes.
	 */
	public interface DownloadListener2 {
		public void onStatusChanged(FileDownload.Status status);
	}
}
