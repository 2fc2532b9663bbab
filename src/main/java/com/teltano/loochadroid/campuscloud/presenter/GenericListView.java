/*
 * Base list contract that binds an ItemPresenter to a PagedDataView of the same element type E.
 * Each specialization's view bound must therefore itself be a PagedDataView of the chosen E, or
 * the code does not compile.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.campuscloud.view.PagedDataView;

public interface GenericListView<E,V extends PagedDataView<E>> extends ItemPresenter<V>{
}
