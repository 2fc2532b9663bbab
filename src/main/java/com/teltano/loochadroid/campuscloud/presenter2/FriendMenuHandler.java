/*
 * Maps each add-friend menu item id to the screen it opens. Most entries start an Intent through
 * CampusActivityManager.startIfAllowed. The search entry calls startActivity directly, and the
 * school and invite entries go through CampusHelper. An id with no matching case does nothing.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.presenter.FragmentEntryView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActNewestRegister;
import com.teltano.loochadroid.campuscloud.view.PlaceholderView2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.presenter.BasePresenter;

public class FriendMenuHandler extends BasePresenter<FragmentActivity,PlaceholderView2> implements FragmentEntryView<PlaceholderView2>{

	@Override
	public void onResult(int itemId) {
		switch (itemId){
			case R.id.id_search_by_phone_or_name:
			{
				Intent intent = new Intent(getContext(), ActSearchFriend.class);
				// Unlike the other entries, this one starts the activity directly rather than
				// through startIfAllowed.
				getContext().startActivity(intent);
			}
			break;
			case R.id.add_friend_by_third_part_friend:
			{
				Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
				// The relation type goes in as the string "20", not as an int extra.
				intent.putExtra("type", "20");
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
			case R.id.add_friend_by_school:
				// Opens campus page 7 with an empty second argument.
				CampusHelper.openCampusPage(getContext(), 7, "");
				break;
			case R.id.add_friend_by_common_school:
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), ActCampusFriendsRelation.class);
				// The common-school and common-friend entries share ActCampusFriendsRelation and
				// the "back" flag. They differ only in the title resource and the type string, "3"
				// here and "2" below.
				intent.putExtra("back", true);
				intent.putExtra("title", getContext().getResources().getString(R.string.friend_school));
				intent.putExtra("type", String.valueOf(3));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
			case R.id.add_friend_by_common_friend:
			{
				Intent intent = new Intent();
				intent.setClass(getContext(), ActCampusFriendsRelation.class);
				intent.putExtra("back", true);
				intent.putExtra("title", getContext().getResources().getString(R.string.friend_common));
				// The type is sent as String.valueOf(2), giving "2", in the same string form the
				// other relation entries use.
				intent.putExtra("type", String.valueOf(2));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
			case R.id.add_friend_by_invite:
				// The invite entry delegates to feature 24 in CampusHelper instead of building an
				// Intent.
				CampusHelper.startFeatureActivity(getContext(), 24);
				break;
			case R.id.add_friend_by_newest:
			{
				Intent intent = new Intent(getContext(), ActNewestRegister.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
			case R.id.add_friend_by_nearby:
			{
				Intent intent = new Intent(getContext(), ActNearbyUser.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;
			case R.id.add_friend_by_qr_code:
			{
				Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			break;


		}
	}
}
