/*
 * Lists the participants of an activity passed in the _activities_info extra, picking one of two
 * list controls by bit 0x4000 of the activity's attribute: set selects SpecialParticipantsControl,
 * clear selects YoungParticipantsControl. The chosen control is built once in showLoading, added
 * as the page view, and then has the activity's resume, pause and destroy calls forwarded to it. A
 * successful result for request code 0 reloads the special list.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.controls.SpecialParticipantsControl;
import com.teltano.loochadroid.ui.controls.YoungParticipantsControl;

public class ActCampusYoungParticipants extends SecondaryPageActivity {

	private YoungParticipantsControl youngControl;
	private SpecialParticipantsControl specialControl;
	private ActivityNewCache activityInfo;

	private boolean justForList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Without the extra the activity is asked to finish; the info is read before
		// super.onCreate runs.
		if (intent == null || !intent.hasExtra("_activities_info")) {
			finish();
		}
		justForList = activityInfo != null && ((activityInfo.getAttribute() & 0x4000L) == 0L);
		this.activityInfo = (ActivityNewCache) intent.getSerializableExtra("_activities_info");
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected View applyExitAnimation() {
		this.getPageControl().setTitleText(R.string.young_par_list);
		return null;
	}

	@Override
	protected void showLoading() {
		// Each control is created only once, guarded by its null check.
		if (activityInfo != null && (activityInfo.getAttribute() & 0x4000L) != 0L) {
			boolean isSpecialUser = (activityInfo.getAttribute() & 0x400000L) != 0L;
			if (this.specialControl == null) {
				this.specialControl = new SpecialParticipantsControl(this);
				specialControl.initialize();
				// The first flag stays true until the SNTP-based current time passes the
				// activity's end time; the second is bit 0x400000 of the attribute.
				specialControl.updateLoadState(SntpTimeService.getInstance().getCurrentTime() > activityInfo.getEndTime() ? false : true, isSpecialUser);
				if (activityInfo != null) {
					specialControl.setActivityId(String.valueOf(this.activityInfo.getRowId()));
					specialControl.setActivityGroupId(String.valueOf(this.activityInfo.getGroupId()));
				}
				addPageView(specialControl);
			}
		} else {
			if (this.youngControl == null) {
				this.youngControl = new YoungParticipantsControl(this);
				this.youngControl.setJustForList(justForList);
				youngControl.initialize();
				if (activityInfo != null) {
					// Votes target the activity's group id and row id, both passed as strings.
					this.youngControl.setVoteTarget(String.valueOf(this.activityInfo.getGroupId()), String.valueOf(this.activityInfo.getRowId()));
				}
				addPageView(youngControl);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (this.specialControl != null) {
			this.specialControl.onShow();
		}
		if (this.youngControl != null) {
			this.youngControl.onShow();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.specialControl != null) {
			this.specialControl.onHide();
		}
		if (this.youngControl != null) {
			this.youngControl.onHide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.specialControl != null) {
			this.specialControl.pause();
		}
		if (this.youngControl != null) {
			this.youngControl.pause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 0 while the special control exists reloads the
		// participants for this activity's row id.
		if (resultCode == RESULT_OK && requestCode == 0 && this.specialControl != null && this.activityInfo != null) {
			CompeteUserProcessor.getInstance().loadParticipants(String.valueOf(this.activityInfo.getRowId()));
		}
	}

}
