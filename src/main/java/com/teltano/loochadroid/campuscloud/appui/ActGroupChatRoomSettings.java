/*
 * Shows a group chat room's settings screen: a set of clickable setting items above a grid of
 * member avatars with add and delete tiles. Each setting click goes to the presenter with the
 * view's id and tag, and the presenter calls back through the GroupMemberView methods to fill in
 * the group name, my nickname, the stick and no-disturb boxes and the member list. The grid keeps
 * placeholder tiles at the end of its list, marked by a drawable id in sortIndex. The shared flags
 * isOwner and deleteMode decide which tiles show and what a tap does. Member counts sent to the
 * presenter leave the tiles out.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.GroupChatInfoPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupMemberView;
import com.teltano.loochadroid.ui.view.ChatRoomGridView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室内部设置
 */
public class ActGroupChatRoomSettings extends SlidingContentActivity<ChatRoomMemberPresenter<GroupMemberView>> implements View.OnClickListener, GroupMemberView {

    private View logoutItem;
    private View chatNameItem;
    private View qrCodeItem;
    private View groupSizeItem;
    private View groupPicItem;
    private View myNicknameItem;
    private View backgroundItem;
    private View queryRecordItem;
    private View clearRecordItem;
    private View reportItem;
    private View stickItem;
    private View noDisturbItem;
    private View saveAddressItem;
    private View showNicknameItem;

    private ChatRoomGridView memberGrid;
    private MemberAdapter memberAdapter;
    private TextView myNicknameText;
    private TextView nameText;

    private CheckBox topStickCheck;
    private CheckBox noDisturbCheck;

    /**
     * Starts true, so the adapter built in onRetry begins with both the add and delete tiles;
     * showGroupInfo later sets it from whether the logged-in user is the group's publisher.
     */
    private boolean isOwner = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_chats_room_settings);
        setPresenter(new GroupChatInfoPresenter());
        // Views are looked up only after setBodyLayout has inflated the body, since onRetry finds
        // every item with findViewById.
        onRetry();
    }

    private void onRetry() {
        myNicknameText = (TextView) findViewById(R.id.id_my_nickname);
        nameText = (TextView) findViewById(R.id.id_name);

        logoutItem = findViewById(R.id.id_campus_setting_logout);
        chatNameItem = findViewById(R.id.id_group_chat_name);
        qrCodeItem = findViewById(R.id.id_group_chat_qrcode);
        groupSizeItem = findViewById(R.id.id_group_chat_size);
        groupPicItem = findViewById(R.id.id_group_chat_pic);
        myNicknameItem = findViewById(R.id.id_group_chat_my_nickname);
        backgroundItem = findViewById(R.id.id_group_chat_set_background);
        queryRecordItem = findViewById(R.id.id_group_chat_query_record);
        clearRecordItem = findViewById(R.id.id_group_chat_clear_record);
        reportItem = findViewById(R.id.id_group_chat_report);
        memberGrid = (ChatRoomGridView) findViewById(R.id.id_grid);
        stickItem = findViewById(R.id.id_group_chat_stick);
        noDisturbItem = findViewById(R.id.id_group_chat_no_disturb);
        saveAddressItem = findViewById(R.id.id_group_chat_save_addr);
        showNicknameItem = findViewById(R.id.id_group_chat_show_nickname);

        topStickCheck = (CheckBox) findViewById(R.id.id_top_stick);
        noDisturbCheck = (CheckBox) findViewById(R.id.id_no_disturb);

        // findViewById returns null for an id missing from the layout, and such items are skipped,
        // so the layout may leave any of these rows out.
        View[] views = new View[]{logoutItem, chatNameItem, qrCodeItem, groupSizeItem,
                groupPicItem, myNicknameItem, backgroundItem, queryRecordItem, clearRecordItem, reportItem
                , stickItem, noDisturbItem, saveAddressItem, showNicknameItem};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        memberAdapter = new MemberAdapter();
        memberGrid.setAdapter(memberAdapter);
        // A touch that reaches the grid itself ends an owner's delete mode and redraws the cells;
        // returning true consumes the event.
        memberGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (deleteMode && isOwner) {
                    deleteMode = false;
                    memberAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Items tagged in showGroupInfo or showName pass their current text; untagged items pass
        // null.
        getPresenter().onItemClick(v.getId(), (String) v.getTag());
    }

    @Override
    public void showGroupInfo(GroupCache groupCache) {
        // The label falls back to the un_name string for an empty name, while the tag keeps an
        // empty string, so a click passes the real name rather than the fallback.
        nameText.setText(TextUtils.isEmpty(groupCache.name) ? getString(R.string.un_name) : groupCache.name);
        chatNameItem.setTag(StringUtils.isBlank(groupCache.name) ? "" : groupCache.name);
        topStickCheck.setChecked(CampusPreferences.isChatRoomStick(String.valueOf(groupCache.getId())));
        noDisturbCheck.setChecked(CampusPreferences.isChatRoomNoDisturb(String.valueOf(groupCache.getId())));

        // maxMember is parsed as a decimal number and replaces the default limit of 100 used when
        // the add tile is tapped; a non-numeric string makes parseInt throw NumberFormatException.
        if (groupCache.maxMember != null) {
            memberLimit = Integer.parseInt(groupCache.maxMember);
        }
        // Only the group's publisher counts as owner; anyone else leaves delete mode and loses the
        // delete tile, keeping just the add tile.
        if (TextUtils.equals(groupCache.getUserInfo().publisherId, LoochaSettings.getLoginUserId())) {
            isOwner = true;
        } else {
            isOwner = false;
            if (memberAdapter != null) {
                deleteMode = false;
                memberAdapter.removePlaceholder(R.drawable.ic_chat_room_del_friend);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The visible flag is used as the checked state of the top-stick box.
        if (topStickCheck != null) {
            topStickCheck.setChecked(visible);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        if (noDisturbCheck != null) {
            // Checks or clears the no-disturb box, then asks the presenter to load again.
            noDisturbCheck.setChecked(editable);
            getPresenter().load();
        }
    }

    @Override
    public void showRange(String rangeId, int range, int ranges) {
        showMessage((CharSequence) rangeId, range, ranges);
    }

    /**
     * 发送成员列表
     */
    public void sendMembers(List<CacheChatRoomMember> members) {
        ((ChatRoomMemberPresenter) getPresenter()).setMembers(members);
    }

    @Override
    public void showMembers(List<CacheChatRoomMember> members, boolean isAppend) {
        // Members are dropped if the adapter has not been built yet.
        if (memberAdapter != null) {
            memberAdapter.setMembers(members, isAppend);
        }
    }

    @Override
    public void showCount(int count) {
        if (memberAdapter != null) {
            // count is used as a list position, not a total; removeMemberAt ignores position 0.
            memberAdapter.removeMemberAt(count);
        }
    }

    @Override
    public void showName(String name) {
        if (myNicknameText != null) {
            // The tag keeps the nickname, or an empty string when it is blank, so the next click
            // on the nickname row hands it to the presenter.
            myNicknameItem.setTag(StringUtils.isBlank(name) ? "" : name);
            myNicknameText.setText(name);
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSubject(String name) {
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    @Override
    public void setFooterVisible(boolean visible) {
        // With true, the caller gets RESULT_OK and delChatRoom set to true; with false, no result
        // is set, and the screen closes in both cases.
        if (visible) {
            Intent intent = new Intent();
            intent.putExtra("delChatRoom", true);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Shared by the grid's touch listener, the adapter and showGroupInfo: while true, member cells
     * show a delete mark (except position 0), both tiles are hidden, and setMembers ignores
     * updates.
     */
    public boolean deleteMode = false;
    /**
     * Default member limit; the add tile refuses once the list, tiles included, reaches
     * memberLimit + 2 entries.
     */
    private int memberLimit = 100;

    /**
     * Cached child views of one grid cell, stored as both the cell's tag and the avatar's tag so
     * getView and onClick reach them without new lookups.
     */
    public class ViewHolder {
        public View container;
        public UserAvatarView avatarView;
        public TextView nameView;
        public ImageView delButton;
    }

    /**
     * 成员信息相关
     */
    public class MemberAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Real members come first and the tiles last; position 0 is treated as the current user,
         * who cannot be removed.
         */
        public List<CacheChatRoomMember> members = new ArrayList<>();

        public MemberAdapter() {
            if (isOwner) {
                addPlaceholder(R.drawable.ic_chat_room_add_friend);
                addPlaceholder(R.drawable.ic_chat_room_del_friend);
            } else {
                addPlaceholder(R.drawable.ic_chat_room_add_friend);
            }
        }

        /**
         * The drawable id in sortIndex marks the entry as a tile; it has no avatar, which getView
         * also checks before drawing it as a tile.
         */
        private void addPlaceholder(int sortIndex) {
            CacheChatRoomMember member = new CacheChatRoomMember();
            member.sortIndex = sortIndex;
            member.name = "";
            members.add(member);
        }

        private boolean isDelButton(int position) {
            return ((CacheChatRoomMember) getItem(position)).sortIndex == R.drawable.ic_chat_room_del_friend;
        }

        private boolean isAddButton(int position) {
            return ((CacheChatRoomMember) getItem(position)).sortIndex == R.drawable.ic_chat_room_add_friend;
        }

        private void removePlaceholders() {
            if (members != null) {
                // Each pass removes only the first tile it finds, so two passes clear both the add
                // and the delete tile; when only one is present, the second pass finds nothing.
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).sortIndex == R.drawable.ic_chat_room_add_friend
                            || members.get(i).sortIndex ==
                            R.drawable.ic_chat_room_del_friend) {
                        members.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).sortIndex == R.drawable.ic_chat_room_add_friend
                            || members.get(i).sortIndex ==
                            R.drawable.ic_chat_room_del_friend) {
                        members.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        private void removePlaceholder(int sortIndex) {
            // Removes only the first entry carrying that marker.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).sortIndex == sortIndex) {
                    members.remove(i);
                    break;
                }
            }
        }

        private void removeMemberAt(int delPos) {
            // Position 0 is the current user and is never removed.
            if (delPos != 0) {
                members.remove(delPos);
                // With both tiles at the end, a list of 5 entries after removal reports 5 - 2 = 3
                // members. At exactly 3 entries (one member plus both tiles) it reports 1 and
                // drops the delete tile, since only the current user is left.
                if (members.size() > 3) {
                    getPresenter().removeItem(getString(R.string.group_chat_info, members.size() - 2));
                } else if (members.size() == 3) {
                    getPresenter().removeItem(getString(R.string.group_chat_info, 1));
                    removePlaceholder(R.drawable.ic_chat_room_del_friend);
                }
                notifyDataSetChanged();
            }
        }

        private void addNewMembers(List<CacheChatRoomMember> newAddMembers) {
            for (int i = 0; i < newAddMembers.size(); i++) {
                int j = 0;
                // Linear search by uid, so a member already in the list is not added twice.
                while (j < members.size() && !TextUtils.equals(members.get(j).uid, newAddMembers.get(i).uid)) {
                    j++;
                }
                if (j >= members.size()) {
                    members.add(newAddMembers.get(i));
                }
            }
        }

        public void setMembers(List<CacheChatRoomMember> members, boolean append) {
            // Updates are dropped while deleteMode is on or when the list is null.
            if (!deleteMode && members != null) {
                if (append) {
                    // The tiles are stripped first so new members land before them; the tiles are
                    // then added again at the end.
                    removePlaceholders();
                    addNewMembers(members);
                } else {
                    this.members.clear();
                    this.members.addAll(members);
                }
                int extra = 0;
                // The inner deleteMode tests always pass here because of the outer check. An owner
                // gets both tiles only when the list already holds more than one entry; otherwise
                // just the add tile. extra takes the tiles out of the count: 4 members plus 2
                // tiles gives 6 - 2 = 4.
                if (isOwner && !deleteMode && this.members.size() > 1) {
                    addPlaceholder(R.drawable.ic_chat_room_add_friend);
                    addPlaceholder(R.drawable.ic_chat_room_del_friend);
                    extra = -2;
                } else if (!deleteMode) {
                    addPlaceholder(R.drawable.ic_chat_room_add_friend);
                    extra = -1;
                }
                getPresenter().removeItem(getString(R.string.group_chat_info, extra + this.members.size()));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell registers its avatar's presenter with the screen's presenter once and
            // makes this adapter the avatar's click handler; a recycled cell gets all of this back
            // through its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActGroupChatRoomSettings.this).inflate(R.layout.layout_group_chat_room_grid_item, null);
                viewHolder.container = convertView.findViewById(R.id.id_container);
                viewHolder.avatarView = UserAvatarView.findAvatar(convertView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_group_chat_item_name);
                viewHolder.delButton = (ImageView) convertView.findViewById(R.id.id_group_friend_del);
                // Keeps the delete mark drawn above the avatar.
                viewHolder.delButton.bringToFront();
                getPresenter().addSubPresenter(viewHolder.avatarView.getPresenter());
                convertView.setTag(viewHolder);
                viewHolder.avatarView.setTag(viewHolder);
                viewHolder.avatarView.setOnClickListener(this);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CacheChatRoomMember member = members.get(position);
            // The position is tagged again on every bind because recycled cells move between
            // positions; onClick reads it back.
            viewHolder.avatarView.setTag(R.id.position, position);
            // An entry is drawn as a tile only when it has no avatar and its marker matches; in
            // delete mode the tile is INVISIBLE, so its grid slot stays empty.
            if (TextUtils.isEmpty(member.avatar) && member.sortIndex == R.drawable.ic_chat_room_add_friend) {
                viewHolder.avatarView.setDefaultImage(R.drawable.ic_chat_room_add_friend);
                viewHolder.avatarView.setAvatar(null);
                viewHolder.nameView.setText("");
                viewHolder.delButton.setVisibility(View.GONE);
                if (deleteMode) {
                    viewHolder.container.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.container.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.isEmpty(member.avatar) && member.sortIndex == R.drawable.ic_chat_room_del_friend) {
                viewHolder.avatarView.setDefaultImage(R.drawable.ic_chat_room_del_friend);
                viewHolder.avatarView.setAvatar(null);
                viewHolder.nameView.setText("");
                viewHolder.delButton.setVisibility(View.GONE);
                if (deleteMode) {
                    viewHolder.container.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.container.setVisibility(View.VISIBLE);
                }
            } else {
                // A real member is drawn from a FriendCache built from its uid, display name and
                // avatar.
                viewHolder.avatarView.setDefaultImage(R.drawable.ic_thumb_loading_default);
                String groupName = member.getDisplayName();
                FriendCache user = new FriendCache(member.uid, groupName, member.avatar);
                viewHolder.avatarView.setCacheUser(user);
                viewHolder.nameView.setText(groupName);
                viewHolder.container.setVisibility(View.VISIBLE);
                // Position 0, the current user, never shows a delete mark.
                if (deleteMode && position != 0) {
                    viewHolder.delButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delButton.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_avatar) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                int position = (int) v.getTag(R.id.position);
                // In normal mode, a member tap goes to the avatar's presenter, the delete tile
                // turns on delete mode, and the add tile sends the list to the presenter; in
                // delete mode, a member tap asks for that member's removal.
                if (viewHolder != null && !isDelButton(position) && !isAddButton(position) && !deleteMode) {
                    viewHolder.avatarView.getPresenter().onClick(viewHolder.avatarView);
                } else if ((isDelButton(position) || isAddButton(position)) && !deleteMode) {
                    if (isDelButton(position)) {
                        deleteMode = true;
                        notifyDataSetChanged();
                    } else if (isAddButton(position)) {
                        // The count includes both tiles: with the default limit of 100, the toast
                        // shows at 102 entries.
                        if (members.size() >= memberLimit + 2) {
                            ToastHelper.showToast(ActGroupChatRoomSettings.this, getString(R.string.str_chat_room_memeber_sel_limit), 0, 1);
                        } else {
                            sendMembers(members);
                        }
                    }
                } else if (deleteMode) {
                    // Position 0 is the current user, so a toast appears instead of a removal.
                    if (position == 0) {
                        ToastHelper.showToast(ActGroupChatRoomSettings.this, R.string.unable_to_del_yourself, 0, 1);
                    } else {
                        ArrayList<String> items = new ArrayList<>();
                        // The presenter receives the member's uid together with its grid position.
                        items.add(members.get(position).uid);
                        ((ChatRoomMemberPresenter) getPresenter()).setItems(items, position);
                    }
                }
            }
        }
    }

}
