/*
 * Declares local and remote chat room operations over Group entities, implemented by
 * ChatRoomProvider. The Cursor queries and the by-id lookups declare no checked exceptions.
 * Creating, renaming, inviting, removing, quitting, entering by QR code and fetching room info may
 * fail with ConnectException, ResponseCodeException or ServerResponseException.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;
import java.util.List;

public interface ChatRoomDao extends EntityProcessor<Group> {

    public Group createRoom(List<String> users, String inviDisplayName) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    public Cursor queryAll();

    /**
     * Takes the database from the caller, which keeps ownership of it.
     */
    public void saveChatRoom(SQLiteDatabase db, String groupId, String receiver);

    public void updateConversationStick(String roomId);

    /**
     * ChatRoomPresenter2 reads only the first row of this Cursor into a GroupCache and then closes
     * it. A null Cursor or an empty one is treated as no room.
     */
    public Cursor queryRoom(String groupId);

    public void updateRoom(GroupCache room);

    public void updateRoomName(String groupId, String name);

    public ChatMemberIds fetchMemberIdsByIds(List<Long> roomIds);

    public Cursor queryMembers(String groupId, String space);

    public int renameSelfInRoom(String groupId, String name) throws ConnectException, ResponseCodeException, ServerResponseException;

    public RecordIDList inviteMembers(String chatRoomId, List<String> userIds) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    public void syncRooms(List<Long> ids,ChatPush push);

    public ChatRoomInfo fetchRoomInfo(String id)throws ConnectException,ResponseCodeException,ServerResponseException ;

    public int enterRoomByQrCode(String roomId, String code)throws ConnectException,ResponseCodeException,ServerResponseException ;

    public int renameRoom(String roomId,String name)throws ConnectException,ResponseCodeException,ServerResponseException ;

    public boolean hasRoom(String msgRoomId);

    public void applyStickStates();

    public Integer fetchVersion();

    /**
     * Takes the numeric room id. ChatRoomPresenter2 parses its string group id with Long.parseLong
     * and uses the answer to enable or disable comment input.
     */
    public boolean isInChatRoom(long id);

    public int removeMembers(String chatId, List<String> users) throws ConnectException, ResponseCodeException, ServerResponseException;

    public int quitRoom(String groupId) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    public String fetchRoomName(String id);

    public GroupCache fetchRoomCache(String id);

    public String fetchRoomOwner(String id);

    public String fetchRoomType(String id);
}
