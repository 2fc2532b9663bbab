package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheContent;

/**
 * The comments on one space message, with the message itself (a SpaceContentControl) as the list
 * header. The message is either handed in as a CacheContent or read by its ids; once known, its
 * ids and types select the comments.
 */
public class SpaceCommentControl extends PhotoCommentControl implements AbstractAsyncControl.AsyncControlListener {
    protected SpaceContentControl contentControl;
    /** Where the comment page was opened from. */
    protected String fromSource;
    protected String managerId;
    protected String groupId;

    public SpaceCommentControl(Context context) {
        super(context);
    }

    public SpaceCommentControl(Context context, String fromSource) {
        super(context);
        this.fromSource = fromSource;
    }

    public SpaceCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getHeadView() {
        // The header is built once and reused; its query result comes back through onResult.
        if (contentControl == null) {
            contentControl = new SpaceContentControl(getContext());
            contentControl.inflateContent(getContext());
            contentControl.setQueryCompleteListener(this);
        }
        return contentControl;
    }

    /**
     * The manager of the group the message belongs to may delete its comments too.
     */
    public void setManagerId(String managerId) {
        this.managerId = managerId;
        if (adapter != null) {
            adapter.setUserIds(managerId);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void setSpaceOwnerId(String spaceOwnerId) {
        super.setSpaceOwnerId(spaceOwnerId);
        if (contentControl != null) {
            contentControl.setSpaceOwnerId(spaceOwnerId);
        }
    }

    /**
     * With only the ids known, the header reads the message, which then selects the comments.
     */
    @Override
    public void setSpaceMessageId(String spaceMessageId) {
        super.setSpaceMessageId(spaceMessageId);
        if (contentControl != null) {
            contentControl.setSpaceMessageId(spaceMessageId);
            contentControl.startQuery();
        }
    }

    public void setCacheContent(CacheContent cacheContent) {
        if (cacheContent == null) {
            return;
        }
        applyCacheContent(cacheContent);
        if (contentControl != null) {
            contentControl.setCacheContent(cacheContent);
        }
    }

    private void applyCacheContent(CacheContent cacheContent) {
        super.setSpaceMessageId(cacheContent.messageId);
        super.setSpaceOwnerId(cacheContent.ownerId);
        setSpaceType(cacheContent.spaceType);
        setMessageType(cacheContent.messageType);
        if (adapter != null) {
            adapter.setTopicId(cacheContent.messageId);
            adapter.setTopicType(cacheContent.messageType);
        }
    }

    public CacheContent getCacheContent() {
        return contentControl != null ? contentControl.cacheContent : null;
    }

    public void openCommentEditor() {
        if (contentControl != null) {
            contentControl.sendComment();
        }
    }

    @Override
    public void onResult(Object result) {
        if (result instanceof CacheContent) {
            CacheContent cacheContent = (CacheContent) result;
            applyCacheContent(cacheContent);
            contentControl.setCacheContent(cacheContent);
            loadFirstPage();
        }
    }

    @Override
    public void onDestroy() {
        if (contentControl != null) {
            contentControl.destroy();
        }
        super.onDestroy();
    }
}
