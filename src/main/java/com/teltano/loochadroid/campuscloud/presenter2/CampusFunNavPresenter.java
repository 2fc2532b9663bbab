/*
 * Turns the view id of a tapped entry into an intent for the matching screen and starts it through
 * CampusActivityManager.startIfAllowed. The tao-space id and any id with no branch leave the
 * intent null, so the tap does nothing.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLevelMgr;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;
import com.teltano.loochadroid.util.CampusActivityManager;

public class CampusFunNavPresenter extends MinePresenterBase{

	@Override
	public void onResult(int resource) {
		Intent intent = null;
		if(resource==R.id.id_gift){
			intent = new Intent(getContext(), ActCampusLevelMgr.class);
			intent.putExtra("back", true);
		}else if(resource==R.id.id_test){
			intent = new Intent(getContext(), ActCampusFunnyTestMain.class);
			intent.putExtra("back", true);
		}else if(resource == R.id.id_tao_space){
			// no target screen for this entry
		}else if(resource == R.id.id_daqian_world){
			intent = new Intent(getContext(), ActCampusPushClassify.class);
			intent.putExtra("back", true);
		}else if(resource == R.id.id_pair_boll){
			intent = new Intent(getContext(), ActCampusLoveArea.class);
			intent.putExtra("back", true);
		}else if(resource == R.id.id_challenge){
			// This branch, unlike the others that open a screen, adds no "back" extra.
			intent = new Intent(getContext(), ActCampusHomePKAreaInfo.class);
		}
		// This null check is what turns ids with no target into a no-op.
		if(intent != null)
			CampusActivityManager.startIfAllowed(getContext(), intent);
	}
}
