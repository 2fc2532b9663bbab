/*
 * Loader-based presenter contract over a WebVideoView whose one call configures a given android
 * WebView, together with a usingWebview flag.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.webkit.WebView;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.campuscloud.view.WebVideoView;

public interface WebViewView<V extends WebVideoView> extends LoaderPresenterContract<V>{
    void configureWebView(WebView webView, boolean usingWebview);

}
