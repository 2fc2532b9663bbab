/*
 * Loads chat pushes by id through the base entity processor and, on each load, routes the push by
 * its numeric type to the room, member or message DAOs found in ProcessorRegistry. Both load and
 * loadEntity go through getPush, so every lookup also applies the push's effect. The room id is
 * always the push's ownerId. Types 1, 3, 5 and 7 notify members. Types 2, 4, 6 and 9 sync rooms.
 * Type 8 renames a room and posts a notice message, and type 10 renames a member.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatPushDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.util.ArrayList;
import java.util.List;

public class ChatPushCache extends EntityProcessor2<ChatPush> implements ChatPushDao {

    @Override
    protected void saveEntity(ChatPush entity, SQLiteDatabase database) throws Exception {
        persistPush(entity, database);
    }

    @Override
    public Object load(String id) {
        return getPush(id);
    }

    @Override
    public ChatPush loadEntity(String id) {
        return getPush(id);
    }

    @Override
    public boolean hasData() {
        return false;
    }

    protected void persistPush(ChatPush push, SQLiteDatabase database) throws Exception {
    }

    @Override
    protected String getTableName() {
        return null;
    }

    /**
     * Loads through the superclass rather than this class's loadEntity, which would call back into
     * getPush. The push is dispatched before it is returned, so any name rewrite by types 6, 7 or
     * 9 is visible to the caller.
     */
    public ChatPush getPush(String id) {
        ChatPush push = super.loadEntity(id);
        dispatchPush(push);
        return push;
    }

    /**
     * A null push and any type outside 1 to 10 do nothing.
     */
    private void dispatchPush(ChatPush push) {
        if (push != null) {
            int type = push.type;
            // A single-entry list holding the push's ownerId, because notifyMembers and syncRooms
            // take a list of room ids. Types 8 and 10 never fill or use it.
            List<Long> roomIds = new ArrayList<Long>(1);
            roomIds.clear();
            switch (type) {
                // Types 1, 3 and 5 are handled the same way: the members of the owner room are
                // notified with the flag false, and the push is left unchanged.
                case 1:
                    roomIds.add(push.ownerId);
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(roomIds, push, false);
                    break;
                // Types 2 and 4 sync the owner room with the push as it arrived.
                case 2:
                    roomIds.add(push.ownerId);
                    ProcessorRegistry.getProcessor(ChatRoomDao.class).syncRooms(roomIds, push);
                    break;
                case 3:
                    roomIds.add(push.ownerId);
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(roomIds, push, false);
                    break;
                case 4:
                    roomIds.add(push.ownerId);
                    ProcessorRegistry.getProcessor(ChatRoomDao.class).syncRooms(roomIds, push);
                    break;
                case 5:
                    roomIds.add(push.ownerId);
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(roomIds, push, false);
                    break;
                case 6:
                    roomIds.add(push.ownerId);
                    // Type 6 replaces push.name with the display name of the room owner. This
                    // assumes a non-empty owner id parses as a long. A missing owner or member
                    // keeps the incoming name.
                    String ownerId = ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomOwner(String.valueOf(push.ownerId));
                    CacheChatRoomMember member = TextUtils.isEmpty(ownerId) ? null
                            : ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).getMember(push.ownerId, Long.parseLong(ownerId));
                    if (member != null) {
                        push.name = member.getDisplayName();
                    }
                    ProcessorRegistry.getProcessor(ChatRoomDao.class).syncRooms(roomIds, push);
                    break;
                case 7:
                    roomIds.add(push.ownerId);
                    // Uses the first id in push.ids as the member whose display name replaces
                    // push.name. A null or empty list skips the lookup, and the members are still
                    // notified. member is the variable declared in case 6, which shares the switch
                    // scope.
                    if(push.ids != null && !push.ids.isEmpty()) {
                        member = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).getMember(push.ownerId, push.ids.get(0));
                        // As in case 8, a null member leaves the incoming name.
                        if (member != null) {
                            push.name = member.getDisplayName();
                        }
                    }
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).notifyMembers(roomIds, push, false);
                    break;
                case 8:
                    // The room name is written locally before the notice text is built. An empty
                    // name selects the "deleted name" string instead of the "modified name"
                    // string.
                    ProcessorRegistry.getProcessor(ChatRoomDao.class).updateRoomName(String.valueOf(push.ownerId), push.name);
                    String pushMessage = TextUtils.isEmpty(push.name) ? BaseApplication.getInstance().getString(R.string.chat_room_del_name)
                            : BaseApplication.getInstance().getString(R.string.chat_room_modify_name);
                    pushMessage += push.name;
                    String displayName = "";
                    // Prefixes the notice with the "you" string when the pusher is the logged-in
                    // user. Otherwise it uses the pusher's display name in that room, or nothing
                    // if the member is not cached. For example, another user "Ann" renaming to
                    // "Lab" gives "Ann" + modify-text + "Lab". push.userId and push.time must
                    // parse as longs.
                    if (TextUtils.equals(push.userId, LoochaSettings.getLoginUserId())) {
                        displayName = BaseApplication.getInstance().getString(R.string.str_you) + pushMessage;
                    } else {
                        CacheChatRoomMember chatRoomMember = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).getMember(push.ownerId, Long.parseLong(push.userId));
                        if (chatRoomMember != null) {
                            displayName = chatRoomMember.getDisplayName();
                        }
                        displayName += pushMessage;
                    }
                    ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).addNoticeMessage(String.valueOf(push.ownerId), displayName, Long.parseLong(push.time));
                    break;
                case 9:
                    roomIds.add(push.ownerId);
                    // The incoming name is overwritten with the locally stored room name before
                    // the room is synced.
                    push.name = ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomName(String.valueOf(push.ownerId));
                    ProcessorRegistry.getProcessor(ChatRoomDao.class).syncRooms(roomIds, push);
                    break;
                case 10:
                    // Only the member's name is updated. No member notification or room sync
                    // follows.
                    ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).updateMemberName(push.ownerId, Long.parseLong(push.userId), push.name);
                    break;
            }
        }
    }

    @Override
    protected Class<ChatPush> getElementClass() {
        return ChatPush.class;
    }
}
