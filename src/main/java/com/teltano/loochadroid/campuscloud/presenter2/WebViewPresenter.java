/*
 * Specializes WebViewFragment for a WebVideoView: after the base configuration it sets medium
 * default zoom, hides both scrollbars, and turns off overview mode and built-in zoom controls.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltano.loochadroid.campuscloud.view.WebVideoView;

public class WebViewPresenter extends WebViewFragment<WebVideoView> {

	@Override
	public void configureWebView(WebView webView, boolean has) {
		super.configureWebView(webView, has);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setBuiltInZoomControls(false);
	}

}
