/*
 * Entity processor for friends. It covers counts and cursor queries over stored friends, lookups
 * by friend id, saving a FriendCache2, and status and stick-state updates. It also declares server
 * calls that add a friend and fetch a FriendStatus.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.FriendStatus;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;
import java.util.List;

public interface FriendProcessor2<E extends ServerEntity> extends EntityProcessor<E> {
    int countByKeys(String userId, String userName, String userPrompt);

    int countFriends(boolean removeBlock);

    Cursor queryFriends(String friendKey, boolean removeBlock);

    /**
     * Takes a boolean and a value list for categories and another pair for layers, and returns a
     * Cursor the caller must close.
     */
    Cursor queryFriendsFiltered(boolean cats, List<String> cat_value_list, boolean layer, List<String> layer_value_list);

    String  getFriendName(String friendId);

    void saveFriendList(FriendCache2 friendCache);

    void refreshFriends();

    boolean isFriend(String friendId);

    boolean isBlocked(String friendId);

    void applyStickState(String friendId);

    void updateStatus(String status);

    void clearFriends();

    /**
     * Only addFriend and fetchFriendStatus declare network exceptions; no other member here
     * declares a checked exception.
     */
    boolean addFriend(Friend friend) throws ConnectException, ResponseCodeException, ServerResponseException;
    void reloadFriends();

    FriendStatus fetchFriendStatus() throws ServerResponseException, ResponseCodeException, ConnectException;
}
