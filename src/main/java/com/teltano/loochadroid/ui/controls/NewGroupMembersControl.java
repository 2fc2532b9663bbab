/*
 * Shows the member list of one group and lets the viewer invite friends into it. Rows come from an
 * async query on NEW_GROUP_MEMBER_QUERY, filtered by the arguments built in clearSelectionArgs.
 * The header row opens ActGroupInviteFriends unless the group is full. The friend ids that come
 * back are passed to NewGroupGroupDetailControl.InviteFriendsTask. The nested adapter draws an
 * admin badge and a school name on each row, and turns a row tap into a profile launch. setGroup
 * must run before inflateContent, getLoadContentAdapter and clearSelectionArgs, because all three
 * read group fields.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupInviteFriends;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterGroupMember;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class NewGroupMembersControl extends AbstractControlPullToRefresh implements UploadListener {

    /**
     * Created lazily by getLoadContentAdapter; its admin flag is fixed at that moment.
     */
    private GroupMemberAdapter adapter;
    /**
     * Group shown by this control, supplied by the parent through setGroup.
     */
    private Group group;

    public void setGroup(Group group) {
        this.group = group;
    }

    public NewGroupMembersControl(Context context) {
        super(context);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_new_group_space_control;
    }

    /**
     * Left empty; delete outcomes are reported only through onResult.
     */
    @Override
    public void onSuccess(int id) {

    }

    /**
     * Maps a delete result code to a toast: -1 gives the no-network message, 0 gives success, and
     * any other value gives the generic failure. For example, 3 shows delete_member_fail.
     */
    @Override
    public void onResult(int id) {
        if (id == -1) {
            ToastHelper.showToast(getContext(), R.string.delete_member_fail_no_network, Toast.LENGTH_SHORT);
        } else if (id == 0) {
            ToastHelper.showToast(getContext(), R.string.delete_member_success, Toast.LENGTH_SHORT, 1);
        } else {
            ToastHelper.showToast(getContext(), R.string.delete_member_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    public NewGroupMembersControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty override, so nothing runs when the base class asks for a loading indicator.
     */
    @Override
    protected void showLoading() {
    }

    /**
     * Always answers false to the base class's second empty-state check.
     */
    @Override
    protected boolean showEmpty2() {
        return false;
    }



    /**
     * Uses the same layout as NewGroupSpaceControl, but hides its empty block and turns the
     * publish block into an invite entry.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        View publishLayout = findViewById(R.id.id_group_publish_l);
        TextView publishTip = (TextView) findViewById(R.id.id_group_publish_tip);
        View emptyLayout = findViewById(R.id.id_group_empty_l);
        TextView publishMore = (TextView) findViewById(R.id.id_publish_more);

        // Highlight part of the invite tip
        SpannableString span = new SpannableString(
                getResources().getString(R.string.invite_group_member));
        // Colours characters 12 to 15 of the invite tip, since the end index is exclusive. The
        // string resource must be at least 16 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(0xFF02B8CD), 12, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        publishTip.setText(span);

        publishMore.setText(R.string.go_to_invite_at_group);

        // Only the invite entry stays visible; the empty layout is never shown for members.
        emptyLayout.setVisibility(View.GONE);
        publishLayout.setVisibility(View.VISIBLE);

        publishLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // member_count and max_member are strings, so parseInt can throw
                // NumberFormatException. The exception is caught and printed, and the code then
                // falls through to open the invite screen. For example, "50" against a limit of
                // "50" counts as full and returns early.
                try {
                    if (group != null && Integer.parseInt(group.member_count) >= Integer.parseInt(group.max_member)) {
                        // The owner gets a message that suggests an upgrade; every other member
                        // gets the plain full message.
                        if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())) {
                            ToastHelper.showToast(getContext(), getContext().getString(R.string.group_member_count_full_plz_upgrade), Toast.LENGTH_SHORT, 1);
                        } else {
                            ToastHelper.showToast(getContext(), getContext().getString(R.string.group_member_count_full), Toast.LENGTH_SHORT, 1);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getContext(), ActGroupInviteFriends.class);
                intent.putExtra("group_Id", group.id);
                intent.putExtra("group_name", group.name);
                // Request code 19 must match the check in onActivityResult3, or the invite result
                // is ignored.
                startActivityForResult(intent, 19);
            }
        });

    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new GroupMemberAdapter(getContext(), this);
            // isLoggedIn is checked first, so getLoginUserId is only compared with the owner id
            // for a logged-in user.
            adapter.setAdmin(LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(group.owner_id));
        }

        return adapter;
    }

    /**
     * Adds an admin badge and a school line to each member row, and opens a profile when a row is
     * tapped.
     */
    static class GroupMemberAdapter extends AdapterGroupMember {

        /**
         * When true, a profile opened from a row also carries a GMember built from that row.
         */
        private boolean admin = false;
        public GroupMemberAdapter(Context context, UploadListener uploadListener) {
            super(context, R.layout.layout_group_member_item);
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ImageView imgAdmin = (ImageView) view.findViewById(R.id.id_loocha_group_member_item_admin);
            TextView userSchool = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
            String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
            String schoolName = "";
            int columnIndex = -1;

            // getColumnIndex returns -1 if the cursor has no _school_name column; the school text
            // is then set to an empty string.
            columnIndex = cursor.getColumnIndex("_school_name");
            // The badge shows only when _admin is exactly 1; any other value hides it.
            imgAdmin.setVisibility(cursor
                    .getInt(cursor.getColumnIndex("_admin")) == 1 ? View.VISIBLE
                    : View.GONE);
            schoolName = columnIndex == -1 ? "" : cursor.getString(columnIndex);
            userSchool.setText(schoolName);
        }

        @Override
        protected void onMemberClicked(View v) {
            // The row position is read from the view's tag under R.id.position and must be an
            // Integer.
            int postion = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
            Cursor cursor = getCursor();
            // If the position no longer exists in the current cursor, the tap does nothing.
            if (cursor.moveToPosition(postion)) {
                String avatarUrl = cursor.getString(cursor
                        .getColumnIndex("_member_avatar"));
                String nickName = cursor.getString(cursor
                        .getColumnIndex("_member_name"));
                String userId = cursor.getString(cursor
                        .getColumnIndex("_user_id"));

                FriendCache userCache = new FriendCache(userId, nickName,
                        avatarUrl);
                if (userCache != null) {
                    // Tapping your own row opens feature screen 5 instead of a profile.
                    if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(userCache.getUserId())) {
                        CampusHelper.startFeatureActivity(getContext(), 5);
                    } else {
                        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                        intent.putExtra("cache_user", userCache);
                        if (admin) {
                            // Only the owner's adapter (admin true) attaches the member record to
                            // the profile intent.
                            intent.putExtra("campus_group_member", buildMember(postion));
                        }
                        CampusActivityManager.startIfAllowed(getContext(), intent);

                    }
                }
            }
        }

        /**
         * Copies one cursor row into a GMember, with a UserEntity that holds the id, name and
         * avatar. Returns null when there is no cursor or the position is out of range.
         */
        private GMember buildMember(int position) {
            GMember member = null;
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                String userId = cursor.getString(cursor
                        .getColumnIndex("_user_id"));
                String name = cursor.getString(cursor
                        .getColumnIndex("_member_name"));
                String avatar = cursor.getString(cursor
                        .getColumnIndex("_member_avatar"));
                UserEntity userEntity = new UserEntity(userId, name);
                userEntity.setAvatar(avatar);
                member = new GMember();
                member.group_id = cursor.getString(cursor
                        .getColumnIndex("_group_id"));
                member.member = userEntity;
                member.privilege = cursor.getString(cursor
                        .getColumnIndex("_privilege"));
                member.school_name = cursor.getString(cursor
                        .getColumnIndex("_school_name"));
                member.time = cursor.getString(cursor
                        .getColumnIndex("_create_time"));
                member.update_time = cursor.getString(cursor
                        .getColumnIndex("_update_time"));
                member.setId(cursor.getString(cursor
                        .getColumnIndex("_member_id")));
            }
            return member;
        }


    }

    @Override
    protected int getAsyncUpdateToken() {
        // Fixed token that this control hands to the base class for its update request; it differs
        // from the query token 2332.
        return 2308;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2332;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.NEW_GROUP_MEMBER_QUERY;
    }

    @Override
    public Uri getAsyncUpdateUri() {
        return ContentUris2.groupMemberUpdateUri;
    }

    /**
     * After the base class clears the list, three arguments follow in a fixed order: "1", the
     * group id, then the owner id. A blank owner id is replaced by "", so the argument count stays
     * at three.
     */
    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        selectionArgs.add("1");
        selectionArgs.add(group.getId());

        if (!StringUtils.isBlank(group.owner_id)) {
            selectionArgs.add(group.owner_id);
        } else {
            selectionArgs.add("");
        }
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Only the pull-up gesture at the end of the list triggers loading.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    };

    /**
     * Acts only on RESULT_OK for request 19 from the invite screen. A null intent, a missing group
     * or an empty friend list ends the method without starting InviteFriendsTask.
     */
    @Override
    public void onActivityResult3(int requestCode, int resultCode,
                                  Intent data) {
        if ((resultCode == Activity.RESULT_OK)
                && 19 == requestCode) {
            if (data == null || group == null) {
                return;
            }
            ArrayList<String> friendIds = data
                    .getStringArrayListExtra("chat_friend_list");
            String inviteMsg = data.getStringExtra("invite_msg");
            if (friendIds != null && !friendIds.isEmpty()) {
                // The task receives the enterprise id, the group id and the optional invite
                // message, together with the selected friend ids.
                new NewGroupGroupDetailControl.InviteFriendsTask(friendIds, group.enterprise_id, group.getId(), inviteMsg).execute();
            }
        }
    }
}
