/*
 * Base presenter that prepares a WebView for pages with video. It sets the JavaScript, storage,
 * zoom and cache options, appends the app's user-agent token, and exposes a JavaScript bridge
 * named mobile_Android. PageWebViewClient and ProgressChromeClient hold the presenter weakly and
 * forward page start, finish, error and progress events to overridable hooks, which set the
 * WebVideoView's fullscreen, video and progress state. The chrome client's fullscreen callback
 * switches the activity window's fullscreen and keep-screen-on flags. configureWebView needs a
 * WebVideoView and an Activity context, since both are cast without checks.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.presenter.WebViewView;
import com.teltano.loochadroid.campuscloud.view.WebVideoView;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.presenter.LoaderPresenter;

import java.lang.ref.WeakReference;

public class WebViewFragment<V extends WebVideoView> extends LoaderPresenter<V> implements WebViewView<V> {

    @Override
    public void configureWebView(WebView webView, boolean usingWebview) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software layering applies only when usingWebview is true and the API level is 11 or
        // higher, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && usingWebview) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Pinch zoom stays on, while from API 11 the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setAllowFileAccess(true);
        // The app cache lives in a cache_path folder under the app's private data directory, built
        // from the package name.
        String dbPath = "/data/data/" + getContext().getPackageName() + "/cache_path/";
        webSettings.setAppCachePath(dbPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        String ua = webSettings.getUserAgentString();
        // The space keeps the stock agent and the app token apart, giving the stock agent, a
        // space, then QueryParams.userAgent.
        ua += " ";
        webSettings.setUserAgentString(ua + QueryParams.userAgent);
        AppLogger.info("setUserAgentString", ua, QueryParams.userAgent);
        // Pages reach the object returned by createJsInterface under the name mobile_Android, and
        // subclasses may replace that object.
        webView.addJavascriptInterface(createJsInterface(webView), "mobile_Android");
        webView.setWebViewClient(new PageWebViewClient(this));
        // No loading view is passed, getContext is cast to Activity, and the view must supply both
        // the normal view and the video region view.
        ProgressChromeClient chromeClient = new ProgressChromeClient(this, (Activity) getContext(), ((WebVideoView) getView()).getNonVideoView(), ((WebVideoView) getView()).getVideoRegionView(), null, webView);
        chromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            @SuppressLint("NewApi")
            public void onToggledFullscreen(boolean fullscreen) {
                // Entering fullscreen sets both window flags and switches the system bars to low
                // profile on API 14+, and leaving clears exactly those flags and restores visible
                // system UI.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getContext().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getContext().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getContext().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getContext().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getContext().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getContext().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new FileDownloadListener());
        // The cache mode is fixed when the WebView is configured: online it loads normally, and
        // offline it prefers cached copies even if they are stale.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        clearCacheIfNeeded();
    }

    protected Object createJsInterface(WebView webView) {
        return new JScriptObjectInterface(getContext(), webView, shouldSkipJsBridge());
    }

    /**
     * Defaults to false, which is passed as the third JScriptObjectInterface argument; override it
     * to change that.
     */
    protected boolean shouldSkipJsBridge() {
        return false;
    }

    /**
     * Called from ProgressChromeClient with the WebView's 0–100 load progress.
     */
    protected void onProgressUpdate(WebView view, int process) {
        ((WebVideoView) getView()).setProgress(process);
    }

    // Clears the WebView cache once for a logged-in user, remembered in the preferences
    private void clearCacheIfNeeded() {
        WebView webView = ((WebVideoView) getView()).getWebView();
        if (webView != null && LoochaSettings.isLoggedIn()) {
            // The pref stays 0 until the first clear writes 1, so later calls skip the clear, and
            // while logged out nothing is cleared or recorded.
            int cacheclear = AppHelper.getIntPrefInFile(getContext(), "key_webview_cache_clear", CampusPreferences.prefsName, 0);
            if (cacheclear < 1) {
                AppLogger.debug("WebView", "clear cache");
                webView.clearCache(true);
                AppHelper.setIntPrefInFile(getContext(), "key_webview_cache_clear", 1, CampusPreferences.prefsName);
            }
        }
    }

    /**
     * Loading switches the view to fullscreen with video on, finishing turns fullscreen off, and
     * an error also turns video off.
     */
    protected void onPageStarted2(WebView view, String url) {
        ((WebVideoView) getView()).setFullScreen(true);
        ((WebVideoView) getView()).setVideoEnabled(true);
    }

    protected void onPageFinished2(WebView view, String url) {
        ((WebVideoView) getView()).setFullScreen(false);
        ((WebVideoView) getView()).setVideoEnabled(true);
    }

    protected void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        ((WebVideoView) getView()).setFullScreen(false);
        ((WebVideoView) getView()).setVideoEnabled(false);
    }

    private static class ProgressChromeClient extends VideoEnabledWebChromeClient {
        /**
         * A weak reference keeps the WebView's client from holding the presenter, and once the
         * reference is cleared, progress events are dropped.
         */
        private WeakReference<WebViewFragment> activityRef;

        public ProgressChromeClient(WebViewFragment presenter, Activity activity, View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
            super(activity, nonVideoLayout, videoLayout, loadingView, webView);
            ProgressChromeClient.this.activityRef = new WeakReference(presenter);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Exceptions from the hook are swallowed, so a failing view never breaks the WebView
            // callback.
            try {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onProgressUpdate(view, newProgress);
                }
            } catch (Exception e) {
                
            }

        }
    }

    private static class PageWebViewClient extends WebViewClient {
        private WeakReference<WebViewFragment> viewRef;
        private static final String TAG = ProgressChromeClient.class.getSimpleName();

        public PageWebViewClient(WebViewFragment presenter) {
            viewRef = new WeakReference<WebViewFragment>(presenter);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap favicon) {
            AppLogger.debug(TAG, "onPageStarted: ", s);
            super.onPageStarted(webView, s, favicon);
            try {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onPageStarted2(webView, s);
                }
            } catch (Exception e) {
                
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Before the hook is notified, the drawing cache and spare memory are released and a
            // garbage collection is requested.
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.destroyDrawingCache();
            webView.freeMemory();
            System.gc();
            try {
                if (viewRef != null && viewRef.get() != null) {
                }
                // Any exception from the hook, including one caused by a cleared reference, is
                // caught, so super.onPageFinished still runs.
                viewRef.get().onPageFinished2(webView, s);
            } catch (Exception e) {
            }
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String error_des, String failing_url) {
            try {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onPageError(webView, errorCode, error_des, failing_url);
                }
            } catch (Exception e) {
                
            }
            // The hook runs before the default error handling.
            super.onReceivedError(webView, errorCode, error_des, failing_url);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            // Every SSL error cancels the load, so a page with a certificate problem is not shown.
            handler.cancel();
        }
    }

    /**
     * Downloads are not saved in the app: the URL goes to whatever activity handles ACTION_VIEW
     * for it. NEW_TASK is set because the start comes from the application context, and if no
     * activity handles it the exception is only printed.
     */
    public static class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                BaseApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
