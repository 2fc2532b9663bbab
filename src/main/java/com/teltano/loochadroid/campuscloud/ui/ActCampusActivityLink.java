/*
 * Shows a campus activity page (detail, result, game or vote post) in a WebView. The URL comes
 * from an intent extra or, when absent, is fetched in the background by LoadLinkTask using a type
 * code chosen from linkType. setupWebView, reached through handleViewClick, configures the WebView
 * once and starts whichever load applies, and a JavaScript bridge lets the page open result or
 * game pages as new instances of this activity. onStop arms a short background poll whose
 * needReload flag onStart consumes, and onResume/onPause start and stop a 10-second charging
 * reminder that only acts in GAME mode.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.CampusWebChromeClient;
import com.teltano.loochadroid.ui.widget.VideoEnabledWebChromeClient;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ActCampusActivityLink extends SecondaryPageActivity {


    /**
     * Chosen from the "intent_link_type" extra; it selects the fallback title, the type code
     * LoadLinkTask sends, the failure toast, and whether the pre-game checks and the charging
     * reminder apply. RESULT is the case every if/else chain below falls through to.
     */
    public static enum LinkType {
        DETAIL,         // 活动详情
        RESULT,         // 活动结果
        GAME,           // 玩游戏
        VOTEDESC        //帖子详情
    }

    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * True when the activity was recreated with saved state; setupWebView then starts no load,
     * leaving the content that was restored into the WebView.
     */
    private boolean restored;
    private String url = null;
    private String activityId;
    /**
     * Flags from the "attribute" extra, default 0; only the bit with value 2 is read here (by
     * isHaveResult), and the whole value is passed on to child pages.
     */
    private long attributeFlags;
    private LinkType linkType = LinkType.DETAIL;
    private CustomDialog reminderDialog;
    private Handler remindHandler = new Handler();
    private String title;
    private CampusWebChromeClient chromeClient = null;
    /**
     * Written from the poll thread started in onStop and read on the main thread in onStart, which
     * is why access goes through the synchronized accessors below.
     */
    public boolean needReload = false;
    /**
     * Single-thread executor created in onStop and torn down in onStart and onDestroy; pollTask is
     * created and cleared together with it.
     */
    private ScheduledExecutorService scheduler = null;
    private Runnable pollTask = null;

    public synchronized boolean isNeedReload() {
        return needReload;
    }

    public synchronized void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are copied into fields before super.onCreate, so the title, link type and URL are
        // already set for any setup that runs during base-class creation.
        this.returnToHome();
        this.restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        setNeedReload(false);
    }

    /**
     * Reads the launch intent's extras into url, activityId, attributeFlags, linkType and title;
     * only keys that are present overwrite the defaults, so linkType stays DETAIL and url stays
     * null when their extras are missing.
     */
    private void returnToHome() {
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("intent_url")) {
                this.url = intent.getStringExtra("intent_url");
            }
            if (intent.hasExtra("activity_id")) {
                this.activityId = intent.getStringExtra("activity_id");
            }
            this.attributeFlags = intent.getLongExtra("attribute", 0l);
            if (intent.hasExtra("intent_link_type")) {
                this.linkType = (LinkType) intent.getSerializableExtra("intent_link_type");
            }
            if (intent.hasExtra("title")) {
                this.title = intent.getStringExtra("title");
            }
        }
    }


    @Override
    protected void onStart() {
        // Any poll still running from the last onStop is cancelled first, so it cannot set
        // needReload after this check has been made.
        shutdownScheduler();
        // needReload is true only if the poll saw the app go to the background within 3 seconds of
        // onStop; the cache is cleared so the reload fetches fresh content, and the flag is reset
        // so a later plain onStart does not reload again.
        if (webView != null && isNeedReload()) {

            webView.clearCache(true);
            webView.reload();
            setNeedReload(false);
        }
        super.onStart();
    }

    private void shutdownScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
            pollTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The executor and task are made once and reused across repeated onStop calls until
        // onStart or onDestroy shuts them down.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
            pollTask = new Runnable() {
                @Override
                public void run() {
                    // The task loops for at most 3000 ms checking whether the whole application is
                    // in the background. Example: pressing Home makes the app go to the background
                    // within that window, so needReload becomes true and the next onStart reloads;
                    // opening another screen of this app keeps the check false, the loop ends
                    // after 3 seconds, and no reload happens.
                    long startTime = System.currentTimeMillis();
                    boolean isOut = false;
                    while (!isOut) {
                        if (BaseApplication.getInstance().isInBackground()) {
                            setNeedReload(true);
                            isOut = true;
                        }
                        long endTime = System.currentTimeMillis();
                        if ((endTime - startTime) > 3 * 1000) {
                            isOut = true;
                        }
                    }
                }
            };
        }
        scheduler.execute(pollTask);

    }

    @Override
    protected void onResume() {
        // Removing before posting keeps exactly one pending remindTask, so repeated resumes do not
        // stack reminders; the first check runs 10 seconds after resume.
        if (remindHandler != null) {
            remindHandler.removeCallbacks(remindTask);
            remindHandler.postDelayed(remindTask, 10000);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removing the task here means the charging check only runs while the page is in the
        // foreground.
        if (remindHandler != null) {
            remindHandler.removeCallbacks(remindTask);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The WebView is stopped, pointed at about:blank and destroyed; any exception is printed
        // and swallowed so super.onDestroy still runs.
        try {
            if (webView != null) {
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
                webView.destroy();
            }

            shutdownScheduler();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        chromeClient = null;
        super.onDestroy();
    }

    @Override
    protected View applyExitAnimation() {
        // An explicit "title" extra wins; otherwise the title comes from linkType, with RESULT
        // handled by the final else. onPageFinished later replaces this with the loaded page's own
        // title when it has one.
        if (!StringUtils.isBlank(title)) {
            getPageControl().setTitleText(title);
        } else if (linkType == LinkType.DETAIL) {
            getPageControl().setTitleText(R.string.str_campus_young_detail);
        } else if (linkType == LinkType.GAME) {
            getPageControl().setTitleText(R.string.str_campus_young_game);
        } else if (linkType == LinkType.VOTEDESC) {
            getPageControl().setTitleText(R.string.str_campus_young_vote_detail);
        } else {
            getPageControl().setTitleText(R.string.str_campus_young_result);
        }
        setButtons(new View[]{new View(this)});
        return null;
    }

    @Override
    protected boolean handleViewClick(int clickId, Object params) {
        // Every click id leads to setupWebView, which builds the view only once and repeats only
        // its loading step.
        return setupWebView();
    }

    @SuppressLint("NewApi")
    protected boolean setupWebView() {
        // The view tree and WebView settings are built only on the first call; later calls go
        // straight to the load check at the end of the method.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(
                    R.layout.layout_campus_activity_link_page, null);
            webView = (WebView) rootView
                    .findViewById(R.id.id_campus_activity_link_web);
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCachePath("/data/data/" + this.getPackageName()
                    + "/cache_path/");
            webSettings.setAppCacheEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSavePassword(false);
            webSettings.setLightTouchEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // 设置UserAgent
            String ua = webSettings.getUserAgentString();
            // The platform's user agent is kept and QueryParams.userAgent is appended after a
            // single space, so requests carry both.
            ua = ua + " ";
            webSettings.setUserAgentString(ua + QueryParams.userAgent);
            AppLogger.info("setUserAgentString", ua, QueryParams.userAgent);
            // getChromeClient must run before the next line: it fills the chromeClient field that
            // the JavaScript bridge receives, and it needs rootView and webView, which are
            // assigned above.
            webView.setWebChromeClient(getChromeClient());
            // Page scripts reach JScriptObjectInterfaceActivityLink through the global name
            // "mobile_Android".
            webView.addJavascriptInterface(new JScriptObjectInterfaceActivityLink(this, webView, chromeClient), "mobile_Android");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // A non-empty document title replaces the one set from the extra or the link
                    // type.
                    if (!TextUtils.isEmpty(view.getTitle())) {
                        getPageControl().setTitleText(view.getTitle());
                    }
                    view.clearAnimation();
                    view.clearDisappearingChildren();
                    view.destroyDrawingCache();
                    view.freeMemory();
                    System.gc();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                    ToastHelper.showToast(getApplicationContext(),
                            getApplicationContext().getString(R.string.network_error_try_later),
                            Toast.LENGTH_SHORT);
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Every SSL error cancels the request; the bar is hidden here so it does not
                    // stay on screen for a load that will not complete.
                    handler.cancel();
                }
            });
            webView.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.id_campus_activity_link_loading);
            // Starting at 0 lets onProgressChanged fill the bar; values up to 10 are ignored
            // there, so the bar stays at 0 until progress passes 10.
            progressBar.setProgress(0);
            addPageView(rootView);
            // With no URL extra and no saved state, LoadLinkTask fetches the URL and loads it
            // itself, so the method returns before the direct load below.
            if (!(this.restored) && StringUtils.isBlank(this.url)) {
                new LoadLinkTask().execute();
                return true;
            }
        }
        // With a URL extra and no saved state, the page loads directly after passing through
        // HttpManager.toFullUrl; after a restore nothing is loaded here.
        if (!(this.restored) && !StringUtils.isBlank(this.url)) {
            webView.clearCache(true);
            webView.loadUrl(HttpManager.toFullUrl(url));
        }
        return true;
    }

    /**
     * Creates the chrome client on the first call, bound to the nonVideoLayout and videoLayout
     * views inside rootView, so rootView must already be inflated; later calls return the same
     * instance.
     */
    protected WebChromeClient getChromeClient() {
        if (chromeClient == null) {
            View nonVideoLayout = rootView.findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = (ViewGroup) rootView
                    .findViewById(R.id.videoLayout);
            chromeClient = new VideoEnabledWebChromeClient(this, nonVideoLayout,
                    videoLayout, null, webView) {
                public void onProgressChanged(WebView view, int progress) {
                    // Example: progress 8 leaves the bar unchanged, while progress 45 sets it to
                    // 45.
                    if (progress > 10 && progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    super.onProgressChanged(view, progress);
                }
            };
            ((VideoEnabledWebChromeClient) chromeClient)
                    .setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onToggledFullscreen(
                                boolean fullscreen) {
                            // Entering full screen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON
                            // and switches system UI to low profile on API 14+; leaving clears
                            // both flags and restores visible system UI, so the two branches must
                            // stay symmetric.
                            if (fullscreen) {
                                WindowManager.LayoutParams attrs = getWindow()
                                        .getAttributes();
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                ActCampusActivityLink.this.getWindow().setAttributes(
                                        attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    // noinspection all
                                    getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                            } else {
                                WindowManager.LayoutParams attrs = getWindow()
                                        .getAttributes();
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                ActCampusActivityLink.this.getWindow().setAttributes(
                                        attrs);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    // noinspection all
                                    getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                            }
                        }
                    });
        }
        return chromeClient;
    }

    @Override
    public void onBackPressed() {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (chromeClient != null
                && !((VideoEnabledWebChromeClient) chromeClient).onBackPressed()) {
            // The chrome client gets the press first; only when it declines does the press step
            // back through WebView history, and only with no history left does the activity close.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 72 reload the current page; every result is then also passed to
        // the chrome client.
        if (requestCode == 72 && webView != null) {
            webView.reload();
        }
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resolves the page URL in the background from activityId and linkType, returning a full URL,
     * null when the server gave none, or one of two status strings that onPostExecute turns into a
     * reminder dialog instead of a load.
     */
    private class LoadLinkTask extends AsyncTask<Integer, String, String> {
        protected String doInBackground(Integer... params) {
            // Type codes per link type: DETAIL 1708, GAME 1711, VOTEDESC 1713, and RESULT 1709
            // through the final else.
            int megType = 1708;
            if (linkType == LinkType.DETAIL) {
                megType = 1708;
            } else if (linkType == LinkType.GAME) {
                // GAME pages are checked before any network call: a local contact count below 3
                // returns "status_simulator", and a charging device returns "status_usb"; the URL
                // is fetched only when both checks pass.
                int count = ContactInviteProcessor.getInstance().loadLocalContacts(BaseApplication.getInstance());
                // 联系人少于3个视为模拟器
                if (count < 3) {
                    return "status_simulator";
                }
                if (AppHelper.isCharging()) {
                    return "status_usb";
                }
                megType = 1711;
            } else if (linkType == LinkType.VOTEDESC) {
                megType = 1713;
            } else {
                megType = 1709;
            }
            String url = ActivityProcessor.getInstance().fetchMessageUrl(String.valueOf(0), activityId,
                    String.valueOf(megType));
            // A blank server result becomes null so that onPostExecute takes its failure branch.
            return StringUtils.isBlank(url) ? null : HttpManager.toFullUrl(url);
        }

        protected void onPostExecute(String url) {
            // The status strings are matched before the value is treated as a URL, so they never
            // reach the WebView or the url field.
            if ("status_usb".equals(url)) {
                showReminderDialog(R.string.remind_game_warn_usb);
            } else if ("status_simulator".equals(url)) {
                showReminderDialog(R.string.remind_game_warn_simulator);
            } else {
                // Stored even when null, so the field reflects the latest fetch and a later
                // setupWebView call loads it if it is non-blank.
                ActCampusActivityLink.this.url = url;
                if (StringUtils.isBlank(url)) {
                    // The failure message follows the same link-type mapping as the title, with
                    // RESULT as the default.
                    int id = R.string.str_campus_young_result_failure;
                    if (linkType == LinkType.DETAIL) {
                        id = R.string.str_campus_young_detail_failure;
                    } else if (linkType == LinkType.GAME) {
                        id = R.string.str_campus_young_game_failure;
                    } else if (linkType == LinkType.VOTEDESC) {
                        id = R.string.str_campus_young_vote_detail_failure;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    ToastHelper.showToast(getApplicationContext(), id, Toast.LENGTH_SHORT, 1);
                } else if (webView != null && !isFinishing()) {
                    if (progressBar != null) {
                        progressBar.setProgress(View.GONE);
                    }
                    webView.clearCache(true);
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * The dialog is built once and reused; each call only swaps its message and skips show when it
     * is already visible, so the reminder posted every 10 seconds does not stack dialogs.
     */
    private void showReminderDialog(int messageId) {
        if (reminderDialog == null) {
            // Retry clears the page and reruns LoadLinkTask, which repeats the contact and
            // charging checks in GAME mode; Cancel closes the activity.
            reminderDialog = new CustomDialog.Builder(this).setTitleRes(R.string.reminder)
                    .setMessage((CharSequence) null)
                    .setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webView.clearCache(true); // 清除缓存
                            // 清空WebView
                            webView.loadUrl("");
                            new LoadLinkTask().execute();
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            // Neither back nor an outside touch dismisses it, so the user must pick retry or
            // cancel.
            reminderDialog.setCancelable(false);
            reminderDialog.setCanceledOnTouchOutside(false);
        }
        reminderDialog.setContentTextResource(messageId);
        if (!reminderDialog.isShowing()) {
            reminderDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history goes into the same bundle as the activity state so
        // onRestoreInstanceState can restore it.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
        // Marks the state as restored so setupWebView does not replace the restored page with a
        // fresh load.
        this.restored = true;
    }

    private Runnable remindTask = new Runnable() {

        public void run() {
            // The task reschedules itself first, so it keeps firing every 10 seconds until onPause
            // removes it, whatever the link type.
            remindHandler.removeCallbacks(remindTask);
            remindHandler.postDelayed(remindTask, 10000);
            // Only GAME pages warn about charging; the dialog's retry then reruns the whole fetch.
            if (linkType == LinkType.GAME) {
                if (AppHelper.isCharging()) {
                    showReminderDialog(R.string.remind_game_warn_usb);
                }

            }
        }
    };

    /**
     * Adds page-callable methods that read this activity's fields, so each bridge instance belongs
     * to the activity that created it.
     */
    final class JScriptObjectInterfaceActivityLink extends JScriptObjectInterface {
        public JScriptObjectInterfaceActivityLink(Context activity, WebView webView,
                                                  WebChromeClient webChromeClient) {
            super(activity, webView, webChromeClient, false);
        }

        public int isHaveResult() {
            // Returns 1 when the bit with value 2 is set in attributeFlags: attribute 6 (binary
            // 110) gives 1, attribute 5 (binary 101) gives 0.
            return (attributeFlags & 2) != 0 ? 1 : 0;
        }

        public void loadActivityResult() {
            if (!ActCampusActivityLink.this.isFinishing() && webView != null) {
                // The work is posted to the WebView so the new activity starts on the UI thread
                // rather than on the thread that runs JavaScript bridge calls.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Opens a new instance of this activity with RESULT type, the same id and
                        // flags, and no URL, so that instance fetches its URL through
                        // LoadLinkTask.
                        Intent intent = new Intent(ActCampusActivityLink.this, ActCampusActivityLink.class);
                        intent.putExtra("activity_id", activityId);
                        intent.putExtra("attribute", attributeFlags);
                        intent.putExtra("intent_link_type", LinkType.RESULT);
                        ActCampusActivityLink.this.startActivity(intent);
                    }
                });
            }
        }

        public void loadGame() {
            if (!ActCampusActivityLink.this.isFinishing() && webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting a game requires a logged-in user; otherwise the login screen
                        // opens instead.
                        if (LoochaSettings.isLoggedIn()) {
                            Intent intent = new Intent(ActCampusActivityLink.this, ActCampusActivityLink.class);
                            intent.putExtra("activity_id", activityId);
                            intent.putExtra("attribute", attributeFlags);
                            intent.putExtra("intent_link_type", LinkType.GAME);
                            ActCampusActivityLink.this.startActivity(intent);
                        } else {
                            CampusActivityManager.startLogin(ActCampusActivityLink.this);
                        }
                    }
                });
            }
        }
    }

}
