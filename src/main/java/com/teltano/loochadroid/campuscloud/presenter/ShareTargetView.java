/*
 * ItemPresenter contract over a ContentView adding a call that opens a feed item given as a
 * HomeHtmlCache.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.mvp.view.ContentView;

public interface ShareTargetView<V extends ContentView> extends ItemPresenter<V>{
    void openFeedItem(HomeHtmlCache object);
}
