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
    /**
     * Replaces the shared file list.
     */
    void setFiles(ArrayList<SyncFile> files);
    void clearFriends();
    void addResource(MediaResource mediaResource);
    void markResource(MediaResource mediaResource);
    void updateResource(MediaResource mediaResource);
    void removeResource(MediaResource mediaResource);
    void selectResource(MediaResource mediaResource);
    void unselectResource(MediaResource mediaResource);
    void setFriend(Friend friend);
    void addFriend(FriendCache friendCache);
    void removeFriend(Friend friend);
    void showName(String name);
    void refresh();
    void hideEmpty();
    void showEmpty();
    void addVisitor(VisitorCache visitorCache);
    void removeVisitor(VisitorCache visitorCache);
    void showLoading();
    void hideContent();
    void showContent();
    void showError();

}
