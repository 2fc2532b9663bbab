package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;

public interface CampusFeedView<V extends ContentView> extends ItemPresenter<V>{
    int getChatType();
    void onResult(int result);
    /**
     * The media, its path, the extra object list and the show flag are passed straight on.
     */
    void sendFriendRequest(MediaResource mediaResource, String hint, ArrayList<Object> objects, boolean friend);
    void createGroupChat(String other_id);
    void respondToTrick(String message_id, String option);
    void onCreate();
    void startLoad();
    void refresh();
}
