/*
 * List presenter contract that sets a query key and reports its enabled and selected state.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.Presenter;

public interface QueryPresenter<V extends Presenter> extends BaseListPresenter<V> {

	public void setQuery(String key);
	public boolean isEnabled();
	public boolean isSelected();
}
