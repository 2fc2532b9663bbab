/*
 * Extends the message presenter with receivers: addReceiver adds a MediaResource and
 * clearReceivers empties them. It also adds an int send type and a ReceiverCallback for finished
 * sends. dispatchAudio, notifySelection and notifyContentSelected each take one SyncFileCache
 * item.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.mvp.view.SelectableFileListView;

/**
 * Message presenter that sends each item straight to the receivers added to it.
 */
public interface ReceiverPresenter<C extends Context, V extends SelectableFileListView> extends MessagePresenter<C, V> {
    void setSendType(int type);

    void setReceiverCallback(ReceiverCallback callback);

    void addReceiver(MediaResource receiver);

    void clearReceivers();

    void dispatchAudio(SyncFileCache audio);

    void notifySelection(SyncFileCache record);

    void notifyContentSelected(SyncFileCache syncFile);

    /**
     * Told when a message has gone out.
     */
    interface ReceiverCallback {
        void onMessageSent();
    }
}
