/*
 * Drives the anonymous-matching home screen. onFirstStart reads the rematch and from_homepage
 * flags, shows a gender value from the cached profile or anonymous member, and, when logged in or
 * holding a visitor id, shows loading and starts the campus service. It also listens for the
 * login-success broadcast to leave for ActNewMain. Choosing a gender runs AutoRegisterLoader,
 * which waits for a server device id and registers it; onLoginResult then starts
 * CampusCloudService with a login-success action. CampusPreferences.pendingFlag is true from
 * onFirstStart until onDestroy.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.CampusAppUtil;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.presenter.CountView;
import com.teltano.loochadroid.campuscloud.presenter.GroupMemberPresenter;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.view.LoadingView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class AnonymousHomePresenter extends LoaderPresenter<LoadingView>
		implements GroupMemberPresenter<LoadingView>,CountView<LoadingView> {
	private boolean rematch = false; // 是否从列表点重新匹配的
	/**
	 * Like rematch, it changes only when the intent carries the extra; otherwise it stays false.
	 */
	private boolean fromHomepage = false;
	@Override
	public void onFirstStart() {
		super.onFirstStart();
		CampusPreferences.pendingFlag = true;
		Intent intent = getContext().getIntent();
		if (intent != null && intent.hasExtra("rematch")) {
			rematch = intent.getBooleanExtra("rematch", false);
		}
		if (intent != null && intent.hasExtra("from_homepage")) {
			fromHomepage = intent.getBooleanExtra("from_homepage",false);
		}

		if(LoochaSettings.isLoggedIn() || LoochaSettings.getVisitorAnonymousId() != null){
			if(LoochaSettings.isLoggedIn()){
				ProfileCache myInfo = CampusPreferences.getCachedInfo();
				// A gender of 0 leaves the progress value untouched.
				if(myInfo != null && myInfo.gender != 0){
					getView().setProgressValue(myInfo.gender);
				}
			}else{
				GpMember member = LoochaSettings.getAnonymousMember();
				if(member != null && member.gender != 0){
					getView().setProgressValue(member.gender);
				}
			}
			// A rematch calls hideLoading3 instead of showLoading.
			if(rematch){
				getView().hideLoading3();
			}else{
				getView().showLoading();
			}
			CampusAppUtil.startCampusService(getContext());
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.loginSuccessAction);
		// Registered on every first start, so onDestroy can unregister without a guard.
		getContext().registerReceiver(this.exitReceiver,intentFilter);
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any login success moves the user to ActNewMain, if CampusActivityManager allows it,
			// and closes this screen.
			if(TextUtils.equals(intent.getAction(),BroadcastActions.loginSuccessAction)){
				Intent i = new Intent(getContext(),ActNewMain.class);
				CampusActivityManager.startIfAllowed(getContext(), i);
				getContext().finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy, then clears the pending flag set in onFirstStart.
		getContext().unregisterReceiver(exitReceiver);
		CampusPreferences.pendingFlag = false;
	}
	@Override
	public void onResult(int actionId) {
		switch (actionId) {
		case R.id.id_goto_exit:{
			// Unlike the experience action and back, exit ignores isJumpEnabled; for example, with
			// rematch true, exit always just finishes.
			if(rematch || fromHomepage){
				getContext().finish();
			}else{
				Intent intent = new Intent(getContext(), ActNewMain.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
				getContext().finish();
			}
		}
			break;
		case R.id.id_goto_experience:{
			if(CampusActivityManager.isJumpEnabled() &&(rematch || fromHomepage)){
				getContext().finish();
			}else{
				Intent intent = new Intent(getContext(), ActNewMain.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
				getContext().finish();
			}
		}
			break;
		case R.id.id_goto_login:
			CampusActivityManager.startLogin(getContext());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true in both branches, so the back press is always consumed here.
		if(CampusActivityManager.isJumpEnabled() && (rematch || fromHomepage)){
			getContext().finish();
		}else{
			Intent intent = new Intent(getContext(), ActNewMain.class);
			CampusActivityManager.startIfAllowed(getContext(), intent);
			getContext().finish();
		}
		return true;
	}
	@Override
	public void onGenderSelected(int selectedRole) {
		showMessageRes(R.string.process_now);
		Bundle bundle = new Bundle();
		bundle.putInt("gender", selectedRole);
		// restartLoader drops any registration still under id_campus_register, so picking a gender
		// again starts a new attempt.
		restartLoader(R.id.id_campus_register, bundle, new AutoRegisterLoader(getContext(), this));
	}
	@Override
	public void loadMember(boolean query) {
		if (query) {
			showMessageRes(R.string.process_now);
		}
		// Queries the server only when no anonymous member is cached for the current mode: the
		// logged-in user's, or the visitor's when not logged in.
		if((LoochaSettings.isLoggedIn() && null == LoochaSettings.getAnonymousMemberForUser()) || (!LoochaSettings.isLoggedIn() && null == LoochaSettings.getAnonymousMember())){
			Bundle param = new Bundle();
			if(LoochaSettings.isLoggedIn()){
				param.putString("userId", LoochaSettings.getLoginUserId());
				param.putBoolean("is_visitor_anony_user", false);
			}else{
				param.putString("userId", LoochaSettings.getVisitorAnonymousId());
				param.putBoolean("is_visitor_anony_user", true);
			}
			initLoader(R.id.id_query_member_from_server, param, new GpMemberLoader(getContext(), this));
		}
	}
	@Override
	public void onMemberLoaded(Loader<HttpResult<GpMember>> loader, HttpResult<GpMember> data) {
		dismissProgress();
		// Destroying the loader lets a later loadMember start a new query under the same id.
		destroyLoader(loader.getId());
		if(data.getEntity() != null){
			getView().setProgressValue(data.getEntity().gender);
		}
	}

	static class AutoRegisterLoader extends NetworkDataLoader{
		public AutoRegisterLoader(Context context, AnonymousHomePresenter presenter) {
			super(context,presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return registerDevice();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult httpResult) {
			// The base handling runs first, then the presenter callback if the presenter is still
			// attached.
			super.onResultHandled(loader, httpResult);
			if(getPresenter() != null){
				((AnonymousHomePresenter)getPresenter()).onLoginResult(loader,httpResult);
			}
		}

		public String registerDevice() throws ConnectException, ResponseCodeException, ServerResponseException {
			int selectedGenderId = getArgs().getInt("gender");
			String registeredUserId = null;
			String deviceId;
			int retry = 0;
			// The loop stops early once a device id without the Client_ prefix is registered. If
			// the third attempt finds one, for example, two two-second sleeps come before it,
			// about four seconds in all.
			while(retry < 5){//每隔2秒重试，最多5次
				AppLogger.debug("AutoRegisterLoader", new Object[]{"retry count: ", retry});
				deviceId = ServerSetting.getServerDeviceId();
				if(!deviceId.startsWith("Client_")){
					String accountName = deviceId;
					registeredUserId = ProcessorRegistry.getProcessor(GroupChatDao.class).autoRegister(accountName, selectedGenderId);
					break;
				}else{
					// Asks for a settings sync before waiting, so a later attempt may see a new
					// device id.
					ServerSettingManager.getInstance().syncIfExpired();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt is only printed; the loop keeps counting attempts.
						e.printStackTrace();
					}
				}
				retry++;
			}
			// The result is null when all five attempts still saw a Client_ id.
			return registeredUserId;
		}
	}

	void onLoginResult(Loader<HttpResult<String>> loader, HttpResult<String> httpResult){
		dismissProgress();
		destroyLoader(loader.getId());
		// Only a non-null id from registerDevice leads to loading and the service start; a null
		// result just dismisses the progress.
		if(httpResult.getEntity() != null){
			getView().showLoading();
			Intent i = new Intent();
			i.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
			i.setClass(getContext(), CampusCloudService.class);
			getContext().startService(i);
		}
	}
}
