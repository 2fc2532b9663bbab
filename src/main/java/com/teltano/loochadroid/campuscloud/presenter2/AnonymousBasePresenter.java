/*
 * Generic loader-backed presenter base for SimpleBaseView views that also takes on the RawDataView
 * contract, adding no members.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import com.teltano.loochadroid.campuscloud.presenter.RawDataView;
import com.teltano.loochadroid.campuscloud.view.SimpleBaseView;
import com.teltano.presenter.LoaderPresenter;

public class AnonymousBasePresenter<V extends SimpleBaseView> extends LoaderPresenter<V> implements RawDataView<V>{

}
