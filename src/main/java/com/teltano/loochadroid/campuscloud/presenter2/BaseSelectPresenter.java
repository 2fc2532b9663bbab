/*
 * An empty generic base that joins the loader-driven presenter lifecycle with the list-presenter
 * contract for contact search views.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import com.teltano.loochadroid.campuscloud.presenter.BaseListPresenter;
import com.teltano.loochadroid.campuscloud.view.ContactSearchView;
import com.teltano.presenter.LoaderPresenter;

public class BaseSelectPresenter<V extends ContactSearchView> extends LoaderPresenter<V> implements BaseListPresenter<V> {
}
