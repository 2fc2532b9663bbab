/*
 * Builds the comment list for a space message whose header is a full-width SpaceContentControlBig.
 * The header is created lazily by getHeadView and reached through getBigHeader. getBigHeader
 * yields null if contentControl already holds some other header type, and every setter then does
 * nothing. A stationery given through setStationery is both kept here and passed to the header.
 * setLargeImage checks the kept stationery, so calling setStationery first stops the preview
 * picture from replacing the stationery look.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * Comments on a space message whose header shows the message's picture at full width
 * (SpaceContentControlBig): the picture given by the opening screen shows at once, at its size,
 * before the message has been read.
 */
public class SpaceCommentControlBig extends SpaceCommentControl {
    private Stationery stationery;

    public SpaceCommentControlBig(Context context) {
        super(context);
    }

    public SpaceCommentControlBig(Context context, String fromSource) {
        super(context, fromSource);
    }

    public SpaceCommentControlBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getHeadView() {
        // The header is built once; later calls return the same instance, so inflation and
        // listener registration happen only on the first call.
        if (contentControl == null) {
            SpaceContentControlBig header = new SpaceContentControlBig(getContext());
            header.inflateContent(getContext());
            // The header reports its finished query back to this control through the listener.
            header.setQueryCompleteListener(this);
            contentControl = header;
        }
        return contentControl;
    }

    private SpaceContentControlBig getBigHeader() {
        // Called for its side effect, so the header exists before the type check.
        getHeadView();
        return contentControl instanceof SpaceContentControlBig ? (SpaceContentControlBig) contentControl : null;
    }

    public void setStationery(Stationery stationery) {
        this.stationery = stationery;
        SpaceContentControlBig header = getBigHeader();
        // A null stationery is still kept in the field, which lets a later setLargeImage load the
        // picture, but it is not passed to the header.
        if (header != null && stationery != null) {
            header.setStationery(stationery);
        }
    }

    public void setIsHome(boolean isHome) {
        SpaceContentControlBig header = getBigHeader();
        if (header != null) {
            header.setIsHome(isHome);
        }
    }

    /**
     * Shows the picture that the opening screen already has, at its size, until the message is
     * read. A stationery given before keeps the header in its stationery look.
     */
    public void setLargeImage(Activity activity, String largeImage, int width, int height, boolean gif) {
        SpaceContentControlBig header = getBigHeader();
        if (header == null) {
            return;
        }
        // The gif flag is passed even when the picture itself is skipped below.
        header.setGif(gif);
        // The size goes to the header before the load, so the header can take its size before the
        // bitmap arrives.
        if (stationery == null && !StringUtils.isBlank(largeImage)) {
            header.setImageSize(width, height);
            header.contentImage.loadImage(largeImage);
        }
    }
}
