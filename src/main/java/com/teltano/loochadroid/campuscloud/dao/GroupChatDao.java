/*
 * Declares the remote group chat operations that GossipClient supplies through
 * ChatProcessorRegistry: creating and fetching chats and members, registration, questions and
 * flags. Like ActivityJudgeDao it extends ProcessorMarker. Each of its methods may fail with
 * ConnectException, ResponseCodeException or ServerResponseException.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.model.server.campus.GpQuestion;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.net.ConnectException;
import java.util.List;

public interface GroupChatDao extends ProcessorMarker {

    GpChat createChat(String groupId,String groupName,String members,boolean isPublic) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    GpMember fetchMember(String groupId, String userId, boolean withDetail) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    GpMember fetchSelfMember(boolean withDetail) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    String autoRegister(String serverDid,int gender) throws ConnectException,
            ResponseCodeException, ServerResponseException;

    List<GpQuestion> listQuestions()throws ConnectException,
            ResponseCodeException, ServerResponseException;

    /**
     * updateMembers, setGroupFlag and updateChat return nothing, so success shows only as
     * returning without one of the declared exceptions.
     */
    void updateMembers(boolean forManager,RecordIDList ids)throws ConnectException,
            ResponseCodeException, ServerResponseException;

    GpChat fetchChat(String groupId, String sender, boolean setRole)throws ConnectException,
            ResponseCodeException, ServerResponseException;

    void setGroupFlag(boolean isFirstBinding)throws ConnectException,
            ResponseCodeException, ServerResponseException;

    void updateChat(String groupId, String sender,boolean onlyName)throws ConnectException,
            ResponseCodeException, ServerResponseException;
}
