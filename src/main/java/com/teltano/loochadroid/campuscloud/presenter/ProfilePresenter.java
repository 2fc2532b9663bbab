/*
 * Item presenter contract tied to AdvertiseView views. It sets the URL, content and summary
 * strings, and refreshes.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView;
import com.teltano.mvp.view.Presenter;

public interface ProfilePresenter<V extends Presenter> extends ItemPresenter<AdvertiseView> {

	public void setUrl(String url);
	public void refresh();
	public void setContent(String content);
	public void setSummary(String summary);
}
