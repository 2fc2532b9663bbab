/*
 * Comment list shown under a vote message, with a header that is a vote message control built from
 * the ids set here. The header and the comment adapter are each created lazily and only once, so
 * the setters must be called before the list asks for them. Pause, resume and destroy are
 * forwarded to the header once it exists. The comment query receives the message, group, space and
 * user ids in that order.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.BeautyVoteMessageControl;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;

public class ActivityVoteMessageCommentControl extends SpaceCommentControl {
    private String activityId;
    private BeautyVoteMessageControl voteMessageControl;
    private boolean canVote;
    private String groupId;
    private String recordId;

    public ActivityVoteMessageCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityVoteMessageCommentControl(Context context) {
        super(context);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * The id is kept in this class's own field without calling the superclass setter. The header,
     * the adapter and the query arguments here all read this field.
     */
    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setCanVote(boolean canVote) {
        this.canVote = canVote;
    }

    /**
     * Overridden so that the header built once in getHeadView is left as it is.
     */
    @Override
    protected void resetHeader() {
        // Do nothing.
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
        if (voteMessageControl == null) {
            voteMessageControl = new BeautyVoteMessageControl(getContext());
            voteMessageControl.setActivityId(activityId);
            voteMessageControl.setRecordId(recordId);
            voteMessageControl.setGroupId(groupId);
            voteMessageControl.setMessageId(messageId);
            voteMessageControl.setPublisherId(publisherId);
            voteMessageControl.setMessageType(String.valueOf(1712));
            voteMessageControl.setVoteEnable(canVote);
            voteMessageControl.inflateContent(getContext());
            voteMessageControl.onHide(); // shown with the list, as the screen shows the list on resume: it loads only when told
        }
        return voteMessageControl;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The header exists only after getHeadView has run, so any earlier lifecycle call is
        // skipped.
        if (voteMessageControl != null) {
            voteMessageControl.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (voteMessageControl != null) {
            voteMessageControl.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (voteMessageControl != null) {
            voteMessageControl.onDestroy();
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (commentAdapter == null) {
            // The group id set on this control serves as both the topic owner id and the topic id
            // below.
            commentAdapter = new CommentListAdapter(getContext(), String.valueOf(1707), String.valueOf(4));
            commentAdapter.setSelectionListener(this);
            commentAdapter.setTopicOwnerId(groupId);
            commentAdapter.setTopicId(groupId);
        }
        return commentAdapter;
    }

    @Override
    public void clearSelectionArgs() {
        // Replaces the superclass arguments instead of extending them. The arguments are
        // positional, so their order must stay as it is.
        selectionArgs.clear();
        selectionArgs.add(messageId);
        selectionArgs.add(groupId);
        selectionArgs.add(spaceId);
        selectionArgs.add(userId);
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        // The loaded flag is set before the superclass handles the cursor, so it is already true
        // while the result is processed.
        setDataLoaded(true);
        super.onQueryResult(cursor);
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line);
    }

}
