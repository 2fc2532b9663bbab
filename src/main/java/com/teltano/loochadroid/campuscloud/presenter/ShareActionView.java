/*
 * ItemPresenter contract over a ContentView with two callbacks. One is a click on a HomeHtmlCache
 * item with its int view type. The other is a menu click carrying a menu id and a
 * HomeHtmlsCacheBean.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.HomeHtmlCache;
import com.teltano.loochadroid.cachebean.HomeHtmlsCacheBean;
import com.teltano.mvp.view.ContentView;

public interface ShareActionView<V extends ContentView> extends ItemPresenter<V>{
    void onActivityClick(HomeHtmlCache item, int view_type);
    void onMenuClick(int menuId, HomeHtmlsCacheBean cache);
}
