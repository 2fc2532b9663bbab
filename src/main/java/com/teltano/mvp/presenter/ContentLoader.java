/*
 * Declares the recording and picking actions of a media-options presenter, tied to a Context and a
 * MediaOptionsView through BasePresenter. It also declares three listener types that pass chosen
 * SyncFileCache items on: a batch or a single file, a change of selection, or one content item.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.mvp.view.MediaOptionsView;

import java.util.List;

/**
 * Presenter that lets the user record audio and pick photos, videos or files, and hands the
 * picked files to its listeners.
 */
public interface ContentLoader<C extends Context, V extends MediaOptionsView> extends BasePresenter<C, V> {
    void startAudioRecord();

    void stopAudioRecord();

    void pickFile();

    void showImagePicker();

    void showVideoPicker();

    void pickVideoFromGallery();

    void takeVideo();

    void pickDefaultMedia();

    /**
     * Told of the files a pick gave.
     */
    interface ContentLoadListener {
        void onFilesSelected(List<SyncFileCache> files);

        void onFileSelected(SyncFileCache file);
    }

    /**
     * Told when the selection changes.
     */
    interface TipListener {
        void onSelectionChanged(SyncFileCache file);
    }

    /**
     * Told of a picked content item.
     */
    interface ContentListener {
        void onContentSelected(SyncFileCache file);
    }
}
