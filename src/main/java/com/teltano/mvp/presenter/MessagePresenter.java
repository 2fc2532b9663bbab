/*
 * Gathers everything a message holds before it is sent. A loaded draft arrives through
 * onMessageLoaded, and a reply target through setReplyUser or setComment. Photos come through the
 * picker calls and the notify methods, and a recording through postRecordResult. getMaxPhotos and
 * getImageCount give counts, and removePhoto takes a position. sendMessage takes the typed text
 * together with a set of GoodsItem.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.mvp.view.FileListView;

import java.util.List;
import java.util.Set;

/**
 * Presenter of a message editor: text, photos, a recording and an optional reply, sent as one
 * message.
 */
public interface MessagePresenter<C extends Context, V extends FileListView> extends ContentLoader<C, V> {
    void onMessageLoaded(MessageCacheBean messageCache);

    void setReplyUser(CommentCache receiver);

    void setComment(Comment comment);

    /** The presenter of the voice player beside the message input. */
    void setVoicePlayerPresenter(AudioPresenter<?, ?> voicePlayerPresenter);

    List<SyncFileCache> getPhotos();

    void clearReply();

    void onCameraClicked();

    void onSendStart();

    void onPhotoPickerClosed();

    void onPickImage();

    int getMaxPhotos();

    void notifyFileSelected(SyncFileCache syncFile);

    void notifyFilesSelected(List<SyncFileCache> syncFiles);

    int getImageCount();

    void removePhoto(int index);

    void postRecordResult(SyncFileCache record);

    void sendMessage(String content, Set<GoodsItem> goodsItems);

    void resetState();

    void resetAndNotify();
}
