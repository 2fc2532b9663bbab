/*
 * Shows an in-app web page for authorizing one of three sharing platforms, chosen by the "type"
 * intent extra. onCreate sets the title, the URL provider and the WebViewClient for that type. It
 * then calls initWebView, which builds the WebView and loads the provider's URL, so both fields
 * must be set before that call. The activity passes itself as the ShareView to each WebViewClient,
 * which can then drive the progress dialog and error toasts while the page runs.
 */
package com.teltano.login;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.teltano.callback.ShareView;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochashareutil.R;

public class ActAuthLogin extends LegacyBaseActivity implements ShareView {
    private WebView webView;
    private CustomProgressDialog progressDialog;
    private WebViewClient webViewClient;
    private AuthUrlProvider authProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 2.
        int type = getIntent().getIntExtra("type", 2);
        switch (type) {
            case 1:
                setTitle(R.string.share_authorize_tencent);
                authProvider = com.tencent.b.a.a_2.getInstance();
                webViewClient = new com.tencent.b.a.c(this);
                break;
            case 2:
                setTitle(R.string.share_authorize_sina);
                authProvider =  com.f.a.e.getInstance();
                webViewClient = new com.f.a.c(this);
                break;
            case 3:
                setTitle(R.string.share_authorize_renren);
                authProvider = com.e.a.a.a.c.getInstance();
                webViewClient = new com.e.a.a.a.b.b(this);
                break;
            default:
                break;
        }
        initWebView();
        RelativeLayout layout = new RelativeLayout(this);
        // The WebView fills the whole RelativeLayout, and that layout becomes the content view.
        layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        initStatusBar();
    }

    private void initWebView() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(authProvider.getAuthUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog before the window goes away. The WebView is torn down
        // only if onCreate got as far as creating it.
        hideLoading();
        if(webView != null) {
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    @Override
    public void showToast(String msg) {
        webView.loadUrl(msg);
    }

    @Override
    public void showLoading() {
        // The dialog is created once, lazily, and reused. The isShowing check keeps repeated calls
        // from showing it twice.
        if(progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessageRes(R.string.loading_data);
        }
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        // Errors appear as a toast instead of going to the WebView.
        AppHelper.showToastWithType(msg, 0, 1);
    }
}
