/*
 * Presenter contract over a ContentView that adds items built from a MediaResource, a path, an
 * object list and a show flag. It also clears items, reports their count and drives text, pair,
 * empty and loading display.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.mvp.view.ContentView;

import java.util.ArrayList;

public interface CampusFeedView<V extends ContentView> extends ItemPresenter<V>{
    int getCount();
    void onResult(int result);
    void addItem(MediaResource mediaResource,String path, ArrayList<Object> arrayList,boolean show);
    void showText(String content);
    void showPair(String topic,String source);
    void clearItems();
    void showEmpty();
    void hideLoading();
}
