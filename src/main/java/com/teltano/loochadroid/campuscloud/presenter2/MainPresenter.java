/*
 * Routes the main screen's menu choices and session events to other screens. onResult maps each
 * menu id to an activity and launches it through CampusActivityManager.startIfAllowed. show2, hide
 * and enable answer the exit confirmation, the confirmed kick-out notice and the kick itself, and
 * the order matters: enable clears the session before hide replaces the screen with sign-in.
 * disable does nothing.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActESurfing;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.presenter.TabPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusAppInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCusAttQuery;
import com.teltano.loochadroid.campuscloud.ui.view.SchoolInfoHeaderView;
import com.teltano.loochadroid.campuscloud.view.RefreshView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.LoaderPresenter;

/**
 * Presenter of the main screen: opens the screen of each item of its popup menu, signs the user
 * out when the server kicks the session, and exits the app when the user confirms.
 */
public class MainPresenter extends LoaderPresenter<RefreshView> implements TabPresenter<RefreshView> {

	@Override
	public void onResult(int menuId) {
		// Stays null for ids without a screen of their own, and for id_college, which opens its
		// page itself; no intent is started then.
		Intent intent = null;
		if (menuId == R.id.id_add_friend) {
			intent = new Intent(getContext(), ActAddFriend.class);
		} else if (menuId == R.id.id_qr_code_scan) {
			intent = new Intent(getContext(), ActQRCodeScanner.class);
		} else if (menuId == R.id.id_start_chat_room) {
			intent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
		} else if (menuId == R.id.id_guangdong_telecom || menuId == R.id.id_jiangxi_telecom
				|| menuId == R.id.id_jiangsu_telecom || menuId == R.id.id_qrcode_online) {
			intent = new Intent(getContext(), ActGetTelecomPassword.class);
		} else if (menuId == R.id.id_wuxi_bill || menuId == R.id.id_wuxi_attendance) {
			intent = new Intent(getContext(), ActCampusCusAttQuery.class);
		} else if (menuId == R.id.id_xiaoyuanyingyong) {
			intent = new Intent(getContext(), ActCampusAppInfos.class);
		} else if (menuId == R.id.id_college) {
			SchoolInfoHeaderView.openMyUniversity(getContext());
		} else if (menuId == R.id.id_tianyi) {
			intent = new Intent(getContext(), ActESurfing.class);
		}
		if (intent != null) {
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	/**
	 * The user confirmed leaving the app.
	 */
	@Override
	public void show2() {
		AppHelper.exitApp(getContext());
	}

	/**
	 * The user confirmed the kick-out notice: the sign-in screen replaces the main screen.
	 */
	@Override
	public void hide() {
		Intent intent = new Intent();
		// The sign-in screen is started directly with FLAG_ACTIVITY_NEW_TASK, not through
		// startIfAllowed, and the main screen then finishes, so going back cannot return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getContext(), ActCampusRegisterAndLogin.class);
		getContext().startActivity(intent);
		getContext().finish();
	}

	/**
	 * The server ended this session: the local session is cleared before the notice shows.
	 */
	@Override
	public void enable() {
		AppHelper.kickOut(getContext());
	}

	/**
	 * A publish failed; the main screen has already turned its publish button back on, and this
	 * presenter holds no publish state of its own.
	 */
	@Override
	public void disable() {
	}
}
