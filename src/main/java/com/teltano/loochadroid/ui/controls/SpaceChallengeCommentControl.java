/*
 * Shows the comments on a challenge in the photo comment list, with a SpaceChallengeContentControl
 * as the header. The header is created lazily and linked back to this control. setChallengeInfo
 * creates the header and must run before inflateContent, which uses contentControl without a null
 * check to inflate and query it. Activity results and onShow are passed on to the header, and
 * onResume loads the comments through onHide.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheContent;

/**
 * The comments on a challenge (PK), with the challenge itself (SpaceChallengeContentControl) as
 * the list header.
 */
public class SpaceChallengeCommentControl extends PhotoCommentControl {
    protected SpaceChallengeContentControl contentControl;

    public SpaceChallengeCommentControl(Context context) {
        super(context);
    }

    public SpaceChallengeCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The challenge is the space message that the comments belong to; call before inflateContent.
     */
    public void setChallengeInfo(String competeId, String spaceOwnerId, int pkStatus, int extraType, int thumbWidth, int thumbHeight) {
        setSpaceMessageId(competeId);
        setSpaceOwnerId(spaceOwnerId);
        // Called for its side effect: it makes sure contentControl exists before the next line
        // uses it.
        getHeadView();
        contentControl.setChallengeArgs(competeId, spaceOwnerId, pkStatus, extraType, thumbWidth, thumbHeight);
    }

    @Override
    public View getHeadView() {
        if (contentControl == null) {
            // Built once and linked back to this control, so later calls return the same header.
            contentControl = new SpaceChallengeContentControl(getContext());
            contentControl.setParentControl(this);
        }
        return contentControl;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // This relies on contentControl already existing, created through setChallengeInfo or
        // getHeadView. The header is inflated and queried only after the list itself is inflated.
        contentControl.inflateContent(context);
        contentControl.startQuery();
    }

    /**
     * The challenger may delete comments on the challenge, like the owner.
     */
    public void setPKUserId(String pkUserId) {
        // This reaches only an adapter that already exists, so call it after the content is
        // inflated.
        if (adapter != null) {
            adapter.setUserIds(pkUserId);
        }
    }

    public CacheContent getCacheContent() {
        // Returns null until the header has been created.
        return contentControl != null ? contentControl.getCacheContent() : null;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // Only the header handles activity results, and the base class's handler is not called.
        if (contentControl != null) {
            contentControl.onActivityResult3(requestCode, resultCode, data);
        }
    }

    /**
     * The screen's resume (ActCampusSpaceChallenge) loads the comments, as the other comment
     * screens do through onHide.
     */
    @Override
    public void onResume() {
        onHide();
    }

    @Override
    public void onShow() {
        // The header is shown first, then the comment list.
        if (contentControl != null) {
            contentControl.onShow();
        }
        super.onShow();
    }
}
