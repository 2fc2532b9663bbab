/*
 * Drives the "mine" page shown by a LevelView2. On first start it shows cached credit info, then
 * starts loaders for the student's realtime info and for a visitor fetch. reset() reloads the
 * visitor and praise counts, the first two visitor avatars and the level-up credit query. Every
 * loader except the visitor-update one calls a private handler here, which destroys that loader
 * and passes the data to the view. While resumed, two content URIs are observed and trigger credit
 * or avatar refreshes. onStart limits the secret-crush query to once per minute using a stored
 * timestamp.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActPraiseList;
import com.teltano.loochadroid.campuscloud.appui.ActVisitorList;
import com.teltano.loochadroid.campuscloud.appui.dialog.MyQrCodeDialog;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.RelationDao;
import com.teltano.loochadroid.campuscloud.presenter.HeaderPresenter;
import com.teltano.loochadroid.campuscloud.view.LevelView2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGameCenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.net.PushToTalkPresence.LoochaOnlineMode;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.provider.processor.VisitorProcessor;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.HashMap;

public class MinePlusPresenter extends MinePresenterBase<LevelView2> implements HeaderPresenter<LevelView2> {
	private static final String TAG = MinePlusPresenter.class.getSimpleName();
	/**
	 * Kept as text across calls; applyVisitorInfo replaces it only when new data has the key, and
	 * falls back to the cached preference when the result is blank.
	 */
	private String visitorCount = "";// 最近访客数目
	private String praisedCount = "";// 被赞数目
	/**
	 * Preference key for the millisecond time of the last secret-crush query, which onStart reads
	 * and rewrites to throttle that query.
	 */
	private static final String SECRET_CRUSH_TIMESTAMP = "secret_crush_timestamp";

	/**
	 * Opens the realtime and visitor-update loaders with initLoader, while reset uses
	 * restartLoader for its loaders.
	 */
	@Override
	public void onFirstStart() {
		super.onFirstStart();

		if (LoochaSettings.getCurrentUser() != null && !LoochaSettings.getCurrentUser().isTelecomUser()) {// 非电信用户显示Loading框
			getView().showLoading();
		}
		// Shows the cached credit info before any loader returns, so the page is filled at once.
		if (CampusPreferences.getCachedInfo() != null) {
			getView().showCreditInfo(CampusPreferences.getCachedInfo());
		}

		// States 1 and 2 are the ones onResult reports with the verifying and verified toasts;
		// here they switch the view to its second empty state.
		int verifyState = LoochaSettings.getCampusVerifyState();
		if (verifyState == 1 || verifyState == 2) {
			getView().showEmpty2();
		}
		// Runs after the verify-state check, so for a logged-in user on this carrier hideEmpty
		// overrides showEmpty2.
		if (LoochaSettings.isLoggedIn() && LoochaSettings.getCurrentUser().isWuXiTelecomCarrier()) {
			getView().hideEmpty();
		}
		// 获取学生即时信息
		initLoader(R.id.id_query, null, new RealtimeInfoLoader(getContext(), this));
		// 更新访客记录
		initLoader(R.id.update_visitors_avatar, null, new VisitorUpdateLoader(getContext(), this));
	}

	/**
	 * Uses restartLoader, so each call drops any earlier load under the same id and fetches fresh
	 * counts and avatars. The level-up query starts only if no earlier credit task is still
	 * running.
	 */
	@Override
	public void reset() {
		// 获取个人新的主页信息 (只获取最近访客/被赞人数)
		restartLoader(R.id.home_page_visitors_praisers, null, new VisitorCountLoader(getContext(), this));
		// 查询访客头像
		restartLoader(R.id.query_visitors_avatar, null, new VisitorAvatarLoader(getContext(), this));
		// 开启等级升级任务
		startLevelUpQuery();
	}

	/**
	 * The base class first fills the level-up dialog from the same record. Only then is the view's
	 * level-up display set. A null record leaves both unchanged.
	 */
	@Override
	public void onCreditLoaded(CreditManage creditManage) {
		super.onCreditLoaded(creditManage);
		if (creditManage != null) {
			getView().setLevelUp(creditManage);
		}

	}

	/**
	 * Reads the counts last saved in the visitor_info preference file; any missing key defaults to
	 * "0".
	 */
	private HashMap<String, String> loadCachedVisitorInfo() {
		HashMap<String, String> visitorInfo = new HashMap<String, String>();

		SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("visitor_info", Context.MODE_PRIVATE);
		visitorInfo.put("name_visitor_count", sharedPreferences.getString("name_visitor_count", "0"));
		visitorInfo.put("name_praised_count", sharedPreferences.getString("name_praised_count", "0"));
		visitorInfo.put("name_crush_count", sharedPreferences.getString("name_crush_count", "0"));
		return visitorInfo;
	}

	/**
	 * A count is taken from the map only when its key is present; otherwise the previous value
	 * stays. If StringUtils.allBlank then reports it blank, the cached value is used. Example: the
	 * initial "" with a map lacking the key and no cache becomes "0". A null map leaves the view
	 * untouched.
	 */
	private void applyVisitorInfo(HashMap<String, String> data) {
		if (data != null) {
			if (data.containsKey("name_visitor_count")) {
				visitorCount = data.get("name_visitor_count");
			}
			if (StringUtils.allBlank(visitorCount)) {
				visitorCount = loadCachedVisitorInfo().get("name_visitor_count");
			}

			if (data.containsKey("name_praised_count")) {
				praisedCount = data.get("name_praised_count");
			}
			if (StringUtils.allBlank(praisedCount)) {
				praisedCount = loadCachedVisitorInfo().get("name_praised_count");
			}
			getView().showText(visitorCount, praisedCount);
		}
	}

	/**
	 * Observers are registered on each resume and dropped in onPause, so content changes are acted
	 * on only while the page is in front. The saved counts are shown until VisitorCountLoader
	 * delivers new ones.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerObserver(CampusUris.PROFILE_STUDENT_QUERY);
		registerObserver(CampusUris.VISITOR_QUERY);
		// 每次回到此界面时更新显示信息
		getView().showCreditInfo(CampusPreferences.getCachedInfo());

		// 显示缓存访客信息
		applyVisitorInfo(loadCachedVisitorInfo());
	}

	/**
	 * A profile change only re-reads the cached credit info. A visitor change restarts the avatar
	 * loader so the two shown avatars are queried again.
	 */
	@Override
	protected void onUriChange(Uri uri) {
		super.onUriChange(uri);
		AppLogger.info("MinePlusPresenter", "onContentChange");
		// Uris are compared by identity, so only the same constant objects registered in onResume
		// will match.
		if (uri == CampusUris.PROFILE_STUDENT_QUERY) {
			getView().showCreditInfo(CampusPreferences.getCachedInfo());
		} else if (uri == CampusUris.VISITOR_QUERY) {
			restartLoader(R.id.query_visitors_avatar, null, new VisitorAvatarLoader(getContext(), this));
		}
	}

	@Override
	public void onPause() {
		unregisterObservers();
		super.onPause();
	}

	/**
	 * Each branch either acts and returns (toast, dialog, base call) or leaves an intent for the
	 * single start at the end. The account-safety and collections ids match but set no intent, so
	 * they do nothing and never reach the base class. id_unrequited_love is handled here, so the
	 * base class branch for it is not reached from this presenter.
	 */
	@Override
	public void onResult(int viewId) {
		Intent intent = null;
		if (viewId == R.id.id_avatar) {
			showOnlineModeDialog();
			return;
		} else if (viewId == R.id.id_real_name_authentication) {// 实名认证
			// States 1 and 2 only toast and return. Any other state opens the real-name activity
			// with back=true.
			int verifyState = LoochaSettings.getCampusVerifyState();
			if (verifyState == 1) {
				ToastHelper.showToast(getContext(), R.string.real_name_in_verifying, Toast.LENGTH_SHORT, 1);
				return;
			} else if (verifyState == 2) {
				ToastHelper.showToast(getContext(), R.string.real_name_in_verifyed, Toast.LENGTH_SHORT, 1);
				return;
			} else {
				intent = new Intent(getContext(), ActCampusRealName.class);
				intent.putExtra("back", true);
			}

		} else if (viewId == R.id.id_mine_game_center) {// 我的游戏
			intent = new Intent(getContext(), ActCampusGameCenter.class);
		} else if (viewId == R.id.id_unrequited_love) {// 未示爱
			intent = new Intent(getContext(), ActCampusSecretCrush.class);
			intent.putExtra("back", true);
		} else if (viewId == R.id.id_account_safe) {// 账号安全
		} else if (viewId == R.id.id_my_recent_visitors || viewId == R.id.visitor_00
				|| viewId == R.id.visitor_01) {// 最近访客
			// The recent-visitors row and both avatar slots open the same list.
			intent = new Intent(getContext(), ActVisitorList.class);
		} else if (viewId == R.id.id_who_praise_me) {// 谁赞过我
			intent = new Intent(getContext(), ActPraiseList.class);
		} else if (viewId == R.id.id_my_collections) {// 我的收藏
		} else if (viewId == R.id.id_my_qr_code_image) {
			new MyQrCodeDialog(getContext(), R.style.MyQrCodeNewDialog).show();
			return;
		} else if(viewId == R.id.id_friends_news){
			intent = new Intent(getContext(), ActFriendsNews.class);
		}  else {
			// Profile, space, entertainment, settings and level-up clicks are handled by
			// MinePresenterBase.
			super.onResult(viewId);
			return;
		}
		// Null only for the two branches that set no intent.
		if (intent != null) {
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * Item 0 is preselected when LoochaSettings.onlineMode equals ONLINE's string, and item 1
	 * otherwise, so any other stored mode shows as invisible. While offline, a choice only shows a
	 * toast. With a network, the mode is sent to the presence service and stored both in memory
	 * and in the loochaonlinemode preference. Going online also calls CampusHelper.autoLogin.
	 */
	private void showOnlineModeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setTitleRes(R.string.str_campus_self_presence_title);
		builder.setSingleChoiceItems(
				new String[] { getContext().getString(R.string.str_campus_self_presence_online),
						getContext().getString(R.string.str_campus_self_presence_invisible) },
				LoochaSettings.onlineMode.equals(LoochaOnlineMode.ONLINE.toString()) ? 0 : 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (NetworkUtils.isNetworkAvailable(getContext())) {
								PushToTalkPresence.getInstance().updateSelfOnlineMode(LoochaOnlineMode.ONLINE);
								LoochaSettings.onlineMode = LoochaOnlineMode.ONLINE.toString();
								AppHelper.setStringPref(getContext(), "loochaonlinemode", LoochaOnlineMode.ONLINE.toString());
								CampusHelper.autoLogin();
							} else
								ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
							break;
						case 1:
							if (NetworkUtils.isNetworkAvailable(getContext())) {
								PushToTalkPresence.getInstance().updateSelfOnlineMode(LoochaOnlineMode.INVISIBLE);
								LoochaSettings.onlineMode = LoochaOnlineMode.INVISIBLE.toString();
								AppHelper.setStringPref(getContext(), "loochaonlinemode", LoochaOnlineMode.INVISIBLE.toString());
							} else
								ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
							break;
						default:
							break;
						}
						// Runs after every choice, including the offline toast path, so the
						// loading indicator is hidden and the dialog closed either way.
						getView().hideLoading6();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A null result or entity leaves the realtime view as it was.
	 */
	private void onRealtimeInfoFinished(Loader<HttpResult<StudentRealtimeInfo>> loader, HttpResult<StudentRealtimeInfo> result) {
		destroyLoader(loader.getId());
		if (result != null && result.getEntity() != null) {
			getView().showRealtime(result.getEntity());
		}
	}

	private void onHomePageInfoFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> result) {
		AppLogger.debug(TAG, "onHomePageInfoGetFinished");
		destroyLoader(loader.getId());
		applyVisitorInfo(result);
	}

	/**
	 * Receives up to two visitors keyed 0 and 1. With two, both slots are filled; with one, the
	 * second slot gets null; with none, the view is not touched.
	 */
	private void onVisitorsFinished(Loader<SparseArray<FriendCache>> loader, SparseArray<FriendCache> result) {
		destroyLoader(loader.getId());
		if (result.size() > 1) {
			getView().showLevelChange(result.get(0), result.get(1));
		} else if (result.size() > 0) {
			getView().showLevelChange(result.get(0), null);
		}
	}

	/**
	 * Starts from "0" and uses the entity only when the status code is "0" and the entity is
	 * non-null, so a failed query shows zero.
	 */
	public void onUnrequireFinished(Loader<HttpResult<String>> loader, HttpResult<String> result) {
		String entity = "0";
		if (TextUtils.equals(result.getStatusCode(), "0") && result.getEntity() != null) {
			entity = result.getEntity();
		}
		getView().setUnrequire(entity);
		destroyLoader(loader.getId());
	}

	/**
	 * A stored timestamp of 0 means no query has been made yet. Otherwise the query repeats only
	 * once at least 60 000 ms have passed. Example: with the last query at t, onStart at t+30 s
	 * does nothing, while at t+60 s it queries again. The timestamp is written before the loader
	 * starts, so even a failed query waits a full minute.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (getSecretCrushTimestamp() == 0) {
			setSecretCrushTimestamp(System.currentTimeMillis());
			initLoader(R.id.query, null, new SecretCrushQueryLoader(getContext(), this));
		} else {
			if (System.currentTimeMillis() - getSecretCrushTimestamp() >= 60 * 1000) {
				setSecretCrushTimestamp(System.currentTimeMillis());
				initLoader(R.id.query, null, new SecretCrushQueryLoader(getContext(), this));
			}
		}

	}

	public void setSecretCrushTimestamp(long timestamp) {
		AppHelper.setLongPref(getContext().getApplicationContext(), SECRET_CRUSH_TIMESTAMP, timestamp);
	}

	/**
	 * Returns 0 when nothing is stored, which onStart treats as never queried.
	 */
	public long getSecretCrushTimestamp() {
		return AppHelper.getLongPrefInFile(BaseApplication.getInstance(), SECRET_CRUSH_TIMESTAMP, "loocha_preference.xml", 0L);
	}

	/**
	 * Fetches the relation token through the RelationDao processor and sends the result to
	 * onUnrequireFinished, which shows it with setUnrequire.
	 */
	public static class SecretCrushQueryLoader extends NetworkDataLoader {

		public SecretCrushQueryLoader(Context context, MinePlusPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return querySecretCrush();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			HttpResult<String> result = (HttpResult<String>) data;
			handleResult(loader, result);
		}

		public String querySecretCrush() throws ConnectException, ResponseCodeException, ServerResponseException {
			return ChatProcessorRegistry.getProcessor(RelationDao.class).getRelationToken();
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			// The callback is skipped when getPresenter returns null, so a finished load has no
			// effect once the presenter is gone.
			if (getPresenter() != null) {
				((MinePlusPresenter) getPresenter()).onUnrequireFinished(loader, result);
			}
		}
	}

	static class RealtimeInfoLoader extends NetworkDataLoader {

		public RealtimeInfoLoader(Context context, MinePlusPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return loadRealtimeInfo();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			HttpResult<StudentRealtimeInfo> result = (HttpResult<StudentRealtimeInfo>) data;
			handleResult(loader, result);
		}

		/**
		 * The done_first_query_user_realtimeinfo flag makes this a one-time fetch. After a
		 * non-null result sets it, later loads return null without calling StudentProcessor, and
		 * onRealtimeInfoFinished ignores that null. A null result leaves the flag unset, so the
		 * next load tries again.
		 */
		public StudentRealtimeInfo loadRealtimeInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
			StudentRealtimeInfo result = null;
			boolean isFirstQuery = AppHelper.getBooleanPref(BaseApplication.getInstance(), "done_first_query_user_realtimeinfo");
			if (!isFirstQuery) {
				result = StudentProcessor.getInstance().getRealtimeInfo(LoochaSettings.getLoginUserId());
				if (result != null) {
					AppHelper.setBooleanPref(BaseApplication.getInstance(), "done_first_query_user_realtimeinfo", true);
				}
			}
			return result;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				((MinePlusPresenter) getPresenter()).onRealtimeInfoFinished(loader, result);
			}
		}
	}

	/**
	 * 最近访客/被赞人数加载 onHomePageInfoFinished
	 */
	static class VisitorCountLoader extends AsyncPresenterLoader {
		public VisitorCountLoader(Context context, MinePlusPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return loadVisitorCounts();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			HashMap<String, String> result = (HashMap<String, String>) data;
			onVisitorCountsLoaded(loader, result);
		}

		/**
		 * applyVisitorInfo reads the name_visitor_count and name_praised_count keys from the
		 * returned map; a missing key keeps the shown value.
		 */
		public HashMap<String, String> loadVisitorCounts() {
			return WaterfallProcessor.getInstance().loadWaterfall();
		}

		public void onVisitorCountsLoaded(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
			if (getPresenter() != null) {
				((MinePlusPresenter) getPresenter()).onHomePageInfoFinished(loader, data);
			}
		}
	}

	/**
	 * Feeds onVisitorsFinished with the two visitors for the avatar slots.
	 */
	static class VisitorAvatarLoader extends AsyncPresenterLoader {
		public VisitorAvatarLoader(Context context, MinePlusPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return loadVisitorAvatars();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			SparseArray<FriendCache> result = (SparseArray<FriendCache>) data;
			onVisitorAvatarsLoaded(loader, result);
		}

		/**
		 * Reads rows tagged "visitor" for the logged-in user and keeps only the first two in
		 * cursor order, keyed 0 and 1; the loop breaks once i reaches 2. Any exception is printed
		 * and the visitors collected so far are returned. The cursor is closed in finally either
		 * way.
		 */
		public SparseArray<FriendCache> loadVisitorAvatars() {
			SparseArray<FriendCache> visitors = new SparseArray<FriendCache>();
			Cursor cursor = VisitorProcessor.getInstance().queryVisitorsByTag(getContext(), "visitor",
					LoochaSettings.getLoginUserId());
			try {
				// A null or empty cursor yields an empty array.
				if (cursor != null && cursor.moveToFirst()) {
					int i = 0;
					do {
						visitors.put(
								i,
								new FriendCache(cursor.getString(cursor.getColumnIndex("_user_id")), cursor.getString(cursor.getColumnIndex("_name")),
										cursor.getString(cursor.getColumnIndex("_avatar"))));
						i++;
						if (i == 2) {
							break;
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return visitors;
		}

		public void onVisitorAvatarsLoaded(Loader<SparseArray<FriendCache>> loader, SparseArray<FriendCache> data) {
			if (getPresenter() != null) {
				((MinePlusPresenter) getPresenter()).onVisitorsFinished(loader, data);
			}
		}
	}

	/**
	 * 访客记录更新
	 */
	static class VisitorUpdateLoader extends AsyncPresenterLoader {

		public VisitorUpdateLoader(Context context, MinePlusPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return markVisitorsRead();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			Void result = (Void) data;
			onVisitorsMarked(loader, result);
		}

		/**
		 * Calls fetchVisitors for the "visitor" tag with an empty string and 0, then returns null.
		 * The finish callback does nothing with it.
		 */
		public Void markVisitorsRead() {
			VisitorProcessor.getInstance().fetchVisitors(getContext(), "visitor", "", 0);
			return null;
		}

		public void onVisitorsMarked(Loader<Void> loader, Void data) {
		}
	}
}
