/*
 * Loader-backed presenter contract with a callback that receives the Loader together with its
 * HttpResult wrapping a GpMember, so implementations see both the source and the result.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.mvp.view.Presenter;

public interface GroupMemberPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void onMemberLoaded(Loader<HttpResult<GpMember>> loader, HttpResult<GpMember> result);
}
