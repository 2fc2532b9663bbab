/*
 * Item presenter contract for installing an app. It shows AppInfo, handles an int status, checks
 * installation against a version string, installs and opens.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.mvp.view.ContentView;

public interface InstallPresenter<V extends ContentView> extends ItemPresenter<V> {

	public void showAppInfo(AppInfo appInfo);
	public void onResult(int status);
	public boolean isInstalled(String version);
	public void install();
	public void open();
}
