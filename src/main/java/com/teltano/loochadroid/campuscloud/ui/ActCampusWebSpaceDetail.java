/*
 * Shows one space message as a web page with a bottom bar for praising, commenting and sharing,
 * and keeps the bar's counts in step with a shared CacheContent. The message and page address come
 * from the launching intent. A background check closes the page once the message is reported
 * deleted, and a content observer reloads realtime counts whenever the realtime data changes.
 * Praise, realtime refresh and local reload each run as a separate async task whose results write
 * into spaceCache and then redraw the bar labels. Finger movement over the web view hides the bar
 * while it moves up and shows it again 800 ms after it moves down or lifts.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.ui.view.CampusWebView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;

public class ActCampusWebSpaceDetail extends WebContentActivity implements ShareCallback {

	/**
	 * Page address from the intent_url extra; getUrl passes it through HttpManager.toFullUrl
	 * before it is loaded.
	 */
	private String url = null;
	/**
	 * Bottom bar, inflated lazily by getMenuView; it and the praise, comment and share views below
	 * stay null until that first call, which is why the label update methods check for null.
	 */
	private View menuView;
	private View praiseView;
	private TextView praiseText;
	private View commentView;
	private TextView commentText;
	private View shareView;
	private TextView shareText;
	private ShareDialog shareDialog;
	private ScreeningDialog screeningDialog;

	private PraiseTask praiseTask;
	private RealtimeInfoTask realtimeTask;
	private LoadSpaceTask loadTask;

	/**
	 * Counts and flags for the shown message; praise, realtime, load and share results all write
	 * into it, and LoadSpaceTask may replace it with a freshly read copy.
	 */
	private CacheContent spaceCache;
	/**
	 * Main-thread handler used to post the delayed show and the immediate hide of the bar.
	 */
	private Handler handler = new Handler();

	/**
	 * Its Handler is built when the activity is constructed, so onChange is delivered on that
	 * thread; each change restarts the realtime task.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshRealtimeInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A blank URL ends the activity right away after only the base setup; otherwise the full
		// page is built and observing starts.
		if (getIntent() != null) {
			if (getIntent().hasExtra("intent_url")) {
				this.url = getIntent().getStringExtra("intent_url");
			}
			this.spaceCache = (CacheContent) getIntent().getSerializableExtra("cacheContent");
		}
		if (StringUtils.isBlank(url)) {
			super.onCreateBase(savedInstanceState);
			finish();
		} else {
			super.onCreate(savedInstanceState);
			// Watches the realtime URI and its descendants (second argument true) until onDestroy
			// unregisters it.
			getContentResolver().registerContentObserver(ContentUris2.spaceRealtimeUri, true, this.observer);
			// The four strings arrive in DeletedCheckTask as params 0 to 3 in this order.
			new DeletedCheckTask().execute(2, spaceCache.spaceId, spaceCache.ownerId, spaceCache.spaceType, spaceCache.messageType);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void configureWebView(WebView webView) {
		super.configureWebView(webView);
		// Zoom controls are turned off on top of the base settings.
		webView.getSettings().setBuiltInZoomControls(false);
	}

	@Override
	protected void addPageView(View view) {
		// The page view is added through addPageEnd first and the bar after it.
		super.addPageEnd(view);
		addPageEnd(getMenuView());
		// The bar was inflated without a parent, so it only has layout params once addPageEnd has
		// attached it, and the cast needs them to be RelativeLayout params; they pin the bar to
		// the bottom at full width.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// Starts invisible; the showMenu call below makes it visible after 800 ms.
		getMenuView().setVisibility(View.INVISIBLE);
		((CampusWebView) webView).setOnTouchListener(touchListener);
		showMenu();
	}

	@Override
	public int getLayoutId2() {
		return R.layout.layout_campus_web_space_control;
	}

	@Override
	protected View applyExitAnimation() {
		// Used here to set the title and show the menu button; no view is returned.
		getPageControl().setTitleText(R.string.str_space_message_detail);
		getPageControl().showMenuButton();
		return null;
	}

	@Override
	public void onMenuItemSelected2(int itemId) {
		// Only the screening item is handled; other ids are ignored.
		if (itemId == R.id.id_tao_space) {
			showScreening();
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop observing, dismiss the share dialog, run the base teardown, then
		// cancel each still-live task with interruption and drop its reference.
		if (observer != null) {
			getContentResolver().unregisterContentObserver(this.observer);
		}
		if (this.shareDialog != null) {
			this.shareDialog.dismiss();
		}
		super.onDestroy();
		if (this.praiseTask != null && !this.praiseTask.isCancelled()) {
			this.praiseTask.cancel(true);
			this.praiseTask = null;
		}
		if (this.realtimeTask != null && !this.realtimeTask.isCancelled()) {
			this.realtimeTask.cancel(true);
			this.realtimeTask = null;
		}
		if (this.loadTask != null && !this.loadTask.isCancelled()) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}

	@Override
	public String getUrl() {
		return HttpManager.toFullUrl(url);
	}

	/**
	 * Inflates the bar once and caches it with its child views; the activity itself handles clicks
	 * on all three buttons.
	 */
	private View getMenuView() {
		if (this.menuView == null) {
			this.menuView = LayoutInflater.from(this).inflate(R.layout.layout_space_menu, null);
			this.praiseView = menuView.findViewById(R.id.id_praise);
			this.praiseText = (TextView) menuView.findViewById(R.id.id_praise_txt);
			this.commentView = menuView.findViewById(R.id.id_comment);
			this.commentText = (TextView) menuView.findViewById(R.id.id_comment_txt);
			this.shareView = menuView.findViewById(R.id.id_share);
			this.shareText = (TextView) menuView.findViewById(R.id.id_share_txt);

			this.praiseView.setOnClickListener(this);
			this.commentView.setOnClickListener(this);
			this.shareView.setOnClickListener(this);
		}
		return this.menuView;
	}

	@Override
	public void onClick(View clickView) {
		if (clickView.getId() == R.id.id_praise) {
			// Nothing is sent without a cache or for an already praised message; a still-live
			// earlier task is cancelled without interruption before a new one starts.
			if (this.spaceCache != null && !this.spaceCache.praised) {
				if (this.praiseTask != null && !this.praiseTask.isCancelled()) {
					this.praiseTask.cancel(false);
				}
				this.praiseTask = new PraiseTask();
				this.praiseTask.execute(2, this.spaceCache.spaceId);
			}
		} else if (clickView.getId() == R.id.id_comment) {
			// Opens the comment composer for this message; the keyboard is shown at once only when
			// the comment count is exactly "0".
			Intent intent = new Intent();
			intent.setClass(this, ActCampusPhotoCommentSend.class);
			intent.putExtra("space_publisher_id", this.spaceCache.ownerId);
			intent.putExtra("space_owner_id", this.spaceCache.ownerId);
			intent.putExtra("message_type", this.spaceCache.messageType);
			intent.putExtra("space_type", this.spaceCache.spaceType);
			intent.putExtra("space_id", this.spaceCache.spaceId);
			intent.putExtra("enterprise_id", "1");
			intent.putExtra("show_input_keyboard", "0".equals(spaceCache.commentCount));
			CampusActivityManager.startIfAllowed(this, intent);
		} else if (clickView.getId() == R.id.id_share) {
			// without content the full space message is loaded first, then shared
			if (StringUtils.isBlank(spaceCache.content)) {
				loadSpaceInfo();
			} else {
				share();
			}
		}
	}

	/**
	 * Snapshots the web view through its drawing cache and saves the bitmap under a timestamped
	 * file name, so each capture writes a new file; the cache is switched off and freed
	 * afterwards.
	 */
	private String captureWebView() {
		webView.setDrawingCacheEnabled(true);
		Bitmap webViewBitmap = webView.getDrawingCache();
		String fileName = "space_web_" + System.currentTimeMillis() + ".png";
		String filePath = BitmapUtils.saveBitmapToCacheWithQuality(fileName, webViewBitmap, 0, true);
		webView.setDrawingCacheEnabled(false);
		webView.destroyDrawingCache();
		return filePath;
	}

	private void share() {
		// Does nothing without a cached message; getShareDialog refreshes the snapshot and share
		// source before the dialog opens.
		if (this.spaceCache != null) {
			getShareDialog().setShareTag("space_message_share");
			getShareDialog().show();
		}
	}

	/**
	 * Posted with an 800 ms delay by showMenu; it changes nothing when the bar is already visible.
	 */
	private Runnable showMenuRunnable = new Runnable() {
		@Override
		public void run() {
			if (getMenuView().getVisibility() != View.VISIBLE) {
				getMenuView().setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Posted at once by hideMenu; it sets the bar to GONE rather than INVISIBLE.
	 */
	private Runnable hideMenuRunnable = new Runnable() {
		@Override
		public void run() {
			if (getMenuView().getVisibility() == View.VISIBLE) {
				getMenuView().setVisibility(View.GONE);
			}
		}
	};

	// scrolling up hides the menu, scrolling down or lifting the finger shows it again
	private CampusWebView.TouchInterceptor touchListener = new CampusWebView.TouchInterceptor() {

		// Y of the last handled event; set on finger down and after each move that changed Y.
		private float lastY = 0f;

		@Override
		public boolean intercept(MotionEvent ev) {
			// Example: down at y 500, a move to 480 gives dy -20 and hides the bar; a later move
			// to 490 gives dy 10 and schedules a show. A move with dy 0 changes nothing and leaves
			// lastY as it was.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastY = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float curY = ev.getY();
				float dy = curY - lastY;
				if (Math.abs(dy) > 0) {
					if (dy >= 0) {
						showMenu();
					} else {
						hideMenu();
					}
					lastY = curY;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				showMenu();
			}
			return true;
		}
	};

	/**
	 * Removing the pending runnable before posting restarts the 800 ms delay, so the bar appears
	 * 800 ms after the last downward move or finger lift.
	 */
	private void showMenu() {
		handler.removeCallbacks(showMenuRunnable);
		handler.postDelayed(showMenuRunnable, 800);
	}

	private void hideMenu() {
		handler.removeCallbacks(hideMenuRunnable);
		handler.post(hideMenuRunnable);
	}

	/**
	 * Sends a praise for the message id in params[0] and turns the reply into the cached praise
	 * state.
	 */
	private class PraiseTask extends BaseAsyncTask<String, Integer, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While the request runs the label shows a requesting text and the button is not
			// clickable; clearCacheOnce in onPostExecute restores both.
			praiseText.setText(R.string.requesting);
			praiseView.setClickable(false);
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;
			try {
				// Success yields a UserCreditCount; a ServerResponseException whose status message
				// is "64" yields that string instead, and every other failure yields null.
				result = SpaceMessageProcessor3.getInstance().loadCreditCount(BaseApplication.getInstance(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					result = ((ServerResponseException) e).getStatusMessage();
					// error code 64: already praised
					if (String.valueOf(64).equals(result)) {
						return result;
					}
				}
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				Context localCtx = BaseApplication.getInstance();
				if (result != null && result instanceof UserCreditCount) {
					UserCreditCount uc = (UserCreditCount) result;
					if (!StringUtils.isBlank(uc.count)) {
						int increasedCount = spaceCache.praiseCount + 1;
						// The server's count replaces the local one, e.g. a reply count of "7"
						// sets praiseCount to 7; the count and praised "true" are then saved off
						// the UI thread.
						int count = ValueParser.parseInt(uc.count);
						spaceCache.praiseCount = count;
						spaceCache.praised = true;
						DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SaveCreditCountTask(spaceCache.spaceId, String.valueOf(count), "true"));
					}
				} else if (String.valueOf(64).equals(result)) {
					ToastHelper.showToast(localCtx, getResources().getString(R.string.haspraised), Toast.LENGTH_SHORT, 1);
				} else {
					ToastHelper.showToast(localCtx, localCtx.getResources().getString(R.string.requestfailed), Toast.LENGTH_SHORT, 1);
				}
				// Redraws the praise label for every outcome, which also makes the button
				// clickable again unless the message is now praised.
				clearCacheOnce();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static and holding the activity only through a WeakReference, so a pending request does not
	 * keep a finished activity reachable; a blank id or any exception gives null, and null results
	 * are dropped.
	 */
	private static class RealtimeInfoTask extends BaseAsyncTask<String, Integer, SpaceRealtimeInfo> {

		private WeakReference<ActCampusWebSpaceDetail> detailRef;

		public RealtimeInfoTask(ActCampusWebSpaceDetail detail) {
			this.detailRef = new WeakReference<ActCampusWebSpaceDetail>(detail);
		}

		@Override
		protected SpaceRealtimeInfo doInBackground(String... params) {
			SpaceRealtimeInfo realtimeInfo = null;
			try {
				if (params.length > 0 && !StringUtils.isBlank(params[0])) {
					realtimeInfo = SpaceMessageProcessor3.getInstance().getRealtimeInfo(params[0]);
				}
			} catch (Exception e) {
			}
			return realtimeInfo;
		}

		@Override
		protected void onPostExecute(SpaceRealtimeInfo info) {
			try {
				if (info != null && detailRef != null) {
					if (detailRef.get() != null) {
						detailRef.get().applyRealtimeInfo(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Skipped entirely while a praise request is running, so a realtime reply cannot overwrite the
	 * praise state that request is about to set; each flag counts as true for any value other than
	 * "0".
	 */
	public void applyRealtimeInfo(SpaceRealtimeInfo info) {
		if (praiseTask == null || praiseTask.getStatus() != BaseAsyncTask.Status.RUNNING) {
			if (spaceCache != null) {
				spaceCache.praised = !"0".equals(info.getCommendation_flag());
				spaceCache.praiseCount = ValueParser.parseInt(info.getCommendation_count());
				spaceCache.commentCount = info.getComment_count();
				spaceCache.shared = !"0".equals(info.getShare_flag());
				spaceCache.shareCount = ValueParser.parseInt(info.getShare_count());
			}
			clearCacheOnce();
			updateCommentText();
			updateShareText();
		}
	}

	/**
	 * Builds the praise label from spaceCache: a praised message shows the already-praised text
	 * with a disabled button, and a positive count is appended, e.g. praised with count 5 gives
	 * that text followed by " 5", while a count of 0 shows the text alone.
	 */
	protected void clearCacheOnce() {
		if (this.praiseView != null) {
			this.praiseView.setClickable(true);
			String praisedText = getString(R.string.praised);
			if (spaceCache != null) {
				if (spaceCache.praised) {
					this.praiseView.setClickable(false);
					praisedText = getString(R.string.haspraised);
				}
				if (spaceCache.praiseCount > 0) {
					praisedText += " " + spaceCache.praiseCount;
				}
			}
			this.praiseText.setText(praisedText);
		}
	}

	/**
	 * commentCount is a string; it is parsed only to test for a positive value and then appended
	 * as is, so "3" adds " 3" while "0" adds nothing.
	 */
	protected void updateCommentText() {
		if (this.commentView != null) {
			this.commentView.setClickable(true);
			String commentTxt = getString(R.string.comment);
			if (spaceCache != null && ValueParser.parseInt(spaceCache.commentCount) > 0) {
				commentTxt += " " + spaceCache.commentCount;
			}
			this.commentText.setText(commentTxt);
		}
	}

	/**
	 * Same pattern as the praise label: the already-shared text replaces the share text when
	 * shared, and a positive shareCount is appended.
	 */
	protected void updateShareText() {
		if (this.shareView != null) {
			String shareTxt = getString(R.string.share);
			if (spaceCache != null) {
				if (spaceCache.shared) {
					shareTxt = getString(R.string.hasshared);
				}
				if (spaceCache.shareCount > 0) {
					shareTxt += " " + spaceCache.shareCount;
				}
			}
			this.shareText.setText(shareTxt);
		}
	}

	/**
	 * Creates the dialog once but refreshes it on every call: a new web view snapshot goes into
	 * spaceCache.imagePath, and the cache and this activity as callback are handed over again.
	 */
	private ShareDialog getShareDialog() {
		if (this.shareDialog == null) {
			this.shareDialog = new ShareDialog(this);
		}
		this.spaceCache.imagePath = captureWebView();
		this.shareDialog.setShareSource(spaceCache);
		this.shareDialog.setProcessor(this);
		return this.shareDialog;
	}

	/**
	 * Cancels any live realtime task with interruption and starts a new one for the current
	 * spaceId, so only the latest request is kept.
	 */
	private void refreshRealtimeInfo() {
		if (this.realtimeTask != null && !this.realtimeTask.isCancelled()) {
			this.realtimeTask.cancel(true);
			this.realtimeTask = null;
		}
		this.realtimeTask = new RealtimeInfoTask(this);
		this.realtimeTask.execute(1, spaceCache.spaceId);
	}

	private void loadSpaceInfo() {
		// A new reload starts only when none exists or the last one finished, so repeated share
		// taps do not stack loads.
		if (this.loadTask == null || this.loadTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			this.loadTask = new LoadSpaceTask();
			this.loadTask.execute(1, spaceCache.spaceId, spaceCache.ownerId);
		}
	}

	/**
	 * Reads the message for spaceId and ownerId from the local store in the background and, on
	 * success, opens sharing; a missing id, a null cursor or a null parse result gives false and
	 * nothing is shown.
	 */
	private class LoadSpaceTask extends BaseAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			CacheContent spaceCache = null;
			if (params == null || params.length < 2) {
				return false;
			}
			String spaceId = params[0];
			String owerId = params[1];
			if (!StringUtils.isBlank(spaceId) && !StringUtils.isBlank(owerId)) {
				Cursor c = SpaceMessageProcessor3.getInstance().queryMessagesOrFriends(BaseApplication.getInstance(), spaceId, owerId);
				if (c != null) {
					spaceCache = SpaceMessageProcessor3.parseSpaceMessage(c);
					c.close();
					if (spaceCache != null) {
						// The outer field is assigned from the worker thread; share only runs
						// afterwards, in onPostExecute.
						ActCampusWebSpaceDetail.this.spaceCache = spaceCache;
						return true;
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ActCampusWebSpaceDetail.this.share();
			}
		}
	}

	@Override
	public void onComplete(String type, Object data) {
		this.spaceCache.shared = true;
		this.spaceCache.shareCount = this.spaceCache.shareCount + 1;
		DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SpaceInsertTask(this.spaceCache.spaceId, String.valueOf(this.spaceCache.shareCount), "true"));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateShareText();
			}
		});
	}

	@Override
	public void onFailed(String type, int errorCode) {
	}

	/**
	 * Asks the local processor for the comment count of the message; -1 is returned when fewer
	 * than four params arrive or any of them is blank.
	 */
	private class DeletedCheckTask extends BaseAsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = -1;
			if (params == null || params.length < 4) {
				return result;
			}
			String spaceId = params[0];
			String owerId = params[1];
			String spaceType = params[2];
			String messageType = params[3];
			if (!StringUtils.isBlank(spaceId) && !StringUtils.isBlank(owerId) && !StringUtils.isBlank(spaceType) && !StringUtils.isBlank(messageType)) {
				result = SpaceMessageProcessor3.getInstance().getCommentCount(BaseApplication.getInstance(), spaceId, owerId, spaceType, messageType, "0");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// -2 means the space message has been deleted
			if (result != null && result == -2) {
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.space_message_deleted, Toast.LENGTH_SHORT, 1);
				// The page closes after the toast; every other result is ignored.
				finish();
			}

		}
	}

	private void showScreening() {
		// Created once and reused on later menu taps.
		if (screeningDialog == null) {
			screeningDialog = new ScreeningDialog(this);
		}
		screeningDialog.show();
	}

}
