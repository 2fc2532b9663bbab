/*
 * Entry screen that decides where a launch goes and then hands off to the main screen. On the
 * first run of a new version it opens the product guide. With a "db_upgrade" extra it plays the
 * logo animation while DbUpgradeTask migrates data behind a progress bar. When
 * CampusPreferences.sessionActive is set it either loads the stored navigation page in the WebView
 * or plays the logo sequence; otherwise it goes straight to the main screen. ProductInfoTask
 * refreshes the stored URL in the background, and handler4 holds the delayed steps so onDestroy
 * can cancel them.
 */
package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.CampusAppUtil;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActProductGuide;
import com.teltano.loochadroid.campuscloud.ui.WebContentActivity;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.HotBubbleView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActLoochaCampusNav extends WebContentActivity {

	private RelativeLayout rankingTopLayout;

	private View logoView;
	private LinearLayout bottomProgressLayout;
	private View bottomShowView;

	private HotBubbleView hotBubbleView;
	private TextView gradientText;
	private ImageView lowSdkBubble;
	private View upgradeView;
	private ProgressBar upgradeProgress;

	/**
	 * Kept so startProductTask can tell whether a task exists and whether it has finished.
	 */
	private ProductInfoTask productTask;

	/**
	 * Set once the WebView reports 100% progress and read by the 3-second timeout and
	 * finishIfPageReady; nothing in this class sets it back to false.
	 */
	private boolean webPageLoaded = false;
	private boolean navDone = false;

	/**
	 * Shortcut prompt built in returnToHome; onDestroy dismisses it so it does not outlive the
	 * window.
	 */
	private CustomDialog dialog2;
	/**
	 * Created along with the activity, so its runnables run on the UI thread; onDestroy removes
	 * every pending callback.
	 */
	private Handler handler4 = new Handler();
	/**
	 * True when the launching intent carries "db_upgrade"; it stops the logo animation from
	 * chaining into the bottom and show animations, so DbUpgradeTask.onPostExecute opens the main
	 * screen instead.
	 */
	private boolean dbUpgrade = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);

		LoochaSettings.isOtherCarrier();

		overridePendingTransition(0, 0);

		boolean first = LoochaSettings.cookieFirstNewVersionGuide;
		// The flag is written false under a key that includes the current version code and cleared
		// in memory before this activity starts the guide and finishes.
		if (first) {
			// 设置为false
			AppHelper.setBooleanPrefInFile(ActLoochaCampusNav.this, "cookie_first_new_version_guide_" + AppHelper.getVersionCodeSafe(ActLoochaCampusNav.this), false, "store_first_login");
			LoochaSettings.cookieFirstNewVersionGuide = false;
			startActivity(new Intent(ActLoochaCampusNav.this, ActProductGuide.class));
			finish();
		} else {
			View v = inflateContentView();
			// A null intent counts as no upgrade.
			dbUpgrade = getIntent() != null && getIntent().getBooleanExtra("db_upgrade", false);
			if (dbUpgrade) {
				setContentView(v);
				playLogoAnimation();
				// This path skips the session check and clearCacheOnce; DbUpgradeTask calls
				// clearCacheOnce itself when it finishes.
				new DbUpgradeTask().execute(1);
			} else {
				// The stored URL is read here, before startProductTask refreshes it, so this
				// launch uses the value saved by an earlier ProductInfoTask run.
				if (CampusPreferences.sessionActive) {
					setContentView(v);
					// An empty or "android_empty" URL means there is no page to show, so the logo
					// sequence runs and ends in the main screen after its animations.
					if (TextUtils.isEmpty(CampusPreferences.navWebResUrl) || TextUtils.equals(CampusPreferences.navWebResUrl, "android_empty")) {
						playLogoAnimation();
						returnToHome();
					} else {
						// While this layout stays hidden, finishIfPageReady will not open the main
						// screen for this page, because it requires the layout to be visible.
						rankingTopLayout.setVisibility(View.GONE);
						loadNavUrl();
					}
					startProductTask();
				} else {
					launchMainActivity(this);
				}
				// Runs after the sessionActive check, so clearing the flag only affects later
				// launches.
				clearCacheOnce();
			}
		}
	}

	/**
	 * Clears sessionActive, so a later onCreate goes straight to the main screen unless the flag
	 * is set again, then starts auto-login and the campus service.
	 */
	private void clearCacheOnce() {
		CampusPreferences.setSessionActive(false);
		CampusHelper.autoLogin();
		initCampusServices();
	}

	private void initCampusServices() {
		CampusAppUtil.startCampusService(this);
	}

	@Override
	protected int getStatusBarColor() {
		return R.color.trans_gray;
	}

	@Override
	protected View inflateContentView() {

		View v = super.inflateContentView();
		rankingTopLayout = (RelativeLayout) v.findViewById(R.id.id_ranking_top_relativelayout);
		bottomProgressLayout = (LinearLayout) v.findViewById(R.id.id_nav_bottom_progress);
		bottomShowView = v.findViewById(R.id.id_nav_bottom_show);
		logoView = v.findViewById(R.id.id_logo);
		hotBubbleView = (HotBubbleView) v.findViewById(R.id.id_hot_bubble);
		gradientText = (TextView) v.findViewById(R.id.id_circle_gradient);
		lowSdkBubble = (ImageView) v.findViewById(R.id.id_low_sdk_bubble);
		upgradeView = v.findViewById(R.id.id_upgrade);
		upgradeProgress = (ProgressBar) v.findViewById(R.id.id_upgrade_progress);

		// Below Honeycomb (API 11) the static ImageView bubble is shown in place of HotBubbleView
		// and the gradient text.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			lowSdkBubble.setVisibility(View.VISIBLE);
			hotBubbleView.setVisibility(View.INVISIBLE);
			gradientText.setVisibility(View.INVISIBLE);
		} else {
			lowSdkBubble.setVisibility(View.INVISIBLE);
			hotBubbleView.setVisibility(View.VISIBLE);
			gradientText.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Fades the logo in while it slides up from 10% of its own height. With
	 * ThresholdInterpolator(0.5f) over 1200 ms, both parts stay at their start for 600 ms and then
	 * rise quadratically: at 900 ms the input is 0.75, giving (0.25 / 0.5)^2 = 0.25.
	 */
	private void playLogoAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f,
				Animation.RELATIVE_TO_SELF, 0);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setInterpolator(new ThresholdInterpolator(0.5f));
		animationSet.setDuration(1200);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Outside the upgrade path this starts the bottom animation and, 1200 ms later,
				// the show animation; the main screen opens when the show animation ends.
				if (!dbUpgrade) {
					playBottomAnimation();
					handler4.postDelayed(new Runnable() {
						@Override
						public void run() {
							playShowAnimation();
						}
					}, 1200);
				}
			}
		});
		logoView.startAnimation(animationSet);
		logoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates the children of bottomProgressLayout one after another. Each fades in linearly over
	 * 500 ms while dropping from 80% of its height above, and the slide is held for the first 200
	 * ms (threshold 0.4). A delay of 0.3 staggers the children by 0.3 × 500 = 150 ms, so the third
	 * child starts at 300 ms.
	 */
	private void playBottomAnimation() {

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setDuration(500);

		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.8f,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new ThresholdInterpolator(0.4f));

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);

		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		layoutAnimationController.setDelay(0.3f);
		bottomProgressLayout.setLayoutAnimation(layoutAnimationController);
		layoutAnimationController.start();
		bottomProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Last step of the logo sequence: a 600 ms accelerating fade whose end opens the main screen.
	 */
	private void playShowAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(600);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				launchMainActivity(ActLoochaCampusNav.this);
			}
		});
		bottomShowView.startAnimation(alphaAnimation);
		bottomShowView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object createJsInterface() {
		return new JScriptObjectInterface(this, webView, shouldSkipAutoLoad(), true);
	}

	@Override
	public int getLayoutId2() {
		return R.layout.layout_campus_web_nav_control;
	}

	@Override
	public void configureWebView(WebView webView) {
		super.configureWebView(webView);

		// The background stays black while the page loads; onLoadProgress switches it to white at
		// 100%.
		webView.setBackgroundColor(Color.BLACK);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setAllowFileAccess(true);
	}

	@Override
	protected void onLoadFinished(WebView webView, String url) {

	}

	@Override
	protected void onLoadError(WebView webView, int errorCode, String description, String failingUrl) {
		// Any load error sends the user to the main screen unless LoochaSettings.loadDynamicView
		// is set.
		openMainIfNotLoaded();
	}

	@Override
	protected void onLoadProgress(WebView webView, int progress) {
		// Only the 100% report counts; lower progress values are ignored.
		if (100 == progress) {
			webPageLoaded = true;
			webView.setBackgroundColor(Color.WHITE);
			finishIfPageReady();
		}
	}

	private void openMainIfNotLoaded() {
		if (!LoochaSettings.loadDynamicView) {
			launchMainActivity(this);
		}
	}

	@Override
	protected void onDestroy() {

		// Removing the callbacks stops the 3-second timeout and the delayed show animation from
		// starting the main screen after this activity is gone.
		handler4.removeCallbacksAndMessages(null);
		if (dialog2 != null) {
			dialog2.dismiss();
			dialog2 = null;
		}

		// Reset here as well as in startActivity, so leaving through onDestroy also clears the
		// flag.
		resetDynamicViewFlag();
		// 将视图移出
		if (rankingTopLayout != null){
			rankingTopLayout.removeAllViews();
		}
		if (getRootView() != null){
			((ViewGroup)getRootView()).removeAllViews();
		}
		super.onDestroy();
		productTask = null;
	}

	private void loadNavUrl() {

		// An empty URL loads nothing but still arms the 3-second timeout below, while
		// "android_empty" leaves at once without arming it.
		String url = CampusPreferences.navWebResUrl;
		if (!TextUtils.isEmpty(url)) {
			if (url.equals("android_empty")) {//服务器上无数据
				launchMainActivity(this);
				return;
			}
			// If the WebView is already destroyed the load is skipped, but the timeout is still
			// posted.
			if (!isWebViewDestroyed()) {
				getWebView().loadUrl(url);
			}
		}

		// 3秒内页面未加载完成则直接进入主界面
		handler4.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!webPageLoaded) {
					launchMainActivity(ActLoochaCampusNav.this);
				}
			}
		}, 3000);
	}

	private void startProductTask() {
		// A new task is created when none exists or the last one has finished; doInBackground does
		// not read the argument 2.
		if (productTask == null || productTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			productTask = new ProductInfoTask();
		}
		productTask.execute(2);
	}

	/**
	 * Opens the main screen once the page is fully loaded, and only while rankingTopLayout is
	 * visible.
	 */
	private void finishIfPageReady() {
		if (webPageLoaded) {
			if (rankingTopLayout.getVisibility() == View.VISIBLE) {
				launchMainActivity(this);
			}
		}
	}

	@Override
	protected boolean shouldSkipAutoLoad() {
		// The same value is passed to JScriptObjectInterface in createJsInterface.
		return true;
	}

	/**
	 * Static, so it holds no reference to the activity; its only effect is the URL it writes to
	 * CampusPreferences for the next launch.
	 */
	public static class ProductInfoTask extends AsyncTaskHelper.BaseAsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			try {
				// When AppConfig reports supportsFeature, no request is made, and the empty result
				// leaves the stored URL unchanged.
				if (AppConfig.getInstance() != null && AppConfig.getInstance().supportsFeature()) {
					return result;
				}
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("user_id", LoochaSettings.getLoginUserId());

				// Sends the form fields product=1 and v=3, with the user id in the separate params
				// map.
				List formFields = new ArrayList();
				StringFormField productType = new StringFormField();
				productType.setName("product");
				productType.setBody(String.valueOf(1));
				formFields.add(productType);
				StringFormField versionType = new StringFormField();
				versionType.setName("v");
				versionType.setBody(String.valueOf(3));
				formFields.add(versionType);
				result = UserManager.getInstance().requestWithParams(params2, CampusApiPaths.navigation, formFields, BaseServerResponse.class).response;
				// A blank response is stored as "android_empty", which onCreate and loadNavUrl
				// treat as no page; any other response goes through HttpManager.toFullUrl.
				if (StringUtils.isBlank(result)) {
					result = "android_empty";
				} else
					result = HttpManager.toFullUrl(result);
			} catch (Exception e) {
				// If the request throws, result is still empty and the stored URL is kept.
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(result))
				CampusPreferences.setNavWebResUrl(result);
			return result;
		}
	}


	/**
	 * Inner, not static, so it can update the upgrade views and call back into the activity; it
	 * also acts as the processor's progress listener.
	 */
	public class DbUpgradeTask extends AsyncTaskHelper.BaseAsyncTask<Void, Integer, Boolean> implements EntityProcessor.PairListener {

		@Override
		protected void onPreExecute() {
			upgradeView.setVisibility(View.VISIBLE);
			upgradeProgress.setVisibility(View.VISIBLE);
			upgradeProgress.setMax(100);
			upgradeProgress.setProgress(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			PersonalMessageProcessor processor = ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
			// Registering this task lets PersonalMessageProcessor report progress through
			// onProgress.
			processor.setProgressListener(DbUpgradeTask.this);
			NoticesProcessor.getInstance().refreshLatestNotice();
			SpaceMessageProcessor3.getInstance().handleMessageIds((Set) null, false);
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			upgradeProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Runs after the background work whatever the result; it clears the session flag,
			// starts auto-login and the service, then opens the main screen.
			clearCacheOnce();
			launchMainActivity(ActLoochaCampusNav.this);
		}

		@Override
		public void onProgress(int max, int value) {
			// Converts to a percent for the 0–100 bar with integer math: max 250 and value 50 give
			// 50 * 100 / 250 = 20. max must be non-zero.
			publishProgress(value * 100 / max);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every intent started from this activity, including the one from launchMainActivity, gets
		// intent_from_nav and the window-in/out transition, and the dynamic view flag is reset
		// after each start.
		if (intent != null) {
			intent.putExtra("intent_from_nav", true);
		}
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
		resetDynamicViewFlag();
	}

	protected void resetDynamicViewFlag() {
		// Clears loadDynamicView both in memory and in the key_load_dynamic_view preference,
		// writing only when it was set.
		if (LoochaSettings.loadDynamicView) {
			LoochaSettings.loadDynamicView = false;
			AppHelper.setBooleanPref(BaseApplication.getInstance(), "key_load_dynamic_view", false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not return to an earlier screen; it opens the main screen like the other
		// exits.
		launchMainActivity(this);
	}

	@Override
	protected boolean hasExitAnimation() {
		return false;
	}

	public void returnToHome() {

		try {
			// The prompt appears only when key_create_shortcut in loocha_preference.xml is false
			// and no shortcut exists; key_create_shortcut is then written true whether or not the
			// prompt was shown. Exceptions are logged and ignored.
			if (!AppHelper.getBooleanPrefInFile(this, "key_create_shortcut", "loocha_preference.xml", false) && !AppHelper.hasShortcut(this)) {
				dialog2 = new CustomDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.confirm_create_shortcut).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppHelper.createShortcut(getApplicationContext());
					}
				}).create();
				dialog2.show();
			}
			AppHelper.setBooleanPref(this, "key_create_shortcut", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void launchMainActivity(Activity activity) {
		// Opens ActNewMain for a logged-in user and ActAnonymousMain otherwise, then finishes the
		// caller; called with this activity, it goes through the overridden startActivity.
		Intent it = new Intent(activity, ActNewMain.class);
		if (!LoochaSettings.isLoggedIn()) {
			it.setClass(activity, ActAnonymousMain.class);
		}

		activity.startActivity(it);
		activity.finish();
	}

	// 在阈值之前保持为0，之后按二次曲线加速
	private static class ThresholdInterpolator implements Interpolator {

		private float threshold = 1.0f;

		public ThresholdInterpolator(float threshold) {
			this.threshold = threshold;
		}

		@Override
		public float getInterpolation(float input) {
			if (input < threshold)
				return 0f;
			else {
				// Rescales the rest of the range to 0–1 and squares it: with threshold 0.4, input
				// 0.7 gives (0.3 / 0.6)^2 = 0.25, and input 1.0 gives 1.
				return ((input - threshold) / (1.0f - threshold)) * ((input - threshold) / (1.0f - threshold));
			}
		}
	}
}
