/*
 * Message view for one Friend: it shows the whole object or sets the name, remark and count
 * separately, with a loading flag and an online query.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.mvp.view.MessageView;

public interface FriendView extends MessageView {

    public void showFriend(Friend friend);

    public void setFriendLoading(boolean value);

    public boolean isFriendOnline();

    public void setFriendCount(int value);

    public void setFriendName(String name);

    public void setFriendRemark(String remark);

}
