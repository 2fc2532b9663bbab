/*
 * Loader-based presenter contract that declares actions grouped by their argument types. Some take
 * a MediaResource (chat, chat or dialog, add, user space, signature list, gift), some a Friend
 * (alias edit, delete) and one a FriendCache (heartbeat). Others take a VisitorCache (accept,
 * reject order) or a SyncFile list (gallery), and the rest take no argument, such as toggleLove,
 * praise, photo wall, group add, complain, deleteMember and buzz.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;

/**
 * 该接口和好友列表相关
 */
public interface FriendListView<V extends Presenter> extends LoaderPresenterContract<V>{
    void openGallery(ArrayList<SyncFile> urls);
    void clearFriends();
    void openChat(MediaResource friend);
    void openChatOrDialog(MediaResource studentCache);
    void addFriend(MediaResource friend);
    void openUserSpace(MediaResource friend);
    void openSignatureList(MediaResource friend);
    void sendGift(MediaResource mediaResource);
    void editFriendAlias(Friend friend);
    void sendHeartbeat(FriendCache friendCache);
    void deleteFriend(Friend friend);
    /**
     * The one member keyed by a raw String user id rather than a cache or model object.
     */
    void loadUser(String userId);
    void toggleLove();
    void onPraiseClick();
    void openPhotoWall();
    void acceptOrder(VisitorCache visitor);
    void rejectOrder(VisitorCache visitor);
    void addToGroup();
    void complain();
    void deleteMember();
    void buzz();

}
