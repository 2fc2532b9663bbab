/*
 * Loads the page from the launching intent's intent_url extra into the view's WebView and shows a
 * title. When the screen stops, a one-thread executor polls for up to three seconds for the app
 * going to the background, and if it does, sets reloadNeeded. The next onStart cancels any running
 * poll and reloads the page once. reloadNeeded goes through synchronized accessors because the
 * poll writes it from the executor thread.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.presenter.WebPageView;
import com.teltano.loochadroid.campuscloud.view.WebContentView;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class UrlWebViewFragment extends WebViewFragment<WebContentView> implements WebPageView<WebContentView> {
    private static final String TAG = UrlWebViewFragment.class.getSimpleName();
    private String url;
    private String title;
    /**
     * Set by the background poll and cleared after each reload; the field is public, but this
     * class reads and writes it only through the synchronized accessors.
     */
    public boolean reloadNeeded = false;
    private ScheduledExecutorService executor = null;
    private Runnable connectionWaiter = null;

    public synchronized boolean isReloadNeeded() {
        return reloadNeeded;
    }

    public synchronized void setReloadNeeded(boolean reloadNeeded) {
        this.reloadNeeded = reloadNeeded;
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("intent_url");
        }
        if (TextUtils.isEmpty(url)) {
            AppLogger.error(TAG, "url is empty!");
        } else {
            String realUrl = HttpManager.toFullUrl(url);
            getView().getWebView().loadUrl(realUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            getView().showTitle(title);
        }
        // Starts with no reload pending, so the first onStart does not reload the page that was
        // just loaded.
        setReloadNeeded(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any poll still running from the last onStop is stopped before the flag is checked.
        stopExecutor();
        if (getView().getWebView() != null && isReloadNeeded()) {
            getView().getWebView().reload();
            setReloadNeeded(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The executor is created lazily and dropped by stopExecutor, so each stop that follows a
        // start gets a fresh one.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
            connectionWaiter = new Runnable() {

                // Polls for up to 3 seconds whether the app went to the background
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    boolean done = false;
                    while (!done) {
                        // The loop exits as soon as the background is seen, or after 3000 ms, in
                        // which case the flag is left unchanged.
                        if (BaseApplication.getInstance().isInBackground()) {
                            setReloadNeeded(true);
                            done = true;
                        }
                        if (System.currentTimeMillis() - startTime > 3000) {
                            done = true;
                        }
                    }
                }
            };
        }
        executor.execute(connectionWaiter);
    }


    @Override
    public void onDestroy() {
        stopExecutor();
        super.onDestroy();
    }

    private void stopExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            connectionWaiter = null;
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (url != null) {
            // The current url and title are written into the given bundle under the same keys as
            // the intent extras.
            savedInstanceState.putString("intent_url", url);
        }
        if (title != null) {
            savedInstanceState.putString("title", title);
        }
    }

    @Override
    protected void onPageFinished2(WebView webView, String s) {
        super.onPageFinished2(webView, s);
        // Once loading ends, the page's own title replaces the intent's title if the page has one.
        if (!TextUtils.isEmpty(webView.getTitle())) {
            getView().showTitle(webView.getTitle());
        }
    }
}
