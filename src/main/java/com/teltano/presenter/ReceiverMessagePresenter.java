/*
 * Sends picked content straight to a list of receivers instead of filling a space message. Each
 * pick callback (recording, audio, file or content selection) sends its single item at once
 * through sendSingleItem, and sendMessage sends the text followed by the goods items.
 * sendToReceivers builds one MessageSent for all receivers, submits it to UploadManager, tells the
 * callback and resets the inherited message state. The receivers list and the send type are kept
 * after a send.
 */
package com.teltano.presenter;

import android.content.Context;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.mvp.view.SelectableFileListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReceiverMessagePresenter<C extends Context, V extends SelectableFileListView> extends SpaceMessagePresenter<C, V> implements
        ReceiverPresenter<C, V> {

    protected List<MediaResource> receivers;
    protected ReceiverCallback callback;
    private int sendType;

    public ReceiverMessagePresenter() {
        receivers = new ArrayList<MediaResource>();
        sendType = 0;
        // Photo limit of 1, so the inherited pickers refuse once one photo is held.
        setMaxPhotos(1);
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Runs after the superclass has disabled these inputs; vcard stays disabled.
        getView().setPttEnabled(true);
        getView().setVideoEnabled(true);
        getView().setMusicEnabled(true);
    }

    @Override
    public void setSendType(int type) {
        sendType = type;
    }

    @Override
    public void setReceiverCallback(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addReceiver(MediaResource receiver) {
        if (receiver != null) {
            receivers.add(receiver);
        }
    }

    @Override
    public void clearReceivers() {
        receivers.clear();
    }

    @Override
    public void sendMessage(String content, Set<GoodsItem> goodsItems) {
        // Blank text is refused even when goods items are given.
        if (StringUtils.isBlank(content)) {
            String fail = getContext().getString(R.string.no_content_to_send);
            AppHelper.showToastWithType(fail, Toast.LENGTH_SHORT, 1);
            return;
        }
        List list = new ArrayList();
        list.add(content);
        list.addAll(goodsItems);
        sendToReceivers(list);
    }

    public void sendToReceivers(List media) {
        // Nothing happens, not even the callback, when no receiver has been added.
        if (receivers.size() > 0) {
            MessageSent sent = new MessageSent();
            sent.type = sendType;
            for (MediaResource resource : receivers) {
                // enterpriseId is overwritten on each pass, so the last receiver's version is the
                // one sent; each receiver's url is added as an addressee.
                sent.enterpriseId = resource.version;
                sent.addReceiver(resource.url);
            }
            UploadManager.getInstance().submit(sent, media);
            if (callback != null) {
                callback.onMessageSent();
            }
            resetAndNotify();
        }
    }

    @Override
    public void postRecordResult(SyncFileCache record) {
        sendSingleItem(record);
    }

    @Override
    public void dispatchAudio(SyncFileCache audio) {
        sendSingleItem(audio);
    }

    @Override
    public void notifyFileSelected(SyncFileCache syncFile) {
        // Overrides without calling the superclass, so the file is sent instead of being added to
        // photos.
        sendSingleItem(syncFile);
    }

    @Override
    public void notifySelection(SyncFileCache record) {
        sendSingleItem(record);
    }

    protected void sendSingleItem(SyncFileCache item) {
        List list = new ArrayList();
        list.add(item);
        sendToReceivers(list);
    }

    @Override
    public void notifyContentSelected(SyncFileCache syncFile) {
        sendSingleItem(syncFile);
    }

    @Override
    public void onPhotoPickerClosed() {
        if (receivers != null && receivers.size() > 0) {
            MediaResource resource = receivers.get(0);
            if (AppConfig.getInstance() != null) {
                // The first receiver's url becomes the current account.
                AppConfig.getInstance().setCurrentAccount(resource.url);
            }
        }
    }
}
