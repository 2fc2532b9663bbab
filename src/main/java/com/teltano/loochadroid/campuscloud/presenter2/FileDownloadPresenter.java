/*
 * Shared base for presenters that follow downloads through the DownloadManager2 singleton:
 * onFirstStart registers this presenter as its listener, and onDestroy unregisters it and drops
 * the reference. startDownload only records the request and cancelDownload forwards a key to the
 * manager. cancelDownload must therefore be called between onFirstStart and onDestroy, while
 * downloader is non-null.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.presenter.DownloadPresenter;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public abstract class FileDownloadPresenter<C extends Context, V extends Presenter> extends BasePresenter<C, V> implements DownloadPresenter<C, V>, DownloadManager2.DownloadListener {
    protected FileDownload fileDownload;
    protected DownloadManager2 downloader = null;
    protected DownloadPresenter.DownloadListener2 listener;

    @Override
    public void onFirstStart() {
        downloader = DownloadManager2.getInstance();
        downloader.addListener(this);
    }

    @Override
    public void onDestroy() {
        downloader.removeListener(this);
        downloader = null;
    }

    @Override
    public void startDownload(FileDownload fileDownload) {
        this.fileDownload = fileDownload;
    }

    @Override
    public void cancelDownload(String key) {
        downloader.cancel(key);
    }

    @Override
    public void setListener(DownloadPresenter.DownloadListener2 listener) {
        this.listener = listener;
    }
}
