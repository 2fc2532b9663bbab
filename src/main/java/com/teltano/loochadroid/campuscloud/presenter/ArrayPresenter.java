/*
 * Loader-backed presenter contract that receives data as a list of header strings plus a list of
 * objects.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;

public interface ArrayPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setData(ArrayList<String> headers, ArrayList<Object> array);
}
