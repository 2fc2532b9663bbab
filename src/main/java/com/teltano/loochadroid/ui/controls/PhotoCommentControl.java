/*
 * Shows the comments of one space message in a pull-to-refresh list, queried from
 * ContentUris2.spaceCommentsUri newest first. The setters for owner, message id, message type and
 * space type must be called before the adapter is built and the query runs: the adapter keeps the
 * two types from creation, and clearSelectionArgs packs all four, plus the page index, into
 * positional arguments. A query result switches an empty-comments label on or off. A request
 * result of -2 shows a toast and closes the host Activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;
import com.teltano.loochadroid.util.ToastHelper;

public class PhotoCommentControl extends AbstractControlPullToRefresh {
    private String messageType;
    protected CommentListAdapter adapter;
    private TextView emptyText;
    private String spaceOwnerId;
    private String spaceMessageId;
    private String spaceType;

    public PhotoCommentControl(Context context) {
        super(context);
    }

    public PhotoCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);

        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        setBackgroundColor(Color.WHITE);
        if (loadingArea != null) {
            loadingArea.setBackgroundResource(com.teltano.loochashareutil.R.drawable.transparent);
        }
        // Registers whatever adapter getLoadContentAdapter has built by this point; the adapter
        // field is still null if that has not run yet.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
    }

    @Override
    protected boolean showEmpty2() {
        // Returning false leaves empty-state display to emptyText, which onQueryResult manages.
        return false;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_comment_control_pull_to_refresh;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Built once, with messageType and spaceType read at this moment, so later setMessageType
        // or setSpaceType calls do not reach the adapter.
        if (adapter == null) {
            adapter = new CommentListAdapter(getContext(), messageType, spaceType);
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91001;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.spaceCommentsUri;
    }

    @Override
    protected String getOrderBy() {
        return "_create_time DESC ";
    }

    @Override
    public void clearSelectionArgs() {
        // The provider reads these by position: message id, owner id, page index, space type,
        // message type. Reordering them changes the query.
        selectionArgs.clear();
        selectionArgs.add(spaceMessageId);
        selectionArgs.add(spaceOwnerId);
        selectionArgs.add(pageIndex);
        selectionArgs.add(spaceType);
        selectionArgs.add(messageType);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 91002;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ContentUris2.spaceCommentsUpdateUri;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    public void setSpacePublisherId(String spacePublisherId) {
        // The publisher id is not stored, so a call made before the adapter exists is dropped.
        if (adapter != null) {
            adapter.setOriginalOwnerId(spacePublisherId);
        }
    }

    public void setSpaceMessageId(String spaceMessageId) {
        this.spaceMessageId = spaceMessageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setReplyListener(CommentListAdapter.OnCommentActionListener listener) {
        // Like setSpacePublisherId, the listener is lost if the adapter has not been created yet.
        if (adapter != null) {
            adapter.setContentListener(listener);
        }
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
    }

    @Override
    protected boolean getVerticalScrollBarEnabled() {
        return false;
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        // A null cursor and a cursor with zero rows both count as no comments.
        if (cursor != null && cursor.getCount() > 0) {
            emptyText.setVisibility(GONE);
        } else {
            emptyText.setVisibility(VISIBLE);
            emptyText.setText(getResources().getString(R.string.str_no_comment));
        }
        super.onQueryResult(cursor);
    }

    @Override
    protected void resetRequestState(int action, boolean success) {
        // Action -2 closes the screen instead of handing the state to the base class; the cast
        // needs an Activity context.
        if (action == -2) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.space_message_deleted),
                    android.widget.Toast.LENGTH_SHORT);
            ((Activity) getContext()).finish();
        } else {
            super.resetRequestState(action, success);
        }
    }

    @Override
    public void onShow() {
        // Showing the control unregisters the adapter from MusicService state updates.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(adapter);
        }
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (adapter != null) {
            // onHide turns adapter notifications back on, which pause turns off.
            adapter.enableNotifications();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (adapter != null) {
            adapter.disableNotifications();
        }
    }
}
