/*
 * Shows the comments on a pair space message with a SpaceDoubleControl as the list header. The
 * opening screen calls setImageSize first, then inflateContent. inflateContent passes that size to
 * the header as its cut size, inflates the header and starts its query. The message id goes both
 * to the base comment list and to the header. Once the header has read the message,
 * getCompeteRelatedData exposes its counts.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CompeteCache;

/**
 * The comments on a double (pair) space message, with the message (SpaceDoubleControl) as the
 * list header.
 */
public class SpaceDoubleCommentControl extends PhotoCommentControl {
    protected SpaceDoubleControl contentControl;
    /**
     * Zero until setImageSize runs; zero is passed unchanged to setCutSize.
     */
    private int imageWidth;
    private int imageHeight;

    public SpaceDoubleCommentControl(Context context) {
        super(context);
    }

    public SpaceDoubleCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size of the pictures, known to the opening screen; set before inflateContent.
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    @Override
    public View getHeadView() {
        if (contentControl == null) {
            contentControl = new SpaceDoubleControl(getContext());
        }
        return contentControl;
    }

    @Override
    public void inflateContent(Context context) {
        // The base list is inflated before the header is sized, inflated and queried.
        super.inflateContent(context);
        // The cut size is read at this point, so a setImageSize call after inflateContent does not
        // reach the header.
        contentControl.setCutSize(imageWidth, imageHeight);
        contentControl.inflateContent(context);
        contentControl.startQuery();
    }

    @Override
    public void setSpaceMessageId(String spaceMessageId) {
        super.setSpaceMessageId(spaceMessageId);
        // Makes sure the header exists before it receives the id.
        getHeadView();
        contentControl.setMessageId(spaceMessageId);
    }

    /**
     * The counts of the message as last read, or null before it has been read.
     */
    public CompeteCache getCompeteRelatedData() {
        // Null both when the header was never built and when the header has no cache yet.
        return contentControl != null ? contentControl.getCompeteCache() : null;
    }

    @Override
    public void onShow() {
        // The header is told it is shown before the base list.
        if (contentControl != null) {
            contentControl.onShow();
        }
        super.onShow();
    }
}
