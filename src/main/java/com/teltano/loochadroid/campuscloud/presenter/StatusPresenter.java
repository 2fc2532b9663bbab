/*
 * Item presenter contract over a ContentView. It binds an ActivityNewCache item, updates a status
 * string with a reset flag, and refreshes.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.mvp.view.ContentView;

public interface StatusPresenter<V extends ContentView> extends ItemPresenter<V> {

    public void bindItem(ActivityNewCache item);
    public void updateStatus(String status, boolean reset);
    public void refresh();
}
