package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.mvp.view.ContentView;

public interface ItemListView <V extends ContentView> extends ItemPresenter<V>{
    void showTitle(String title);
    void clear();
    void addTopicMessage(TopicMessageCache topicMessageCache);
    void removeTopicMessage(TopicMessageCache topicMessageCache);
    /**
     * Sets which item is marked as selected.
     */
    void setSelectedIndex(int selectedIndex);
}
