/*
 * Joins LoaderPresenter's loader handling with the BaseViewPresenter contract for any BaseView,
 * and adds no members.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import com.teltano.loochadroid.campuscloud.mvp.presenter.BaseViewPresenter;
import com.teltano.loochadroid.campuscloud.view.BaseView;
import com.teltano.presenter.LoaderPresenter;

public class BaseFragment<V extends BaseView> extends LoaderPresenter<V> implements BaseViewPresenter<V> {
}
