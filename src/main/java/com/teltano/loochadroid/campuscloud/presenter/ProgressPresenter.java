/*
 * Loadable presenter contract that adds a setProgress call taking an int id.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.Presenter;

public interface ProgressPresenter<V extends Presenter> extends LoadablePresenter<V>  {

	public void setProgress(int id);
}
