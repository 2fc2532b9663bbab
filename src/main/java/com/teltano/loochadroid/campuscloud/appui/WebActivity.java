/*
 * Base for screens built around a WebView taken from getWebView. Back navigates the web history
 * first, setVideoEnabled toggles the view's visibility, and onDestroy tears the view down after
 * the parent's cleanup and then requests garbage collection.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.view.View;
import android.webkit.WebView;

import com.teltano.loochadroid.campuscloud.presenter.WebViewView;
import com.teltano.loochadroid.campuscloud.view.WebVideoView;

public abstract class WebActivity<P extends WebViewView<? extends WebVideoView>> extends SlidingContentActivity<P> implements WebVideoView{
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every teardown step is skipped when getWebView returns null.
        WebView web = getWebView();
        if(web != null){
            web.setVisibility(View.GONE);
            web.stopLoading();
            web.clearFormData();
            web.clearAnimation();
            web.clearDisappearingChildren();
            web.clearView();
            // Loading a blank page before clearHistory and destroy stops the current page's
            // content from staying active.
            web.loadUrl("about:blank");
            web.clearHistory();
            web.destroyDrawingCache();
            web.freeMemory();
            web.destroy();
        }
        System.gc();
    }
    @Override
    public void setVideoEnabled(boolean moying) {
        // Unlike onDestroy and onBackPressed, there is no null check here, so getWebView must
        // return a view whenever this is called.
        WebView web = getWebView();
        if(moying) {
            web.setVisibility(View.VISIBLE);
        }else{
            web.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        WebView web = getWebView();
        // Back first steps through the page history. Only when none is left does the parent's
        // notification-aware back handling run.
        if(web != null && web.canGoBack()){
            web.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
