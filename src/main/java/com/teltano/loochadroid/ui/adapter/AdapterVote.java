/*
 * A vote list adapter for one activity. Each row shows a candidate's avatar, name and vote count,
 * plus a vote button that starts a YoungVoteTask for the activity with the row's record id and
 * user id. A tap on the row opens the candidate's space. A long press shows a dialog offering to
 * delete the player, but only when both canManage and longPressEnabled are set. hideVoteButton is
 * read only when views are created, while activityId and spaceOwnerId are read at tap time.
 * onDataLoaded hides the progress of the most recent vote task.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.task.YoungVoteTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyUniversityNewUserGuide;
import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;

import java.util.ArrayList;

public class AdapterVote extends AbstractCampusAdapter {
    private String activityId;
    private boolean hideVoteButton;
    private boolean canManage;
    private boolean longPressEnabled;
    private String spaceOwnerId;
    /**
     * Only the most recent task is kept, and each vote tap replaces it. onDataLoaded hides its
     * progress.
     */
    private YoungVoteTask voteTask;

    public AdapterVote(Context context) {
        super(context, R.layout.layout_loocha_vote_item);
    }

    public static class VoteRowHolder {
        public AvatarHolder avatarHolder;
        public View groupView;
        public TextView nameView;
        public TextView voteCountView;
        public View voteButtonView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VoteRowHolder holder = new VoteRowHolder();
        holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, view);
        holder.groupView = view.findViewById(R.id.id_loocha_friends_item_group);
        holder.groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(v);
            }
        });
        holder.groupView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return prepareDialog(v);
            }
        });
        holder.nameView = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.voteCountView = (TextView) view.findViewById(R.id.id_loocha_friends_item_vote);
        holder.voteButtonView = view.findViewById(R.id.id_button_vote);
        // Applied only when a view is created. Changing the flag later does not affect existing
        // rows, and no path in this adapter sets the button back to visible.
        if (hideVoteButton) {
            holder.voteButtonView.setVisibility(View.INVISIBLE);
        }
        holder.voteButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tags bindView sets on the button. The position key holds the record id
                // as a String here, whereas on the group view the same key holds an Integer
                // position.
                String userId = (String) view.getTag(R.id.object);
                String recordId = (String) view.getTag(com.teltano.loochadroid.R.id.position);
                // activityId is read at tap time, so setActivityId only needs to be called before
                // the first vote.
                voteTask = new YoungVoteTask(activityId,
                        true, getContext());
                voteTask.execute(recordId, userId);
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VoteRowHolder holder = (VoteRowHolder) view.getTag();

        String userAvatar = cursor.getString(cursor.getColumnIndex("_avatar"));

        String userName = cursor.getString(cursor.getColumnIndex("_name"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        String voteCount = cursor.getString(cursor.getColumnIndex("_vote_count"));
        String recordId = cursor.getString(cursor.getColumnIndex("_exten_record_id"));
        int flagIndex = cursor.getColumnIndex("_flag");
        if (flagIndex != -1) {
            cursor.getString(flagIndex);
        }
        holder.avatarHolder.setUser(userAvatar, userName, userId);
        FriendCache friendCache = new FriendCache(userId, userName, userAvatar);
        holder.nameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.nameView, userId);
        // The vote count is read as text and put into str_vote_count unchanged.
        holder.voteCountView.setText(getContext().getString(R.string.str_vote_count, voteCount));
        holder.voteButtonView.setTag(R.id.object, userId);
        holder.voteButtonView.setTag(com.teltano.loochadroid.R.id.position, recordId);
        holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, userId);
        int position = cursor.getPosition();
        holder.groupView.setTag(com.teltano.loochadroid.R.id.position, position);

    }


    /**
     * Moves the shared cursor to the tapped row's position and opens the space screen. The intent
     * carries the nickname in the title, the row's user id as publisher, spaceOwnerId as owner,
     * and fixed space and message type strings. It does nothing if the move fails.
     */
    private void openUserSpace(View view) {
        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String userNickName = getCursor().getString(getCursor().getColumnIndex("_name"));
            Intent intent = new Intent(getContext(), ActCampusMyUniversityNewUserGuide.class);
            intent.putExtra("title", getContext().getString(R.string.other_space_message, userNickName));
            intent.putExtra("space_publisher_id", userId);
            intent.putExtra("space_owner_id", spaceOwnerId);
            intent.putExtra("space_type", String.valueOf(4));
            intent.putExtra("message_type", String.valueOf(1707));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }

    }

    /**
     * Returning false lets the long press go unhandled when management is not allowed. Otherwise
     * it returns true even if the cursor move fails, which consumes the press. The parent's
     * prepareDialog runs first, and then the inherited dialog shows a single
     * delete_activity_player item with an intent carrying the activity, record and user ids.
     */
    @Override
    public boolean prepareDialog(View view) {
        if (!canManage || !longPressEnabled) {
            return false;
        }
        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String userNickName = getCursor().getString(getCursor().getColumnIndex("_name"));
            String recordID = getCursor().getString(getCursor().getColumnIndex("_exten_record_id"));
            ActivityUserEntity o = new ActivityUserEntity();
            o.setId(userId);
            o.activity_id = activityId;
            o.activity_record_id = recordID;

            super.prepareDialog(view);

            Intent intent = new Intent();
            intent.putExtra("_activities_info", o);
            ArrayList<Integer> noticeItems = new ArrayList<Integer>();
            noticeItems.add(R.string.delete_activity_player);
            dialog.show(getContext(), noticeItems, userNickName, intent);

        }
        return true;
    }

    /**
     * Hides the progress of the last vote task once new data arrives. When no vote has been cast,
     * voteTask is null and this step is skipped.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if (voteTask != null) {
            voteTask.hideProgress();
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setVoteHidden(boolean hideVoteButton) {
        this.hideVoteButton = hideVoteButton;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setLongPressEnabled(boolean enable) {
        this.longPressEnabled = enable;
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }
}
