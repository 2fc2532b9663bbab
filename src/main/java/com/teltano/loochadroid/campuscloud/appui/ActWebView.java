/*
 * Lays out a WebView and a loading bar, lets WebViewPresenter configure the WebView, then loads
 * the URL from the intent. The presenter reaches the WebView through getWebView and shows or hides
 * the loading bar through setFullScreen. Both video methods return null, so no video region is
 * offered.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.WebViewView;
import com.teltano.loochadroid.campuscloud.presenter2.WebViewPresenter;
import com.teltano.loochadroid.campuscloud.view.WebVideoView;

/**
 * Shows the web page of the "intent_url" extra under the "title" extra. The page is drawn by the
 * software layer unless "need_software_layer" is false. WebVideoView.setProgress is served by
 * Activity's own final setProgress.
 */
public class ActWebView extends WebActivity<WebViewView<WebVideoView>> {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_main_page_webview);
        webView = (WebView) findViewById(R.id.webview_body);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        setPresenter(new WebViewPresenter());
        // Configuration comes before loadUrl so the first page already loads with the presenter's
        // settings; when the extra is missing, the value is true.
        getPresenter().configureWebView(webView, intent.getBooleanExtra("need_software_layer", true));
        String url = intent.getStringExtra("intent_url");
        // Without a URL the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /** The progress bar shows while a page loads. */
    @Override
    public void setFullScreen(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getNonVideoView() {
        // There is no separate non-video view or video region on this screen.
        return null;
    }

    @Override
    public ViewGroup getVideoRegionView() {
        return null;
    }
}
