/*
 * ItemPresenter contract over a ContentView that sets a keyword. It also sends a friend request
 * built from a MediaResource, a message, a list of selected objects and a group flag.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;

/**
 * 分享文件接口
 */
public interface ShareFileView<V extends ContentView> extends ItemPresenter <V>{
    void setKeyword(String keyword);

    void sendFriendRequest(MediaResource preResource, final String message, final ArrayList<Object> selected, boolean isGroup);

}
