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

/**
 * Data access for chat room members; local reads return cursors or cache beans, while fetchMembers
 * is the only call here that declares network exceptions.
 */
public interface ChatRoomMemberDao extends EntityProcessor<ChatRoomMember> {
   
    Cursor queryMembers(String p0);
    
    /**
     * Network fetch; a connection failure surfaces as ConnectException, and a rejected request as
     * ResponseCodeException or ServerResponseException.
     */
    ChatRoomMembers fetchMembers(ChatMemberIds p0) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    CacheChatRoomMember getMember(long p0, long p1);
    
    int countByRoom(long p0);
    
    String buildMemberSummary(String p0, boolean p1, List<BitmapUtils.MemberAvatar> p2);
    
    /**
     * Redeclared from EntityProcessor so that implementations of this interface must supply it.
     */
    @Override
    void refresh();
    
    void updateMemberName(long p0, long p1, String p2);
    
    void saveMember(ChatRoomMessageCache p0);
    
    void handlePush(ChatPush p0);
    
    /**
     * The boolean parameter changes behaviour that the interface alone does not fix; check the
     * implementation before passing true.
     */
    void notifyMembers(List<Long> p0, ChatPush p1, boolean p2);
    
    void removeMember(long p0, long p1);
}
