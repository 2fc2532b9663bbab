/*
 * Maps the view id of a tapped entry to a screen and starts it through
 * CampusActivityManager.startIfAllowed. onResult builds at most one intent, and an id it does not
 * match leaves the intent null, so nothing starts. The job entry is handled on its own path. It
 * asks the package manager whether the app is installed, then either launches it through
 * AdapterCampusAppInfo.OpenAppTask or opens the AppDownload screen, and it returns early in both
 * cases.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusAppInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTheYouthOlympicGamesHome;
import com.teltano.loochadroid.campuscloud.ui.ActChinaTelecomOffice;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.ui.AppDownload;
import com.teltano.loochadroid.ui.adapter.AdapterCampusAppInfo;
import com.teltano.loochadroid.util.CampusActivityManager;

public class CampusAppNavPresenter extends MinePresenterBase {

	@Override
	public void onResult(int resource) {
		Intent intent = null;
		if (resource == R.id.id_e_job) {// 易通聘
			try {
				// open the app if it is installed, otherwise offer the download
				getContext().getPackageManager().getPackageInfo("com.anytime.rcclient", 0);
				AdapterCampusAppInfo.OpenAppTask task = new AdapterCampusAppInfo.OpenAppTask(getContext(), "com.anytime.rcclient", "com.anytime.rcclient.ui.MainActivity");
				task.execute(2, new Void[] {});
				return;
			} catch (PackageManager.NameNotFoundException e) {
				Intent j = new Intent();
				// The download screen opens in a new task and is kept out of the recents list.
				j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// The versionInfo extra carries three strings in this order: the apk file name,
				// its download URL and the localized label of the app.
				j.putExtra("versionInfo", new String[] { "RcClient.apk", "https://download.campus-app.example/software/RcClient.apk", getContext().getString(R.string.my_university_easy_job) });
				j.setClass(BaseApplication.getInstance(), AppDownload.class);
				CampusActivityManager.startIfAllowed(getContext(), j);
				return;
			}
		} else if (resource == R.id.id_green_olympic) {
			intent = new Intent(getContext(), ActCampusTheYouthOlympicGamesHome.class);
			// Every branch below the job entry puts the same "back" extra on the screen it opens.
			intent.putExtra("back", true);
		} else if (resource == R.id.id_app_recommend) {
			intent = new Intent(getContext(), ActCampusAppInfos.class);
			intent.putExtra("back", true);
		} else if (resource == R.id.id_school_internet_pwd) {
			intent = new Intent(getContext(), ActGetTelecomPassword.class);
			intent.putExtra("back", true);
		} else if (resource == R.id.id_mobile_info) {
			intent = new Intent(getContext(), ActChinaTelecomOffice.class);
			intent.putExtra("back", true);
		}
		if(intent != null)
			CampusActivityManager.startIfAllowed(getContext(), intent);
	}
}
