/*
 * One-shot listener that, for a logged-in user, starts a location fix and uploads the first result
 * in the background. register must be called first. Either callback then removes this listener and
 * stops the location manager, so each registration leads to at most one upload.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.provider.processor.UserNearbyProcessor;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.location.LocationManager2;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

public class SaveEventListener implements LocationManager2.LocationListener {

	@Override
	public void onLocation(LocationInfo mLocationInfo) {
        SaveEventTask mSaveEventTask = new SaveEventTask();
        mSaveEventTask.execute(2, new LocationInfo[]{mLocationInfo});
		unregister();
	}

	@Override
	public void onError(int nResultCode) {
		unregister();
	}

	public void register() {
		// Logged-out users get no location request, so no callback ever fires.
		if (LoochaSettings.isLoggedIn()) {
			LocationManager2 mLocationManager = LocationManager2.getInstance();
			mLocationManager.addListener(this);
			mLocationManager.locate();
		}
	}

	public void unregister() {
		LocationManager2.getInstance().removeListener(this);
		LocationManager2.getInstance().stop();
	}
	
	public static class SaveEventTask extends BaseAsyncTask<LocationInfo, Void, Integer> {
		@Override
		protected Integer doInBackground(LocationInfo... params) {
			try {
				// The upload is skipped while the user hides their GPS location, and the task
				// still reports 0.
				if (!CampusPreferences.hideGpsLocation) {
					UserNearbyProcessor.getInstance().uploadLocation(params[0]);
				}
				// The result is 0 for a success or a skip, and 1 when the upload threw.
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
	}
}
