/*
 * Moves a WebView video into a separate layout. WebView calls onShowCustomView with the full
 * screen view, which is added to videoLayout while the page layout is hidden, and onHideCustomView
 * reverses this. videoView also serves as the full screen flag, so onBackPressed can leave full
 * screen, and the callback reports each change to the owner.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A chrome client that plays a page's video full screen: the page layout is hidden and the
 * video's view is shown in the video layout until the video leaves full screen or back is pressed.
 */
public class VideoEnabledWebChromeClient extends CampusWebChromeClient {

	public interface ToggledFullscreenCallback {
		void onToggledFullscreen(boolean fullscreen);
	}

	/**
	 * This interface adds nothing, so either type can be passed to setOnToggledFullscreen.
	 */
	public interface OnToggledFullscreenListener extends ToggledFullscreenCallback {
	}

	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private final View loadingView;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(Activity activity, View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
		super(activity);
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second show while a video is already shown, or a missing video layout, is refused at
		// once by telling WebView the view was hidden.
		if (videoView != null || videoLayout == null) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		if (nonVideoLayout != null) {
			nonVideoLayout.setVisibility(View.INVISIBLE);
		}
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.onToggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		videoLayout.removeView(videoView);
		videoLayout.setVisibility(View.INVISIBLE);
		if (nonVideoLayout != null) {
			nonVideoLayout.setVisibility(View.VISIBLE);
		}
		// WebView hears that the view was hidden only after the view has been detached and the
		// page shown again.
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}
		// Clearing these fields last makes a repeated hide return early.
		videoView = null;
		videoViewCallback = null;
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.onToggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Falls back to the parent's loading view when none was supplied.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}

	/**
	 * Leaves full screen when a video is shown.
	 * @return whether back was handled here
	 */
	public boolean onBackPressed() {
		if (videoView != null) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
