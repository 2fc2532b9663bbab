/*
 * Shows the profile form during registration and uploads it as the last step. Inflation waits
 * until the control is first made visible and then runs only once. In check mode the student
 * fields are hidden and the college and faculty titles are replaced. Confirm then just finishes
 * the activity with RESULT_OK, unless a school type has been applied since, in which case the
 * profile is uploaded as in normal mode. Changing the school type snapshots the school fields, so
 * a cancelled selection screen can restore them.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;

public class RegisterProfileEditControl extends ProfileEditControl {
	public RegisterProfileEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegisterProfileEditControl(Context context) {
		super(context);
	}

	private boolean initialized = false;
	private boolean checkMode = false;

	/**
	 * Set this before the control first becomes visible, because inflateContent reads it only
	 * once.
	 */
	public void setIsForCheck(boolean check) {
		this.checkMode = check;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Every call with VISIBLE reaches inflateContent, which does its work only on the first
		// call.
		if (visibility == View.VISIBLE) {
			inflateContent(getContext());
		}
	}

	@Override
	public void inflateContent(Context context) {
		// The flag is set before super.inflateContent runs, so any later call, e.g. from
		// setVisibility, returns at once.
		if (!initialized) {
			initialized = true;
		} else {
			return;
		}
		super.inflateContent(context);
		if (checkMode) {
			TextView college_title = (TextView) findViewById(R.id.id_campus_college_title);
			TextView faculty_title = (TextView) findViewById(R.id.id_campus_faculty_title);
			college_title.setText(R.string.profile_check_college);
			faculty_title.setText(R.string.profile_check_faculty);
			setViewsVisibility(
					View.GONE,
					R.id.id_campus_student_title,
					R.id.id_campus_setting_school_type,
					R.id.id_campus_setting_college_faculty,
					R.id.id_campus_setting_college_faculty_class,
					R.id.id_campus_setting_college_faculty_year);
		}
		confirmView = findViewById(R.id.id_campus_confirm);
		confirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismissProgress sets saving when a school type is applied, so after such a
				// change the check-mode confirm uploads instead of finishing.
				if (checkMode && !saving) {
					showBirthdayPicker();
				} else {
					showProgress();
				}
			}
		});
		setBackgroundResource(com.teltano.loochadroid.R.drawable.custom_dialog_bottom);
	}

	private CustomProgressDialog progressDialog4;
	private View confirmView;

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_register_profile_edit;
	}

	/**
	 * Ids not found in the layout are skipped instead of failing.
	 */
	private void setViewsVisibility(int visibility, int... ids) {
		for (int id : ids) {
			View view = findViewById(id);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * Acts only when the context is an Activity, and finishes it with RESULT_OK and no data.
	 */
	private void showBirthdayPicker() {
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	private void showProgress() {
		getCustomDialog().show();
		// The dialog is dismissed first in every case. Result 0 finishes in check mode, or
		// otherwise completes login through the handler. 1002 shows a toast and redisplays the
		// profile, and any other code shows the network error toast.
		UploadManager.getInstance().submitAlternate(profile, null, new EmptyProgressListener() {

			@Override
			public void onResult(int resultCode) {
				getCustomDialog().dismiss();
				if (resultCode == 0) {
					if (checkMode) {
						showBirthdayPicker();
					} else {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								LoginControl.completeLogin(getContext(), true);
							}
						});
					}
				} else if (resultCode == 1002) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(BaseApplication.getInstance(), R.string.profile_illege_name, 0);
							refreshProfileView();
						}
					});
				} else {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(getContext(),
									getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), 0);
						}
					});
				}
			}
		});
	}

	/**
	 * Empty, so saving happens only through the upload in showProgress.
	 */
	@Override
	protected void saveProfile(boolean refresh) {

	}

	@Override
	protected boolean shouldShowFacultyDivider() {
		return false;
	}

	@Override
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected boolean needsTipsConfirm() {
		return false;
	}

	@Override
	protected void showEmpty2() {
		super.beginLeftSwitch();
	}

	@Override
	protected void changeSchoolType(int type) {
		this.schoolType = type;
		applySchoolType();
	}

	/**
	 * The snapshot is taken first, so it holds the field values from before the base class applies
	 * the new type.
	 */
	@Override
	protected void applySchoolType() {
		dismissProgress();
		super.applySchoolType();
		super.showEmpty2();
	}

	private ProfileCache savedProfile;
	private boolean saving = false;

	/**
	 * Copies only the school-related fields (province, college, faculty, year and their ids) into
	 * a new ProfileCache and sets saving.
	 */
	private void dismissProgress() {
		saving = true;
		savedProfile = new ProfileCache();
		savedProfile.province = profile.province;
		savedProfile.collegeYear = profile.collegeYear;
		savedProfile.faculty = profile.faculty;

		savedProfile.school = profile.school;
		savedProfile.collegeServerId = profile.collegeServerId;
		savedProfile.collegeId = profile.collegeId;
		savedProfile.college = profile.college;
		savedProfile.provinceId = profile.provinceId;
	}

	/**
	 * Restores the snapshot if there is one, resets saving, and refreshes the faculty, address and
	 * college texts in either case.
	 */
	private void clearSchoolInfo() {
		saving = false;
		if (savedProfile != null) {
			profile.province = savedProfile.province;
			profile.collegeYear = savedProfile.collegeYear;
			profile.faculty = savedProfile.faculty;

			profile.school = savedProfile.school;
			profile.collegeServerId = savedProfile.collegeServerId;
			profile.collegeId = savedProfile.collegeId;
			profile.college = savedProfile.college;
			profile.provinceId = savedProfile.provinceId;
		}
		refreshFacultyText();
		refreshAddressText();
		refreshCollegeText();
	}

	@Override
	public void onActivityResult3(int requestCodeType, int resultCodeType, Intent intentIn) {
		// Only check mode reacts here. Trace: request 14 returning RESULT_OK with schoolType 5
		// opens faculty selection, and a cancel on request 13, 14 or 27 restores the school
		// snapshot. Any other combination does nothing.
		super.onActivityResult3(requestCodeType, resultCodeType, intentIn);
		if (checkMode) {
			if (resultCodeType == Activity.RESULT_OK
					&& requestCodeType == 14) {
				if (schoolType == 5) {
					selectFaculty();
				}
			} else if (resultCodeType == Activity.RESULT_CANCELED
					&& (requestCodeType == 14
					        || requestCodeType == 13
					        || requestCodeType == 27)) {
				clearSchoolInfo();
			}
		}
	}

	/**
	 * Built once with a spinner style and the create-profile message, then reused for each upload.
	 */
	private CustomProgressDialog getCustomDialog() {
		if (progressDialog4 == null) {
			progressDialog4 = new CustomProgressDialog(getContext());
			progressDialog4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog4.setMessage(getContext().getString(R.string.first_login_create_profile));
		}
		return progressDialog4;
	}
}
