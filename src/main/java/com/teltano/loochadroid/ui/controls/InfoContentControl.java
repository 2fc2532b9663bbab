/*
 * Displays an info item's detail as a large header above its comment list. getHeadView builds the
 * detail header once, sets this control as its query listener and starts its query. inflateContent
 * then posts a resize of the header image, using the scroll position and offset supplied earlier
 * through setScrollState. The comment list uses a lazily created comment adapter, and hiding this
 * control also hides the header.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;

public class InfoContentControl extends InfoCommentControl {
    public InfoContentControl(Context context, String infoId, String code, String imageType1, int type1, String imageType) {
        super(context, infoId, code, imageType1, type1, imageType);
    }

    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * Must be called before inflateContent, because the posted resize reads these values when it
     * runs.
     */
    public void setScrollState(int position, int offset) {
        this.scrollPosition = position;
        this.scrollOffset = offset;
    }

    @Override
    public void inflateContent(Context context) {
        // Sets a white background before the base inflation builds the list and header.
        setBackgroundColor(getResources().getColor(android.R.color.white));
        super.inflateContent(context);
        // Posted so that the resize runs after the header has been laid out, with the stored
        // scroll position and offset.
        headControl.post(new Runnable() {
            @Override
            public void run() {
                ((InfoContentDetailControlBig) headControl).resizeImage(scrollPosition, scrollOffset);
            }
        });

    }

    /**
     * Left empty, so no loading indicator is shown for this screen.
     */
    @Override
    protected void showLoading() {

    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }


    @Override
    public View getHeadView() {
        if (headControl == null) {
            // The header is created once. The listener is attached before the first query, so a
            // query that finishes at once (no cached content: the content is fetched) reaches it.
            headControl = new InfoContentDetailControlBig(getContext());
            headControl.inflateContent(getContext());
            headControl.setInfoId(infoId);
            headControl.setCode(code);
            headControl.setType(type);
            headControl.setFlowId(flowId);
            headControl.setImageType(imageType);
            headControl.setNewType(newType);
            headControl.setQueryCompleteListener(this);
            headControl.startQuery();
        }
        return headControl;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return null;
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    /**
     * Re-registers the header's observers so it follows content changes again. It has no effect
     * before the header exists.
     */
    public void refreshHead() {
        if (headControl != null) {
            ((InfoContentDetailControlBig) headControl).registerObservers();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (headControl != null) {
            headControl.onHide();
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (contentAdapter2 == null) {
            // Created once. The adapter gets the type and "0", and this control receives its
            // selection changes.
            contentAdapter2 = new CommentListAdapter(getContext(), type, String.valueOf(0));
            contentAdapter2.notifySelectionChanged();
            contentAdapter2.setSelectionListener(this);
        }
        return contentAdapter2;
    }
}
