/*
 * Declares a MessageView for a group's members. It shows group info from a GroupCache and
 * CacheChatRoomMember lists with a reset flag. It also sets the count, name and subject, an
 * editable switch, and footer and loading visibility.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface GroupMemberView extends MessageView {

    public void showGroupInfo(GroupCache groupCache);
    public void showMembers(List<CacheChatRoomMember> data, boolean reset);

    /**
     * Takes the previous range text together with added and removed counts as separate ints.
     */
    void showRange(String oldRange, int add, int remove);

    void showCount(int count);

    void showName(String name);

    void setEditable(boolean editable);

    void showSubject(String subject);

    void setFooterVisible(boolean visible);

    void setLoadingVisible(boolean visible);
}
