/*
 * Presenter contract bound to a FragmentActivity context. It shows an AppInfo, sets a LocationInfo
 * filter and triggers loading.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.mvp.view.Presenter;

public interface AppPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V> {

	public void showAppInfo(AppInfo appInfo);
	public void setFilter(LocationInfo info);
	public void load();
}
