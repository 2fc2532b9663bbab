/*
 * Presenter contract for the media browser: image taps, opening a directory by list index,
 * counting its items, reporting media type and selected directory, and confirming the selection.
 */
package com.teltano.loochadroid.photoedit.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface BrowserPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

    void onImageClick(int mediaType, int position);

    /**
     * 打开相册
     */
    void openDirectory(int selectedDirectory);

    /**
     * 获取媒体类型：图片/视频
     */
    int getMediaType();

    int onResult(int position);

    int getSelectedDirectory();

    void confirmSelection();
}
