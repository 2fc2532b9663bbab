/*
 * Gathers a reply to a space message: text, up to maxPhotos picked files, a recorded item held as
 * replyTarget, and an optional replied-to user and comment. onMessageLoaded supplies the space
 * type, message type, owner and message id. sendMessage then builds a SpaceMessage carrying one
 * Comment, queues the text and media in a fixed order and submits both to UploadManager with this
 * presenter as the UploadListener. The sending flag blocks a second submit, and onResult clears it
 * and reports success on the UI handler. photos is created in onFirstStart, so the photo methods
 * must not run before it.
 */
package com.teltano.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.NewSpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.mvp.presenter.MessagePresenter;
import com.teltano.mvp.presenter.AudioPresenter;
import com.teltano.mvp.view.FileListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpaceMessagePresenter<C extends Context, V extends FileListView>
        extends MediaPickPresenter<C, V>
        implements MessagePresenter<C, V>, UploadListener {

    /**
     * Guards sendMessage against double submits; set there, and cleared by resetState and
     * onResult.
     */
    protected boolean sending = false;
    private String spaceType;
    private String messageType;
    private String owner;
    private String content;

    /**
     * The photo cap used by the pickers and getImageCount; ReceiverMessagePresenter lowers it to
     * 1.
     */
    private int maxPhotos = 10;

    private AudioPresenter<?, ?> voicePlayerPresenter;

    ArrayList<SyncFileCache> photos;
    SyncFileCache replyTarget;
    private CommentCache repliedUser;
    private Comment comment;
    /**
     * Bound to the constructing thread's looper; toasts and view updates after a send are posted
     * through it.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        photos = new ArrayList<SyncFileCache>();
        getView().setMusicEnabled(false);
        getView().setVideoEnabled(false);
        getView().setPttEnabled(false);
        getView().setVcardEnabled(false);
    }

    @Override
    public void onMessageLoaded(MessageCacheBean messageCache) {
        setSpaceType(String.valueOf(messageCache.getSpaceType()));
        setMessageType(String.valueOf(messageCache.getMessageType()));
        setOwner(messageCache.getOwnerId());
        // The message id is stored as content, which buildSpaceMessage passes to setMessage.
        setContent(messageCache.getMessageId());
    }

    @Override
    public void setReplyUser(CommentCache receiver) {
        repliedUser = receiver;
    }

    @Override
    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @Override
    public List<SyncFileCache> getPhotos() {
        return photos;
    }

    @Override
    public void showImagePicker() {
        // The picker opens only while a slot is free: with a cap of 10 and 10 photos held, a toast
        // is shown instead.
        if (maxPhotos > photos.size()) {
            super.showImagePicker();
        } else {
            String fail = getContext().getString(R.string.photo_count_is_max);
            AppHelper.showToastWithType(fail, Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void clearReply() {
        replyTarget = null;
    }

    @Override
    public void onCameraClicked() {
        if (maxPhotos > photos.size()) {
            pickDefaultMedia();
        } else {
            String fail = getContext().getString(R.string.photo_count_is_max);
            AppHelper.showToastWithType(fail, Toast.LENGTH_SHORT, 1);
        }
    }


    @Override
    public void onSendStart() {

    }

    @Override
    public void onPhotoPickerClosed() {


    }

    @Override
    public void onPickImage() {
        if (maxPhotos > photos.size()) {
            // The context must be an Activity here because of the cast.
            PhotoPicker.takePhoto(null, (Activity) getContext(), 1);
        } else {
            String fail = getContext().getString(R.string.photo_count_is_max);
            AppHelper.showToastWithType(fail, Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public int getMaxPhotos() {
        return maxPhotos;
    }

    public void setMaxPhotos(int max) {
        maxPhotos = max;
    }

    @Override
    public void notifyFileSelected(SyncFileCache syncFile) {
        super.notifyFileSelected(syncFile);
        photos.add(syncFile);
        getView().setFiles(photos);
    }

    @Override
    public void notifyFilesSelected(List<SyncFileCache> syncFiles) {
        super.notifyFilesSelected(syncFiles);
        photos.addAll(syncFiles);
        getView().setFiles(photos);
    }

    @Override
    public int getImageCount() {
        // Free slots left, for example 10 minus 3 photos gives 7, and 0 when full.
        return maxPhotos - photos.size();
    }

    @Override
    public void removePhoto(int index) {
        // index must be a valid position in photos.
        photos.remove(index);
        getView().setFiles(photos);
    }

    @Override
    public void postRecordResult(SyncFileCache record) {
        super.postRecordResult(record);
        // The recording becomes replyTarget and counts as content in validateContent; a later
        // recording replaces it.
        replyTarget = record;
        getView().addFile(replyTarget);
    }

    @Override
    public void sendMessage(final String content, Set<GoodsItem> goodsItems) {
        List<Object> queue;
        // The network is checked before the sending flag, so an offline attempt leaves all state
        // untouched.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            String fail = getContext().getString(R.string.network_unavailable_cannot_write);
            AppHelper.showToast(fail);
            return;
        }
        if (sending || !validateContent(content)) {
            return;
        } else {
            sending = true;
        }
        SpaceMessage spaceMessage = buildSpaceMessage();
        // The null thumb skips the thumbnail entry; goods items go after all media.
        queue = queueMediaWithThumb(null, content);
        queue.addAll(goodsItems);
        UploadManager.getInstance().submit(spaceMessage, queue, this);
        // resetState gives photos a new list rather than clearing it, so the queue just submitted
        // keeps its items; it also clears sending right after the submit.
        resetAndNotify();
    }

    protected boolean validateContent(String content) {
        // Refused only when the text is empty or whitespace, no reply item is held and no photo is
        // picked; any one of these is enough to send.
        if ((TextUtils.isEmpty(content) || "".equals(content.trim())) && replyTarget == null && (photos == null || photos.size() == 0)) {
            String fail = getContext().getString(R.string.no_content_to_send);
            AppHelper.showToastWithType(fail, Toast.LENGTH_SHORT, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(int type) {

    }

    @Override
    public void onResult(final int result) {
        // Cleared on the calling thread before the post; setRefreshing is also called on that
        // thread, outside the posted runnable.
        sending = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    // Result 0 counts as success: observers of the send-ok Uri are notified and a
                    // toast is shown; any other result only reaches setRefreshing(false).
                    getContext().getContentResolver().notifyChange(ProviderUris.URI_COMMENT_SEND_OK, null);
                    AppHelper.showToastWithType(getContext().getString(R.string.send_success), Toast.LENGTH_SHORT, 1);
                }
            }
        });
        getView().setRefreshing(result == 0);
    }

    protected SpaceMessage buildSpaceMessage() {
        SpaceMessage spaceMessage = new NewSpaceMessage();
        spaceMessage.setSpace_type(getSpaceType());
        spaceMessage.setMessage_type(getMessageType());
        spaceMessage.setOwner(getOwner());
        spaceMessage.setMessage(getContent());
        Comment comment;
        // A comment given through setComment is reused, and when a replied user is set its
        // rep_comm_id is overwritten in place.
        if (this.comment != null) {
            comment = this.comment;
        } else {
            comment = new Comment();
        }
        if (repliedUser != null) {
            comment.rep_comm_id = repliedUser.id;
        }
        List<Comment> commentList = new ArrayList<Comment>();
        commentList.add(comment);
        spaceMessage.setComments(commentList);
        return spaceMessage;
    }

    protected List<Object> queueMediaWithThumb(String thumb, String content) {
        List<Object> ret = new ArrayList<Object>();
        if (!TextUtils.isEmpty(content)) {
            // Queue order: trimmed text, a thumbnail entry of type "12", the photos, replyTarget,
            // then the replied-user entry of type "20".
            ret.add(content.trim());
        }

        if (!TextUtils.isEmpty(thumb)) {
            MContent mContent = new MContent();
            mContent.setType(String.valueOf(12));
            mContent.setMessage(thumb);
            ret.add(mContent);
        }

        ret.addAll(photos);
        if (replyTarget != null) {
            ret.add(replyTarget);
        }

        if (repliedUser != null) {
            MContent replyUserMessage = new MContent();
            replyUserMessage.setType(String.valueOf(20));
            replyUserMessage.setItem(repliedUser.publisher.publisherId);
            // The user entry carries the publisher id and the comment's floor as a string.
            replyUserMessage.setObject_data(
                    new UserEntity(repliedUser.publisher.publisherId, String.valueOf(repliedUser.getFloor())));
            ret.add(replyUserMessage);
        }
        return ret;
    }

    @Override
    public void resetState() {
        spaceType = null;
        messageType = null;
        owner = null;
        content = null;
        // comment, repliedUser and voicePlayerPresenter are not reset here, so they carry over to
        // the next message.
        photos = new ArrayList<SyncFileCache>();
        replyTarget = null;
        sending = false;
    }

    @Override
    public void resetAndNotify() {
        resetState();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the post runs, hence the null check.
                if (getView() != null) {
                    getView().hideRefreshing();
                }
            }
        });
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setVoicePlayerPresenter(AudioPresenter<?, ?> voicePlayerPresenter) {
        this.voicePlayerPresenter = voicePlayerPresenter;
    }
}
