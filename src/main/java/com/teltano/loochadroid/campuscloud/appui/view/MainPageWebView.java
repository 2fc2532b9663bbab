/*
 * Hosts a WebView page inside a BaseLayout, wired to a WebViewPresenter that configures the web
 * view when the layout is built. The web view starts hidden and is shown only through
 * setVideoEnabled(true). The progress bar receives progress values, and setFullScreen toggles its
 * visibility. Several WebVideoView callbacks are empty, and both video region getters return null.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.WebViewView;
import com.teltano.loochadroid.campuscloud.presenter2.WebViewPresenter;
import com.teltano.loochadroid.campuscloud.view.WebVideoView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class MainPageWebView extends BaseLayout<WebViewView<WebVideoView>> implements WebVideoView {
	private WebView webView;
	private ProgressBar progressBar;
	private View backgroundView;

	public MainPageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// The layout must be inflated before the findViewById lookups, and the presenter must be
		// set before getPresenter().configureWebView is called.
		LayoutInflater.from(context).inflate(R.layout.layout_main_page_webview, this);
		webView = (WebView) findViewById(R.id.webview_body);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		backgroundView = findViewById(R.id.id_background_view);
		setPresenter(new WebViewPresenter());
		getPresenter().configureWebView(webView, true);
		// The web view starts out GONE until a caller enables it.
		setVideoEnabled(false);
	}

    /**
     * 触摸点在本视图范围内时请求父视图不拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int xPosition = (int) ev.getX();
        int yPosition = (int) ev.getY();
        // getX/getY are relative to this view, so they are compared with this view's own size.
        requestDisallowInterceptTouchEvent(xPosition >= 0 && xPosition < getWidth() &&
                yPosition >= 0 && yPosition < getHeight());

        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void setTitle3(String title) {
	}

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void setFullScreen(boolean isFullScreen) {
		// This toggles the progress bar only; the web view's visibility is unaffected.
		progressBar.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void setVideoEnabled(boolean isEnabled) {
		if (isEnabled) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getNonVideoView() {
		return null;
	}

	@Override
	public ViewGroup getVideoRegionView() {
		return null;
	}
}
