/*
 * Adds chat room member handling to the contact search view: clearing, a loading flag, a text
 * filter and access to the current CacheChatRoomMember list.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;

import java.util.ArrayList;

public interface ChatRoomMemberView extends ContactSearchView{

    public void clearMembers();

    public void setMemberLoading(boolean value);

    public ArrayList<CacheChatRoomMember> getMembers();

    public void filterMembers(String text);

}
