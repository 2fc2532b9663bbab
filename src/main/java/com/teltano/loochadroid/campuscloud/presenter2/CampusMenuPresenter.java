/*
 * setCount, the only method, navigates. It switches on a tapped view id, builds an intent for the
 * matching screen and starts it through CampusActivityManager.startIfAllowed. Only the
 * personal-space entry depends on state: it needs a logged-in user and otherwise starts the login
 * screen instead.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoView;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.presenter.CountPresenter;
import com.teltano.loochadroid.campuscloud.view.ContentView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGameCenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.LoaderPresenter;

public class CampusMenuPresenter extends LoaderPresenter<ContentView> implements CountPresenter<ContentView> {
	@Override
	public void setCount(int resource) {
		Intent intent = null;
		switch (resource) {
			case R.id.id_friends_news:
				intent = new Intent(getContext(), ActFriendsNews.class);
				break;
			case R.id.id_my_space:
				// When nobody is logged in, the login screen starts and the method returns before
				// the startIfAllowed call below.
				if (LoochaSettings.isLoggedIn()) {
					intent = new Intent(getContext(), ActUserSpace.class);
					// The space screen opens for the logged-in user's own id.
					intent.putExtra("userId", LoochaSettings.getLoginUserId());
				} else {
					CampusActivityManager.startLogin(getContext());
					return;
				}
				break;
			case R.id.id_mine_game_center:
				intent = new Intent(getContext(), ActCampusGameCenter.class);
				break;
			case R.id.id_activitis:
				intent = new Intent(getContext(), ActActivities.class);
				break;
			case R.id.id_new_classmates:
				intent = new Intent(getContext(), ActPersonalPhotoView.class);
				break;
			case R.id.id_rank_group:
				intent=new Intent(getContext(), ActCampusUserRanks.class);
				break;
		}
		// An id that matches no case leaves the intent null, so nothing starts.
		if (intent != null)
			CampusActivityManager.startIfAllowed(getContext(), intent);
	}
}
