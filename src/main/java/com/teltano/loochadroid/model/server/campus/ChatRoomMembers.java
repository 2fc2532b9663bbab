/*
 * Server reply listing chat room members. Unknown JSON fields are ignored, and the JsonIgnore
 * fields are left out of JSON mapping.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMembers extends CollectionBase<ChatRoomMember> {
    private static final long serialVersionUID = -6371004499585580329L;
    public List<ChatRoomMember> members;
    @JsonIgnore
    @Deprecated
    public boolean fromCreate = false;
    @JsonIgnore
    @Deprecated
    public ChatPush cp;
    /**
     * Copies members into a new list on each call, so callers can modify the result without
     * touching members. A null members field gives an empty list.
     */
    @Override
    public List<ChatRoomMember> getList() {
        List<ChatRoomMember> chatRoomMemberList=new ArrayList<>();
        if (members != null)
            chatRoomMemberList.addAll(members);

        return chatRoomMemberList;
    }

}
