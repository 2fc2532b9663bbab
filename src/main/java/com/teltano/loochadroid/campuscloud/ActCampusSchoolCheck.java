/*
 * Reuses the sign-in screen, opening straight on the profile editor in school-check mode with its
 * own title.
 */
package com.teltano.loochadroid.campuscloud;

public class ActCampusSchoolCheck extends ActCampusRegisterAndLogin {

	@Override
	protected void handleIntentExtras() {
		titleIcon.setBackgroundResource(R.drawable.ic_check_school_title);
		registerProfileControl.setIsForCheck(true);
		onProfileRequested();
	}

}
