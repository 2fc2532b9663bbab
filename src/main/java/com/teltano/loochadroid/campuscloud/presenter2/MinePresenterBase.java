/*
 * Base presenter for the mine page, extended by MinePlusPresenter. It routes common clicks to
 * activities and runs a CreditLoadTask for credit info. A tap on the level-up item starts a
 * LevelUpLoader. The task reports through onCreditLoaded, which fills the view's level-up dialog.
 * The loader calls onLevelUpInfoFinished, which updates the level, starts a new credit query and
 * re-enables clicks. Two static flags, set by the loader from server status messages, are shared
 * by all instances and are never cleared here.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActEntertainmentCenter;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.presenter.HeaderPresenter;
import com.teltano.loochadroid.campuscloud.view.LevelView2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.tasks.CreditLoadTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class MinePresenterBase<V extends LevelView2> extends LoaderPresenter<V> implements HeaderPresenter<V>, CreditLoadTask.CreditCallback {
	/* 默认升级为允许 */
	private static boolean levelUpAllowed = true;
	/**
	 * Set only by LevelUpLoader on status message "253"; like levelUpAllowed, it stays set for
	 * later presenter instances too.
	 */
	private static boolean highestLevelReached = false;
	
	/**
	 * Kept so startLevelUpQuery can tell whether a task is still running.
	 */
	private CreditLoadTask levelUpTask;
	/**
	 * Filled from the level-up response or from setTitle. The value "-1" stops level-up taps from
	 * starting LevelUpLoader, while the initial null does not.
	 */
	private String nextLevelCredit;

	@Override
	public void reset() {
	}

	/**
	 * The profile intent is built on the application context. The space branch needs a current
	 * user and otherwise starts nothing. A level-up tap makes the view unclickable until
	 * onLevelUpInfoFinished runs.
	 */
	@Override
	public void onResult(int viewId) {
		Intent intent = null;
		if (viewId == R.id.id_profile) {
			intent = new Intent(getContext().getApplicationContext(), ActCampusMyProfile.class);
		} else if (viewId == R.id.id_my_space) {
			if (LoochaSettings.getCurrentUser() != null) {
				MediaResource chat_friend = new MediaResource(LoochaSettings.getLoginUserId(), LoochaSettings.getCurrentUser().name,
						LoochaSettings.getCurrentUser().avatar);
				intent = new Intent(getContext(), ActUserSpace.class);
				intent.putExtra("chat_friend", chat_friend);
			}
		} else if (viewId == R.id.id_unrequited_love) {// 未示爱
			intent = new Intent(getContext(), ActCampusSecretCrush.class);
			intent.putExtra("back", true);
		} else if (viewId == R.id.id_entertainment_center) {// 百宝箱
			intent = new Intent(getContext(), ActEntertainmentCenter.class);
		} else if (viewId == R.id.id_setting) {// 设置
			intent = new Intent(getContext(), ActLoochaSettings.class);
			intent.putExtra("back", true);
		} else if (viewId == R.id.id_loocha_item_level_up) {
			if (!"-1".equals(nextLevelCredit)) {
				getView().setViewClickable(false);
				restartLoader(R.id.id_campus_get, null, new LevelUpLoader(getContext(), this));
			}
		}
		if (intent != null)
			CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	/**
	 * Restarts the credit query after every level-up response, then shows the new level and dialog
	 * if an entity came back. Clicks are re-enabled first, then each set flag shows its toast and
	 * disables the level-up view, and this repeats on every later response.
	 */
	public void onLevelUpInfoFinished(Loader<HttpResult<UserLevelInfo>> loader, HttpResult<UserLevelInfo> result) {
		destroyLoader(loader.getId());
		startLevelUpQuery();
		if (result.getEntity() != null) {
			UserLevelInfo entity = result.getEntity();
			nextLevelCredit = entity.next_level_credit;
			getView().setLevel(entity.level);
			getView().getLevelUpDialog().showLevel(entity);
		} 
		getView().setViewClickable(true);
		if (!MinePresenterBase.levelUpAllowed) {
			AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.can_not_levelup), 0, 1);
			getView().setViewEnabled(false);
		}
		if (highestLevelReached) {
			AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.highest_levelup), 0, 1);
			getView().setViewEnabled(false);
		}
	}

	/**
	 * Stores the given text as nextLevelCredit, so "-1" here blocks later level-up taps.
	 */
	@Override
	public void setTitle(String title) {
		nextLevelCredit = title;
	}

	/**
	 * Starts a new task only when none exists or the last one has finished, so calls from reset
	 * and onLevelUpInfoFinished never run two at once.
	 */
	protected void startLevelUpQuery() {
		if (levelUpTask == null || levelUpTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			this.levelUpTask = new CreditLoadTask(this);
			this.levelUpTask.execute(2, new Void[0]);
		}
	}
	
	private static class LevelUpLoader extends NetworkDataLoader {

		public LevelUpLoader(Context context, MinePresenterBase presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return loadLevelUpInfo();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			HttpResult<UserLevelInfo> result = (HttpResult<UserLevelInfo>) data;
			handleResult(loader, result);
		}

		/**
		 * Errors are caught here, not thrown. A connection failure shows a toast, status message
		 * "251" clears levelUpAllowed and "253" sets highestLevelReached, and other errors are
		 * dropped; all of these return null.
		 */
		public UserLevelInfo loadLevelUpInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
			UserLevelInfo response = null;
			try {
				response = StudentProcessor.getInstance().fetchUserLevel();
			} catch (Exception e) {
				if (e instanceof ConnectException) {
					AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
				} else if (e instanceof ServerResponseException) {
					if ("251".equals(((ServerResponseException) e).getStatusMessage())) {
						MinePresenterBase.levelUpAllowed = false;
					} else if ("253".equals(((ServerResponseException) e).getStatusMessage())) {
						MinePresenterBase.highestLevelReached = true;
					}
				}
			}
			return response;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			// Skipped when the presenter is gone.
			if (getPresenter() != null) {
				((MinePresenterBase) getPresenter()).onLevelUpInfoFinished(loader, result);
			}
		}
	}
	
	/**
	 * Copies the credit fields one to one into a CacheCondition (level to minId, add_credit_sum to
	 * minTime, and so on) and hands it to the level-up dialog; a null record is ignored.
	 */
	@Override
	public void onCreditLoaded(CreditManage creditManage) {
		if (creditManage != null) {
			CacheCondition cacheCondition = new CacheCondition();
			cacheCondition.minId = creditManage.level;
			cacheCondition.minTime = creditManage.add_credit_sum;
			cacheCondition.minLevel = creditManage.chest_sum;
			cacheCondition.maxTime = creditManage.all_credit;
			cacheCondition.maxCount = creditManage.best_praise_rank;
			cacheCondition.minFloor = creditManage.praise_sum;
			cacheCondition.minVersion = creditManage.relation_sum;
			getView().getLevelUpDialog().setCacheCondition(cacheCondition);
		}
	}
}
