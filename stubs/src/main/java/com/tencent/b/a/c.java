// Stand-in for the Tencent Weibo sign-in SDK (its authorization page client): a sign-in service, so a plain stand-in. Its sign-in
// page cannot be had, so the page is blank and the screen reports the error and closes.
package com.tencent.b.a;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.callback.ShareView;

public class c extends WebViewClient {
    private final ShareView view;

    public c(ShareView view) {
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        view.showLoading();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.hideLoading();
        view.showError("Tencent Weibo authorization is not available");
        view.finish();
    }
}
