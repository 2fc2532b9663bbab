/*
 * Presenter contract fixed to a FragmentActivity context whose onResult receives the finished
 * Loader along with its HttpResult<Void>. The loader identifies the request. Because the type
 * argument is Void, any entity the result carries can only be null.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.view.Presenter;

/**
 * 该接口主要用来管理加载器返回的结果
 */
public interface LoaderResultView <V extends Presenter> extends BasePresenter<FragmentActivity,V>{
    void onResult(Loader<HttpResult<Void>> loader,HttpResult<Void> voidHttpResult);

}
