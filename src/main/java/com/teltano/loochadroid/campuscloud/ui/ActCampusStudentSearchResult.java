/*
 * Shows the results of a student search whose filters arrive as intent extras. onCreate copies
 * each extra into a field, passes it on to a StudentSearchResultControl and registers this page as
 * the control's result listener. The title starts at a zero count and is updated from
 * onResultCountChanged. When a keyword search finds nothing, a dialog offers to open
 * ActCampusInviteReward with the keyword as phoneNumber. A null intent is logged and the page
 * finishes.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.StudentSearchResultControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

public class ActCampusStudentSearchResult extends SlidingContentActivity implements StudentSearchResultControl.SearchResultListener {

	private int requestMode;
	private String groupId;
	private String schoolYear;
	private String faculty;
	private String gender;
	private String province;
	private CustomDialog exitDialog;
	private String searchKeyword;
	private String city;
	private String birthProvince;
	private String birthCity;
	private String schoolType;

	private String logTag3 = ActCampusStudentSearchResult.class.getSimpleName();

	private StudentSearchResultControl resultControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			gender = intent.getStringExtra("gender");
			province = intent.getStringExtra("province");
			groupId = intent.getStringExtra("group_Id");
			faculty = intent.getStringExtra("faculty");
			schoolYear = intent.getStringExtra("school_year");
			searchKeyword = intent.getStringExtra("search_student_keyword");
			// requestMode falls back to 0, and each string filter is null when its extra is
			// missing.
			requestMode = intent.getIntExtra("friend_request_mode", 0);
			city = intent.getStringExtra("city");
			birthProvince = intent.getStringExtra("birth_province");
			birthCity = intent.getStringExtra("birth_city");
			schoolType =intent.getStringExtra("school_type");
			super.onCreate(savedInstanceState);
			// The title shows a count of "0" until the control reports results.
			setTitleText(getString(R.string.unknown_count, "0"));
			resultControl = new StudentSearchResultControl(this);
			setBody(resultControl);
			resultControl.inflateContent(this);
			// The listener is registered before the filters are set; the control's presenter is
			// then attached under a fresh BasePresenter.
			resultControl.setSearchResultLisitener(this);
			resultControl.setGender(gender);
			resultControl.setProvinceId(province);
			resultControl.setRequestComeFrom(requestMode);
			resultControl.setSchoolGroupId(groupId);
			resultControl.setSchoolFacultyId(faculty);
			resultControl.setSchoolYear(schoolYear);
			resultControl.setName(searchKeyword);
			resultControl.setCityId(city);
			resultControl.setBirthProvinceId(birthProvince);
			resultControl.setBirthCityId(birthCity);
			resultControl.setType(schoolType);
			setPresenter(new BasePresenter());
			getPresenter().addSubPresenter(resultControl.getPresenter());
		} else {
			AppLogger.debug(logTag3, new Object[] { "parameter miss." });
			finish();
		}
	}

	@Override
	public void onResultCountChanged(int count) {
		// A zero count leaves the title as it was and raises the retry dialog only for a non-blank
		// keyword; a count of 25 sets the title to formatCount(25) followed by search_count.
		if (count == 0) {
			if (!StringUtils.isBlank(searchKeyword)) {
				onRetry().show();
			}
			return;
		}
		setTitleText(CampusHelper.formatCount(count) + getString(R.string.search_count));
	}

	private CustomDialog onRetry() {
		// The dialog is built once and then reused; onRetry returns it and the caller shows it.
		if (exitDialog == null) {
			exitDialog = new CustomDialog.Builder(this).setTitleRes(R.string.menu_dialog_default_title).setMessageRes(R.string.str_menu_dialog_fail).setTitleIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButtonRes(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm the dialog closes and the invite page starts if
							// CampusActivityManager allows it; this page finishes either way.
							dialog.dismiss();
							Intent intent = new Intent(ActCampusStudentSearchResult.this, ActCampusInviteReward.class);
							intent.putExtra("phoneNumber", searchKeyword);
							CampusActivityManager.startIfAllowed(ActCampusStudentSearchResult.this, intent);
							finish();
						}
					}).setNegativeButtonRes(R.string.cancel, null).create();
		}
		return exitDialog;
	}
}
