/*
 * Routes taps on home-screen advert views. A login check runs first, and then a switch on the
 * tapped view id chooses the route. The image views pick a screen from bit flags in the advert's
 * type, while the right image and the numbered user, name and rank slots open a redirect through
 * CampusHelper.openFromJson.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.presenter.ContextEntryView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopicList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.campuscloud.view.AdvertiseSelectView;
import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.BasePresenter;

public class HomeItemClickHandler extends BasePresenter<Context, AdvertiseSelectView> implements ContextEntryView<Context, AdvertiseSelectView> {

	@Override
	public void onItemClick(int resID, AdvertCache object) {
		// Stays null unless an image branch builds a screen Intent.
		Intent intent = null;
		// Activity and nearby adverts require a logged-in user
		if (object != null && ((object.type & 2) == 2 || (object.type & 4) == 4)
				&& !LoochaSettings.isLoggedIn()) {
			CampusActivityManager.startLogin(getContext());
			return;
		}
		switch (resID) {
		case R.id.id_ad_image_bg:
		case R.id.id_ad_image_left:
			// Flags are tested in a fixed order and the first set bit wins. For example, type 6
			// (bits 2 and 4) opens ActActivities, and type 5 (bits 1 and 4) opens the user ranks.
			if ((object.type & 2) == 2) {
				intent = new Intent(getContext(), ActActivities.class);
			} else if ((object.type & 1) == 1) {
				intent = new Intent(getContext(), ActCampusUserRanks.class);
			} else if ((object.type & 4) == 4) {
				intent = new Intent(getContext(), ActNewMain.class);
				intent.putExtra("tab_index", 3);
				intent.putExtra("sub_tab_index", 1);
			} else if ((object.type & 8) == 8) {
				// This branch opens redirectUrl directly and leaves intent null, so nothing
				// further is started below.
				CampusHelper.openFromJson(getContext(), object.redirectUrl);
			} else if ((object.type & 0x20) == 32) {
				intent = new Intent(getContext(), ActCampusTopicList.class);
			} else if ((object.type & 0x40) == 64) {
				intent = new Intent(getContext(), ActNewMain.class);
				intent.putExtra("tab_index", 2);
				intent.putExtra("sub_tab_index", 1);
			}

			// intent is null when the 8 bit handled the tap or when none of the tested bits is
			// set, as with type 0 or 16.
			if (intent != null) {
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
		case R.id.id_ad_image_right:
			CampusHelper.openFromJson(getContext(), object.redirectUrl);
			break;
		case R.id.id_user1:
		case R.id.id_text:
		case R.id.id_text_name:
		case R.id.id_text_address:
		case R.id.id_text_content:
		case R.id.id_group1:
		case R.id.id_name1:
		case R.id.id_no1:
			// These views read the first entry of users, so the list must hold at least one entry;
			// the slot 2, 3 and 4 cases below need at least two, three and four.
			CampusHelper.openFromJson(getContext(), object.users.get(0).redirect);
			break;
		case R.id.id_user2:
		case R.id.id_group2:
		case R.id.id_name2:
		case R.id.id_no2:
			CampusHelper.openFromJson(getContext(), object.users.get(1).redirect);
			break;
		case R.id.id_user3:
		case R.id.id_group3:
		case R.id.id_name3:
		case R.id.id_no3:
			CampusHelper.openFromJson(getContext(), object.users.get(2).redirect);
			break;
		case R.id.id_user4:
			CampusHelper.openFromJson(getContext(), object.users.get(3).redirect);
			break;
		}
	}
}
