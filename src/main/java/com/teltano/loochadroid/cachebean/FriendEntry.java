/*
 * Pairs a Friend with its id and a remark; the Friend constructor copies friend.friend, so it
 * needs a non-null Friend.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.Friend;

import java.io.Serializable;

public class FriendEntry implements Serializable {

    public FriendEntry() {
    }

    public FriendEntry(Friend friend) {
        this.friend = friend;
        this.friendId = friend.friend;
    }

    public String friendId;
    public String remark;
    public Friend friend;

}
