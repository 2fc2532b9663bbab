/*
 * Message view around a WebView that toggles full screen and video, takes an int progress value
 * and exposes the non-video view and the video region container.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltano.mvp.view.MessageView;

public interface WebVideoView extends MessageView {

    public void setFullScreen(boolean value);

    public void setVideoEnabled(boolean enabled);

    public void setProgress(int progress);

    public View getNonVideoView();

    public ViewGroup getVideoRegionView();

    public WebView getWebView();

}
