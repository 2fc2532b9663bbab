/*
 * Declares the member store for chat rooms on top of EntityProcessor<ChatRoomMember>. Local reads
 * return a Cursor or a CacheChatRoomMember found by owner and user id. fetchMembers is the only
 * method that declares the network exceptions; the rest, including push handling and member
 * writes, declare none.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.net.ConnectException;
import java.util.List;

public interface ChatRoomMemberDao extends EntityProcessor<ChatRoomMember> {
   
    /**
     * ownerId is a String here, while getMember, updateMemberName and removeMember take a long
     * owner id, so callers convert between the two forms.
     */
    Cursor queryMembers(String ownerId);
    
    ChatRoomMembers fetchMembers(ChatMemberIds ids) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    CacheChatRoomMember getMember(long ownerId, long uId);
    
    int countByRoom(long roomId);
    
    /**
     * The avatar list is passed in alongside the String result and is not returned, so the caller
     * keeps its own reference to that list.
     */
    String buildMemberSummary(String ownerId, boolean isChatRoom, List<BitmapUtils.MemberAvatar> avatars);
    
    @Override
    void refresh();
    
    void updateMemberName(long ownerId, long uId, String nickName);
    
    void saveMember(ChatRoomMessageCache message);
    
    void handlePush(ChatPush push);
    
    void notifyMembers(List<Long> uIds, ChatPush push, boolean fromCreate);
    
    void removeMember(long ownerId, long uId);
}
