/*
 * Ties the group chat settings screen to three loaders. RoomLoader and MembersLoader read the room
 * row and member rows from the local store, and ActionLoader sends one change to the server
 * through ChatRoomDao. Each loader reports to a private handler that destroys it and updates the
 * view. The groupId read in onFirstStart reaches all of them through the loader bundles. Observers
 * on the room and member URIs rerun load, so stored changes show without an explicit refresh. Menu
 * items, the name dialog, the member removal and the friend picker result all end in runAction.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomQrCode;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.campuscloud.presenter.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupMemberView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one group chat room, keyed by the "group_Id" intent extra: shows the room and its
 * members from the local store, and runs quit, rename, nickname, kick and invite through
 * ChatRoomDao, reloading when the room or member rows change.
 */
public class GroupChatInfoPresenter extends LoaderPresenter<GroupMemberView> implements ChatRoomMemberPresenter<GroupMemberView> {

    /**
     * Set once in onFirstStart and copied into every loader bundle, so the screen works on one
     * room for its whole life.
     */
    private String groupId;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        groupId = getContext().getIntent().getStringExtra("group_Id");
        // Without a room id there is nothing to show, so the screen closes before any observer or
        // loader is set up.
        if (TextUtils.isEmpty(groupId)) {
            getContext().finish();
            return;
        }
        // The observers are registered before the first load, so later changes to room or member
        // rows lead to onUriChange.
        registerObserver(ExtendedContentUris.URI_CHATROOM);
        registerObserver(ExtendedContentUris.chatroomMemberUri);
        load();
    }

    @Override
    protected void onUriChange(Uri uri) {
        // A change on either URI reloads both the room and the members.
        load();
    }

    /**
     * Reads the room row and its members again; the view gets the room, the member list and the
     * current user's name in this room.
     */
    @Override
    public void load() {
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        // The two reads use different loader ids, so both run; each is destroyed when its own
        // result arrives.
        restartLoader(R.id.id_query_chat_room, bundle, new RoomLoader(getContext(), this));
        restartLoader(R.id.id_query_chat_room_member, bundle, new MembersLoader(getContext(), this));
    }

    @Override
    public void onItemClick(int id, String text) {
        if (id == R.id.id_campus_setting_logout) {
            // Quitting needs no name or ids, so runAction gets nulls and pos 0.
            runAction(id, null, null, 0);
        } else if (id == R.id.id_group_chat_name || id == R.id.id_group_chat_my_nickname) {
            // Both names use one dialog; the item id travels through it to insertItem, and from
            // there it becomes the action id.
            showNameInput(id, text);
        } else if (id == R.id.id_group_chat_qrcode) {
            Intent intent = new Intent(getContext(), ActGroupChatRoomQrCode.class);
            intent.putExtra("group_Id", groupId);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        } else if (id == R.id.id_group_chat_stick) {
            // The stick check box is shown through setLoadingVisible.
            getView().setLoadingVisible(CampusPreferences.setChatRoomStick(groupId));
        } else if (id == R.id.id_group_chat_no_disturb) {
            // The no-disturb check box is shown through setEditable, which reloads.
            getView().setEditable(CampusPreferences.setChatRoomNoDisturb(groupId));
        } else if (id == R.id.id_group_chat_clear_record) {
            // Only the stored messages go, the conversation stays.
            ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).clearRoomMessages(groupId, false);
        }
    }

    /**
     * Edits the room name or my nickname, prefilled with the current text; a confirmed non-blank
     * entry goes to insertItem with the item id.
     */
    private void showNameInput(final int id, String text) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setInputMessage(null, text).setPositiveButton(
                getContext().getString(com.teltano.loochashareutil.R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so input of only spaces counts as empty.
                        String name = ((CustomDialog) dialog).getInputText().trim();
                        if (TextUtils.isEmpty(name)) {
                            // The same empty-name toast is shown for the nickname as well.
                            ToastHelper.showToast(getContext(), R.string.chat_room_name_can_not_empty, 0);
                        } else {
                            insertItem(id, name);
                        }
                    }
                });
        builder.setNegativeButton(getContext().getString(com.seltevo.portalclient.R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Sets the name of the item with that id: the room name or my nickname in this room.
     */
    @Override
    public void insertItem(int pos, String name) {
        // Here pos carries the item id (room name or my nickname), not a list position.
        runAction(pos, name, null, 0);
    }

    /**
     * The view hands in the "group chat info (count)" text as the screen title.
     */
    @Override
    public void removeItem(String name) {
        getContext().setTitle(name);
    }

    /**
     * Opens the friend picker without the present members; the picked friends are invited in
     * onActivityResult.
     */
    @Override
    public void setMembers(List<CacheChatRoomMember> values) {
        ArrayList<String> memberIds = new ArrayList<String>();
        for (CacheChatRoomMember member : values) {
            // Members without a uid are left out of the ids handed to the picker.
            if (!TextUtils.isEmpty(member.uid)) {
                memberIds.add(member.uid);
            }
        }
        // onActivityResult acts only on request code 19 with RESULT_OK and non-null data.
        CampusActivityManager.startFriendChoose(getContext(), 2, null, memberIds, -1, null, false,
                getContext().getString(R.string.new_group_pls_select_friend), false, null);
    }

    /**
     * Removes the members with these ids; on success the view drops the entry at pos.
     */
    @Override
    public void setItems(ArrayList<String> items, int pos) {
        runAction(R.id.id_group_friend_del, null, items, pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<RecordPair> recordPairs = (ArrayList<RecordPair>) data.getSerializableExtra("at_all_info_list");
            // An empty or missing pick list sends no request.
            if (recordPairs != null && !recordPairs.isEmpty()) {
                ArrayList<String> ids = new ArrayList<String>();
                for (RecordPair recordPair : recordPairs) {
                    // Each picked pair gives its server field as the member id.
                    ids.add(recordPair.server);
                }
                // R.id.id_add matches none of ActionLoader's named branches, so it falls into the
                // last branch, which invites.
                runAction(R.id.id_add, null, ids, 0);
            }
        }
    }

    private void runAction(int action, String name, ArrayList<String> ids, int pos) {
        // The progress shows until onActionResult dismisses it.
        showMessage("", true);
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        bundle.putInt("action", action);
        bundle.putString("name", name);
        bundle.putStringArrayList("ids", ids);
        bundle.putInt("pos", pos);
        // Every action shares the load_data loader id; only the "action" value in the bundle tells
        // ActionLoader which DAO call to make.
        restartLoader(R.id.load_data, bundle, new ActionLoader(getContext(), this));
    }

    /**
     * The DAO answers with the server status, 0 on success.
     */
    private void onActionResult(Loader<HttpResult<Integer>> loader, HttpResult<Integer> result, Bundle args) {
        dismissProgress();
        destroyLoader(loader.getId());
        // -1 was already toasted as a network error by the loader.
        if (result.getHttpCode() == -1) {
            return;
        }
        int action = args.getInt("action");
        // Success needs HTTP 200 and an entity of exactly 0; for example code 200 with entity 3,
        // or with a null entity, counts as a failure.
        boolean ok = result.getHttpCode() == 200 && result.getEntity() != null && result.getEntity() == 0;
        if (action == R.id.id_campus_setting_logout) {
            if (ok) {
                // A successful quit shows the view's footer.
                getView().setFooterVisible(true);
            } else {
                ToastHelper.showToast(getContext(), R.string.clear_and_quit_error, 0);
            }
        } else if (action == R.id.id_group_chat_name) {
            if (ok) {
                getView().showSubject(args.getString("name"));
            } else {
                ToastHelper.showToast(getContext(), R.string.modify_chat_room_name_fail, 0);
            }
        } else if (action == R.id.id_group_chat_my_nickname) {
            if (ok) {
                getView().showName(args.getString("name"));
            } else {
                ToastHelper.showToast(getContext(), R.string.nick_modify_fail, 0);
            }
        } else if (action == R.id.id_group_friend_del) {
            if (ok) {
                // After a successful removal, pos goes back to the view through showCount; a
                // failed removal shows no toast.
                getView().showCount(args.getInt("pos"));
            }
        } else if (!ok) {
            ToastHelper.showToast(getContext(), R.string.chat_room_add_error, 0);
        }
    }

    private void onRoomLoaded(Loader<GroupCache> loader, GroupCache room) {
        destroyLoader(loader.getId());
        // A missing room row leaves the earlier room info on screen.
        if (room != null) {
            getView().showGroupInfo(room);
        }
    }

    private void onMembersLoaded(Loader<List<CacheChatRoomMember>> loader, List<CacheChatRoomMember> members) {
        destroyLoader(loader.getId());
        // members is never null, because MembersLoader returns an empty list when there is no
        // cursor; the list is shown before the user's own name is looked up.
        getView().showMembers(members, false);
        String loginUserId = LoochaSettings.getLoginUserId();
        for (CacheChatRoomMember member : members) {
            if (TextUtils.equals(member.uid, loginUserId)) {
                // This room's nickname wins over the user's name; an empty nick falls back to
                // name.
                getView().showName(TextUtils.isEmpty(member.nick) ? member.name : member.nick);
                break;
            }
        }
    }

    static class RoomLoader extends AsyncPresenterLoader<GroupCache, GroupChatInfoPresenter> {

        public RoomLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public GroupCache loadInBackground() {
            // A null room is passed on and ignored by onRoomLoaded.
            return ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomCache(getArgs().getString("group_Id"));
        }

        @Override
        public void onLoadFinished(Loader<GroupCache> loader, GroupCache data) {
            getPresenter().onRoomLoaded(loader, data);
        }
    }

    static class MembersLoader extends AsyncPresenterLoader<List<CacheChatRoomMember>, GroupChatInfoPresenter> {

        public MembersLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<CacheChatRoomMember> loadInBackground() {
            List<CacheChatRoomMember> members = new ArrayList<CacheChatRoomMember>();
            Cursor cursor = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).queryMembers(getArgs().getString("group_Id"));
            // A null cursor gives an empty list rather than null, so onMembersLoaded can iterate
            // it.
            if (cursor == null) {
                return members;
            }
            try {
                while (cursor.moveToNext()) {
                    CacheChatRoomMember member = new CacheChatRoomMember();
                    member.fromCursor(cursor);
                    members.add(member);
                }
            } finally {
                // Closed even if a row fails to parse; only the copied members leave the loader.
                cursor.close();
            }
            return members;
        }

        @Override
        public void onLoadFinished(Loader<List<CacheChatRoomMember>> loader, List<CacheChatRoomMember> data) {
            getPresenter().onMembersLoaded(loader, data);
        }
    }

    static class ActionLoader extends NetworkDataLoader<Integer, GroupChatInfoPresenter> {

        public ActionLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String groupId = args.getString("group_Id");
            int action = args.getInt("action");
            ChatRoomDao dao = ProcessorRegistry.getProcessor(ChatRoomDao.class);
            if (action == R.id.id_campus_setting_logout) {
                // The quit, rename, nickname and remove calls each return the server status, which
                // onActionResult compares with 0.
                return dao.quitRoom(groupId);
            } else if (action == R.id.id_group_chat_name) {
                return dao.renameRoom(groupId, args.getString("name"));
            } else if (action == R.id.id_group_chat_my_nickname) {
                return dao.renameSelfInRoom(groupId, args.getString("name"));
            } else if (action == R.id.id_group_friend_del) {
                return dao.removeMembers(groupId, args.getStringArrayList("ids"));
            } else {
                // inviteMembers yields no status of its own, so any non-null result maps to 0 and
                // null to -1, and invites go through the same success check.
                return dao.inviteMembers(groupId, args.getStringArrayList("ids")) != null ? 0 : -1;
            }
        }

        @Override
        public void onResultHandled(Loader<HttpResult<Integer>> loader, HttpResult<Integer> result) {
            // getArgs returns the bundle built in runAction, so the handler learns the action,
            // name and pos of this call.
            getPresenter().onActionResult(loader, result, getArgs());
        }
    }
}
