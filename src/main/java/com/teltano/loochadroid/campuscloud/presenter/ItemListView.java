/*
 * ItemPresenter contract over a ContentView for TopicMessageCache items. It adds praise by string
 * id, open and share of a cached topic, a mobile-binding check and an int onResult callback.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.mvp.view.ContentView;

public interface ItemListView <V extends ContentView> extends ItemPresenter<V>{
    void praise(String id);
    void checkBindMobile();
    void openTopic(TopicMessageCache cache);
    void share(TopicMessageCache cache);
    void onResult(int order);
}
