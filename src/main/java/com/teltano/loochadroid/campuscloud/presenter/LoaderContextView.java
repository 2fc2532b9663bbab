/*
 * Presenter contract generic over its Context type that receives a finished Loader together with
 * its HttpResult<Void>. Passing the loader lets the implementer tell which loader finished, for
 * example by Loader.getId(). The Void type argument means any entity in the result can only be
 * null.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.mvp.view.Presenter;

/**
 * 该接口主要用来管理加载器返回的结果
 */
public interface LoaderContextView <C extends Context,V extends Presenter> extends BasePresenter<C,V>{
    void onLoaderResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result);
}
