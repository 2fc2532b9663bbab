/*
 * Loader-backed presenter contract for an action dialog. It requests actions for a page size,
 * filling a result holder. It handles int result types, reports open, closed and busy state, and
 * opens and closes.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.campuscloud.view.PagedListView;
import com.teltano.mvp.view.Presenter;

public interface ActionDialogPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void requestAction(PagedListView.PageSize pageSize, ActionResultHolder holder);
	public boolean onResult(int type);

	public boolean isOpen();
	public boolean isClosed();
	public boolean isBusy();

	public void open();
	public void close();

	/**
	 * Serializable holder that collects results in a mutable list. add appends, keeping duplicates
	 * and nulls, and items is public, so callers can also change it directly.
	 */
	public class ActionResultHolder implements Serializable {

		public List<Object> items = new ArrayList<Object>();
		public void add(Object item) {
			items.add(item);
		}

	}
}
