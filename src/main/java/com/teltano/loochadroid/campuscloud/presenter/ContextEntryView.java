/*
 * Presenter contract generic over both its Context type and its view, with one item-click callback
 * taking a resource id and an AdvertCache.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.mvp.view.Presenter;

public interface ContextEntryView<C extends Context,V extends Presenter> extends BasePresenter<C,V>{
    void onItemClick(int resID, AdvertCache object);
}
