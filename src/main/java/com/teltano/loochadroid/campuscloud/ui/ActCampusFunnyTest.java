/*
 * Runs a fun test as a web page. Launch extras supply the message id, test id, owner id and the
 * serialized TestContent, and its url is loaded into a WebView built in showLoading. The page
 * talks back through a JavaScript object registered as mobile_Android. When the page reports a
 * finished test, the collected ids and content plus the result string go to
 * ActCampusFunnyTestResult and this screen closes. Users who are not logged in are sent to login
 * and this activity finishes.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusFunnyTest extends SecondaryPageActivity {

	private WebView webView;
	private String funnyMessageId;
	private String funnyTestId;
	private String funnyTestOwnerId;
	/**
	 * Test descriptor from the intent; its url must be non-blank for a WebView to be created at
	 * all.
	 */
	private TestContent testContent;

	@Override
	protected View applyExitAnimation() {
		getPageControl().setTitleText(R.string.campus_funny_test);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate because the base class builds the content there
		// and showLoading needs testContent already set.
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("funny_message_id")) {
				funnyMessageId = intent.getStringExtra("funny_message_id");
			}
			if (intent.hasExtra("funny_test_id")) {
				funnyTestId = intent.getStringExtra("funny_test_id");
			}
			if (intent.hasExtra("funny_test_content")) {
				testContent = (TestContent) intent.getSerializableExtra("funny_test_content");
			}
			if(intent.hasExtra("funny_test_owner_id")) {
				funnyTestOwnerId = intent.getStringExtra("funny_test_owner_id");
			}
		}

		super.onCreate(savedInstanceState);

		// Checked after super.onCreate, so base setup has already run before a logged-out user is
		// sent to login and this screen is finished.
		if (!LoochaSettings.isLoggedIn()) {
			CampusActivityManager.startLogin(this);
			finish();
		}

	}

	@Override
	protected void showLoading() {
		super.showLoading();
		// Without a TestContent, or with a blank url, only the base loading state is shown and
		// webView stays null, which the null check in onDestroy covers.
		if (testContent != null && !StringUtils.isBlank(testContent.url)) {
			webView = new WebView(this);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The app's own agent token is appended after the stock WebView user agent, separated
			// by a space, so the default string is kept intact in front of it.
			String userAgent = webView.getSettings().getUserAgentString() + " ";
			webView.getSettings().setUserAgentString(userAgent + QueryParams.userAgent);

			AppLogger.info("setUserAgentString", userAgent, QueryParams.userAgent);
			// Page scripts reach the methods of FunnyTestScriptInterface through the global name
			// mobile_Android.
			webView.addJavascriptInterface(new FunnyTestScriptInterface(), "mobile_Android");
			webView.setDownloadListener(new WebContentActivity.ExternalDownloadListener());
			this.addPageBottom(webView);
			webView.loadUrl(this.testContent.url);
		}
	}

	@Override
	protected void onDestroy() {
		// Tears the WebView down step by step before the activity is destroyed: hide it, stop
		// loading, clear its state, load about:blank, then destroy it.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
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
		System.gc();
		super.onDestroy();
	}

	/**
	 * Bridge object exposed to page JavaScript; each method posts its work through a new Handler
	 * instead of doing it inside the script call.
	 */
	final class FunnyTestScriptInterface {

		public void onAnswerNoSelect() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ToastHelper.showToast(ActCampusFunnyTest.this,ActCampusFunnyTest.this.getResources().getString(R.string.campus_test_with_select_answer), Toast.LENGTH_SHORT);
				}
			});
		}

		/**
		 * Carries everything this screen received, plus the page's result string, to the result
		 * screen, then finishes so Back does not return to the completed test.
		 */
		public void onTestFinished(final String result) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(ActCampusFunnyTest.this, ActCampusFunnyTestResult.class);
					intent.putExtra("funny_message_id", funnyMessageId);
					intent.putExtra("funny_test_result", result);
					intent.putExtra("funny_test_id", funnyTestId);
					intent.putExtra("funny_test_content", testContent);
					intent.putExtra("funny_test_owner_id",funnyTestOwnerId);
					ActCampusFunnyTest.this.startActivity(intent);
					ActCampusFunnyTest.this.finish();
				}
			});
		}
	}

}
