/*
 * An activity that shows one page in a WebView. showLoading inflates the layout once, creating a
 * WebView if the layout has none, configures it and loads getUrl, which subclasses override
 * because the base returns null. The URL is saved with the instance state and reloaded on restore.
 * Static clients hold the activity through weak references and forward page start, finish, error
 * and progress events to overridable hooks that drive the progress bar. Links to another host and
 * downloads are handed to other apps through ACTION_VIEW intents. The destroyed flag, set in
 * onDestroy, stops any later load on the torn-down WebView.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.QueryParams;

import java.lang.ref.WeakReference;

public class WebContentActivity extends SecondaryPageActivity {

    protected View rootView;
    protected WebView webView;
    private ProgressBar progressBar;
    /**
     * The URL that was last loaded. shouldOverrideUrlLoading also compares link hosts against the
     * host of this URL.
     */
    private String url;
    /**
     * Read and written only through the synchronized accessors below, so a change made in
     * onDestroy is seen by every later check.
     */
    private boolean destroyed = false;

    public synchronized void setWebViewDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public synchronized boolean isWebViewDestroyed() {
        return destroyed;
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // Inflation and addPageView happen only on the first call. Later calls only reload the
        // page.
        if (rootView == null) {
            inflateContentView();
            addPageView(rootView);
        }
        if (!isWebViewDestroyed()) {
            url = getUrl();
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        url = savedInstanceState.getString("url");
        // webView is still null if the page was never inflated, so the saved URL is then kept only
        // until showLoading loads a fresh one.
        if (!isWebViewDestroyed() && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (url != null) {
            outState.putString("url", url);
        }
    }

    protected View inflateContentView() {
        // The layout is inflated with no parent, and the root must be a ViewGroup, because the
        // code below and onDestroy cast it to one.
        rootView = LayoutInflater.from(this).inflate(getLayoutId2(), null);
        progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.id_ranking_web_loading);
        webView = (WebView) rootView.findViewById(R.id.id_ranking_web_linked);
        if (webView == null) {
            // The fallback WebView is built on the application context rather than the activity.
            webView = new WebView(getApplicationContext());
            this.configureWebView(webView);
            webView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) rootView).addView(webView, 0, lp);
        } else {
            this.configureWebView(webView);
        }
        return rootView;
    }

    public int getLayoutId2() {
        return R.layout.layout_campus_web_control;
    }

    public String getUrl() {
        return null;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void configureWebView(WebView webView2) {
        webView2.setBackgroundColor(Color.parseColor("#f6f6f6"));
        WebSettings ws = webView2.getSettings();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ws.setDisplayZoomControls(false);
        }
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setAllowFileAccess(true);
        // The app cache directory lies under the app's own data directory, inside the folder
        // cache_path.
        String dir = "/data/data/" + this.getPackageName() + "/cache_path/";
        ws.setAppCachePath(dir);
        ws.setAppCacheEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setSavePassword(false);
        ws.setLightTouchEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        // The default user agent is kept, and a space plus QueryParams.userAgent is appended after
        // it.
        String uaString = ws.getUserAgentString() + " ";
        ws.setUserAgentString(uaString + QueryParams.userAgent);
        AppLogger.info("setUserAgentString", uaString, QueryParams.userAgent);
        Object obj = createJsInterface();
        // Page scripts reach the object from createJsInterface under the name mobile_Android.
        webView2.addJavascriptInterface(obj, "mobile_Android");
        webView2.setWebViewClient(new PageViewClient(this));
        webView2.setWebChromeClient(new ProgressChromeClient(this));
        webView2.setDownloadListener(new ExternalDownloadListener());
        // When offline, cached pages are used even if they are stale, and the network is tried
        // only when nothing is cached.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView2.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        clearCacheOnce();
    }

    private void clearCacheOnce() {
        // Runs only for a logged-in user, and at most once per preferences file. The counter
        // starts at 0, and after the first clear it is stored as 1, so later calls skip the clear.
        // It clears the webView field, which inflateContentView has already set to the view being
        // configured.
        if (LoochaSettings.isLoggedIn()) {
            int counter = AppHelper.getIntPrefInFile(this, "key_webview_cache_clear", CampusPreferences.prefsName, 0);
            if (counter < 1) {
                AppLogger.debug("WebView", "clear cache");
                webView.clearCache(true);
                AppHelper.setIntPrefInFile(this, "key_webview_cache_clear", 1, CampusPreferences.prefsName);
            }
        }
    }

    protected Object createJsInterface() {
        // Called from configureWebView, by which point the webView field already refers to the
        // view that receives the interface.
        return new JScriptObjectInterface(WebContentActivity.this, webView, shouldSkipAutoLoad());
    }

    protected void onLoadStarted(WebView view, String url) {
    }

    protected void onLoadFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    protected void onLoadError(WebView view, int errorCode, String description,
                               String failingUrl) {
        progressBar.setVisibility(View.GONE);
    }

    protected void onLoadProgress(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // The flag is set first, so that showLoading and onRestoreInstanceState no longer
                // load into this view.
                this.setWebViewDestroyed(true);
                webView.removeAllViews();
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.clearFormData();
                webView.clearAnimation();
                webView.clearDisappearingChildren();
                webView.clearView();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.destroyDrawingCache();
                webView.freeMemory();
                ((ViewGroup) (rootView)).removeView(webView);
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    private static class PageViewClient extends WebViewClient {

        /**
         * A weak reference, so the client does not keep the activity reachable. Every forwarding
         * call checks that the activity still exists and ignores exceptions thrown by the hooks.
         */
        private WeakReference<WebContentActivity> activity;

        public PageViewClient(WebContentActivity activity) {
            this.activity = new WeakReference<WebContentActivity>(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if (activity != null && activity.get() != null) {
                    activity.get().onLoadStarted(view, url);
                }
            } catch (Exception e) {
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.clearAnimation();
            view.clearDisappearingChildren();
            view.destroyDrawingCache();
            view.freeMemory();
            System.gc();
            try {
                if (activity != null && activity.get() != null) {
                    activity.get().onLoadFinished(view, url);
                }
            } catch (Exception e) {
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            try {
                if (activity != null && activity.get() != null) {
                    activity.get().onLoadError(view, errorCode, description, failingUrl);
                }
            } catch (Exception e) {
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The host of the activity's current URL is compared with the link's host, ignoring
            // case. If the hosts differ, the link opens in an external app, and true stops the
            // WebView from loading it. A link with no host also counts as different. If the
            // current URL has no host, or any value is null, false lets the WebView load the link
            // itself.
            WebContentActivity a = activity != null ? activity.get() : null;
            if (a != null && a.url != null && url != null) {
                String host = Uri.parse(a.url).getHost();
                Uri target = Uri.parse(url);
                if (host != null && !host.equalsIgnoreCase(target.getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    // A new task is requested for the external viewer, and a failed start is only
                    // printed, while the link still counts as handled.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        a.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            return false;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled, so the page is not shown.
            handler.cancel();
        }
    }

    private static class ProgressChromeClient extends WebChromeClient {

        private WeakReference<WebContentActivity> activity;

        public ProgressChromeClient(WebContentActivity activity) {
            this.activity = new WeakReference<WebContentActivity>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                if (activity != null && activity.get() != null) {
                    activity.get().onLoadProgress(view, newProgress);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes every download URL to an app that can view it. The intent is started from the
     * application object rather than an activity, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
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

    public WebView getWebView() {
        return webView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Flag handed to the JavaScript interface; subclasses may override it.
     */
    protected boolean shouldSkipAutoLoad() {
        return false;
    }

    /***
     * 如果没有安装末版本的flash插件，返回Adobe flash player的安装下载地址
     */
    protected static String getFlashInstallUrl() {
        String flashPlugDownloadUrl = "http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.111.64/install_flash_player_pre_ics.apk";
        // When the package is installed, a URL is returned only if its versionCode is below the
        // threshold for the device's SDK range. Otherwise the method falls through to null.
        try {
            PackageInfo pi = BaseApplication.getInstance().getPackageManager().getPackageInfo("com.adobe.flashplayer", 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (pi.versionCode < 111111064) {
                    return flashPlugDownloadUrl;
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (pi.versionCode < 111115069) {
                    return "http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.69/install_flash_player_ics.apk";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package is missing, the URL for the device's SDK range is always returned.
            // Devices below FROYO get null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return flashPlugDownloadUrl;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return "http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.69/install_flash_player_ics.apk";
            }
        }
        return null;
    }
}
