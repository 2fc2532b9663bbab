/*
 * Shows the comments on one space message, with the message itself as the list header. The message
 * can be identified in two ways. setCacheContent hands over its ids and types directly.
 * Alternatively, setSpaceOwnerId followed by setSpaceMessageId makes the header query the message,
 * and onResult then copies its ids and types into the fields, updates the adapter and loads the
 * first page. clearSelectionArgs builds positional arguments from those fields, so they must be
 * known before comments load. A deleted message closes the screen, and the adapter is added as a
 * music state listener on inflate and removed on show.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * The comments on one space message, with the message itself (a SpaceContentControl) as the list
 * header. The message is either handed in as a CacheContent or read by its ids; once known, its
 * ids and types select the comments.
 */
public class SpaceCommentControl extends AbstractControlPullToRefresh implements AbstractAsyncControl.AsyncControlListener,
        OptionListDialog.OptionDeletedListener {
    /**
     * Created once in getHeadView; until then resetHeader and setCacheContent only update this
     * control's own fields.
     */
    protected SpaceContentControl contentControl;
    /**
     * Built from messageType and spaceId as they are at that moment; later values reach it through
     * applyCacheContent.
     */
    protected CommentListAdapter commentAdapter;
    /** Where the comment page was opened from. */
    protected String fromSource;
    /**
     * Kept so that an adapter created after setManagerId still gets the id.
     */
    protected String managerId;
    protected String groupId;
    /** The space message that the comments belong to. */
    protected String messageId;
    /** Whose space the message is in. */
    protected String publisherId;
    /** The message's space type. */
    protected String spaceId;
    protected String messageType;
    /** The user who reads the comments. */
    protected String userId = LoochaSettings.getLoginUserId();
    private TextView emptyText;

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
    public void inflateContent(Context context) {
        super.inflateContent(context);
        emptyText = (TextView) findViewById(R.id.id_loocha_list_empty_text);
        // Runs after the base inflate, so the empty-text view already exists to be found.
        setBackgroundColor(Color.WHITE);
        // The music state listener is added only when the service instance exists; onShow removes
        // it again.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(commentAdapter);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_comment_control_pull_to_refresh;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public View getHeadView() {
        // The header is built once and reused; its query result comes back through onResult.
        if (contentControl == null) {
            contentControl = new SpaceContentControl(getContext());
            // Inflated at once so it can start its query before the list attaches it.
            contentControl.inflateContent(getContext());
            // This control hears the header's query result in onResult.
            contentControl.setQueryCompleteListener(this);
        }
        return contentControl;
    }

    /**
     * Reads the message again into the header, after the message ids changed.
     */
    protected void resetHeader() {
        if (contentControl != null) {
            // The owner is set before the message id and the query, so the query uses both. If
            // publisherId was never set, the query runs with null.
            contentControl.setSpaceOwnerId(publisherId);
            contentControl.setSpaceMessageId(messageId);
            contentControl.startQuery();
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (commentAdapter == null) {
            // On the path where only the ids are known, messageType and spaceId may still be null
            // here; onResult later pushes the real values into the adapter.
            commentAdapter = new CommentListAdapter(getContext(), messageType, spaceId);
            commentAdapter.setSelectionListener(this);
            if (managerId != null) {
                commentAdapter.setUserIds(managerId);
            }
        }
        return commentAdapter;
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
        // Newest comments come first.
        return "_create_time DESC ";
    }

    /**
     * Positional, as the spaceCommentsUri provider reads them: message id, owner id, page, space
     * type, message type.
     */
    @Override
    public void clearSelectionArgs() {
        // The base arguments are not used: the list is rebuilt entirely. Message "m1" by owner
        // "u1" on page "0" gives ["m1", "u1", "0", spaceId, messageType].
        selectionArgs.clear();
        selectionArgs.add(messageId);
        selectionArgs.add(publisherId);
        selectionArgs.add(pageIndex);
        selectionArgs.add(spaceId);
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

    /**
     * The manager of the group the message belongs to may delete its comments too.
     */
    public void setManagerId(String managerId) {
        this.managerId = managerId;
        // A null id is passed on too when the adapter exists; before the adapter exists the id is
        // only stored.
        if (commentAdapter != null) {
            commentAdapter.setUserIds(managerId);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        // Only stored here; the header receives it at the next resetHeader, so call this before
        // setSpaceMessageId.
        this.publisherId = spaceOwnerId;
    }

    /**
     * With only the ids known, the header reads the message, which then selects the comments.
     */
    public void setSpaceMessageId(String spaceMessageId) {
        this.messageId = spaceMessageId;
        // Setting the id starts the header query at once.
        resetHeader();
    }

    public void setCacheContent(CacheContent cacheContent) {
        // A null value is ignored, and the previous message stays in place.
        if (cacheContent == null) {
            return;
        }
        applyCacheContent(cacheContent);
        // The fields are updated first, so the header and the comment query agree on the message.
        if (contentControl != null) {
            contentControl.setCacheContent(cacheContent);
        }
    }

    private void applyCacheContent(CacheContent cacheContent) {
        // The message's spaceType is stored in spaceId, which the comment query sends as the space
        // type.
        messageId = cacheContent.messageId;
        publisherId = cacheContent.ownerId;
        spaceId = cacheContent.spaceType;
        messageType = cacheContent.messageType;
        // An adapter that already exists was built with the old types, so it is updated here.
        if (commentAdapter != null) {
            commentAdapter.setTopicId(spaceId);
            commentAdapter.setTopicType(messageType);
            commentAdapter.setOriginalOwnerId(publisherId);
        }
    }

    public CacheContent getCacheContent() {
        return contentControl != null ? contentControl.getCacheContent() : null;
    }

    public void openCommentEditor() {
        if (contentControl != null) {
            contentControl.sendComment();
        }
    }

    @Override
    public void onResult(Object result) {
        // Results of any other type are ignored.
        if (result instanceof CacheContent) {
            CacheContent cacheContent = (CacheContent) result;
            applyCacheContent(cacheContent);
            contentControl.setCacheContent(cacheContent);
            // This is the only place that loads comments after a header query, once the ids and
            // types are known.
            loadFirstPage();
        }
    }

    /**
     * A comment was deleted: the message's comment count is read again.
     */
    @Override
    public void onOptionDeleted() {
        // The header query reports back through onResult, which also reloads the first page of
        // comments.
        resetHeader();
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        if (emptyText != null) {
            // A null cursor and an empty cursor both show the no-comment text.
            if (cursor != null && cursor.getCount() > 0) {
                emptyText.setVisibility(GONE);
            } else {
                emptyText.setVisibility(VISIBLE);
                emptyText.setText(getResources().getString(R.string.str_no_comment));
            }
        }
        // The base class still receives the cursor, after the empty text has been set.
        super.onQueryResult(cursor);
    }

    @Override
    protected void resetRequestState(int action, boolean success) {
        // -2 means the message was deleted: the screen showing it closes.
        if (action == -2) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.space_message_deleted), Toast.LENGTH_SHORT);
            ((Activity) getContext()).finish();
        } else {
            super.resetRequestState(action, success);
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
    public void onHide() {
        // The base class's onHide runs first, then the adapter's notifications are turned back on.
        super.onHide();
        if (commentAdapter != null) {
            commentAdapter.enableNotifications();
        }
    }

    @Override
    public void onShow() {
        if (MusicService.getInstance() != null) {
            // This undoes the registration made in inflateContent.
            MusicService.getInstance().removeStateListener(commentAdapter);
        }
        super.onShow();
    }

    /**
     * The screen showing the comments is going away: the header lets go of what it holds.
     */
    public void onDestroyView() {
        if (contentControl != null) {
            // The header releases what it holds before the base class destroys the list.
            contentControl.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        onDestroyView();
        super.onDestroy();
    }
}
