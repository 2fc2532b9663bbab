/*
 * Shows the signed-in student's profile as a list of rows and lets the user edit it one field at a
 * time. inflateContent looks up each row and attaches click handlers that open edit or selection
 * activities, choice dialogs or a date picker, then calls refreshProfileView, which loads the
 * cached profile from prefs into the shared profile field and fills every label. Activity results
 * come back through onActivityResult3, keyed by request code. Each accepted change updates
 * profile, refreshes its label and calls saveProfile, which submits the whole profile. Some edits
 * span several activities, with the choices made along the way kept in fields between steps:
 * school search goes 13, optionally 27, then 14, and home address goes 23 then 24.
 */
package com.teltano.loochadroid.ui.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDateSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPasswdModify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.StudentUploadTask;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.DateSetDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.Calendar;

/**
 * A view that the async-control base class drives through getInflateLayout, getAsyncQueryToken and
 * getAsyncQueryUri. Subclasses can change its behaviour by overriding isEditable, needsTipsConfirm
 * and shouldShowFacultyDivider.
 */
public class ProfileEditControl extends AbstractAsyncControl {
	public ProfileEditControl(Context context) {
		super(context);
	}

	public ProfileEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The single in-memory profile that every click handler, result case and refresh method reads
	 * and changes. refreshProfileView reloads its fields from prefs, and saveProfile submits it
	 * whole.
	 */
	protected ProfileCache profile = new ProfileCache();

	private AvatarEditableControl avatarControl;
	private TextView nicknameText;
	private TextView nameText;
	private View namePrivacyRow;
	private TextView namePrivacyText;
	private View genderRow;
	private View qrCodeRow;
	private ImageView genderIcon;
	private View photoWallRow;
	private View spaceRow;
	private TextView spaceText;
	private View businessCardRow;

	private CustomDialog spaceDialog;
	/**
	 * Runs after the super constructor, so getContext() is already set. Entries are indexed by
	 * profile.visible, both in the label and in the space dialog.
	 */
	private String[] spaceVisibleOptions = getContext().getResources().getStringArray(R.array.space_visible_array);
	/**
	 * Set by a privacy row's click handler just before buildPrivacyDialog and read by setPrivacy,
	 * which then puts it back to -1. A value of -1 falls into setPrivacy's default branch, so a
	 * stray dialog choice changes no field.
	 */
	private int privacyTarget = -1;

	private View birthdayRow;
	private TextView birthdayText;
	private View constellationRow;
	private TextView constellationText;
	private View birthdayPrivacyRow;
	private TextView birthdayPrivacyText;
	private View addressRow;
	private TextView addressText;
	private View schoolTypeRow;
	private TextView schoolTypeText;
	private View collegeRow;
	private TextView collegeText;
	private View facultyRow;
	private TextView facultyText;
	private View facultyDivider;
	private View facultyClassRow;

	private TextView facultyClassText;
	private View yearRow;
	private TextView yearText;
	private View facultyPrivacyRow;
	private TextView facultyPrivacyText;
	private View mobileRow;
	private TextView mobileText;
	private View mobilePrivacyRow;
	private TextView mobilePrivacyText;
	private View changePwdRow;
	private CustomProgressDialog progressDialog;
	private CustomDialog incompleteDialog;
	private CustomDialog privacyDialog;
	private DatePickerDialog birthdayPickerDialog;
	private CustomDialog tipsDialog;

	private View avatarRow;
	private View nicknameRow;
	private View nameRow;
	private UserAvatarLoadableImageView photoFirst;
	private UserAvatarLoadableImageView photoSecond;
	private UserAvatarLoadableImageView photoThird;

	/**
	 * Passed as editLimit when the class is typed as free text in ActCampusEdit instead of picked
	 * from ActCampusClassSelect.
	 */
	private int maxClassLength = 30;
	/**
	 * Kept between request 23 and request 24. Case 24 copies its id and name into the birth
	 * province only if it is still set.
	 */
	private Province selectedProvince;
	private City selectedCity;
	/**
	 * Kept between request 27 and request 14. Cases 27 and 14 also read schoolProvince, which case
	 * 13 stores.
	 */
	private City selectedSchoolCity;
	private Province schoolProvince;
	private School selectedSchool;
	/**
	 * Loaded in inflateContent and used by refreshAddressText. When the birth province's name
	 * appears inside this string, the city is not appended.
	 */
	private String provinceCityNames;
	/**
	 * Holds the school type the user picked until applySchoolType copies it into
	 * profile.topEduType. It can differ from the profile's type while the tips dialog is open.
	 */
	protected int schoolType;

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);

		// Watches the space photo URI and everything under it. Any change starts a cursor-type
		// PhotoLoadTask, which redraws the photo wall. onShow unregisters this observer.
		context.getContentResolver().registerContentObserver(ContentUris2.campusSpacePhotoQueryUri, true, profileObserver);

		avatarRow = findViewById(R.id.id_campus_setting_avatar);
		// Clicks on the whole avatar row are passed to avatarControl. The lookup a few lines below
		// runs before any click can arrive.
		avatarRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarControl.onControlClick(v);
			}
		});

		avatarControl = (AvatarEditableControl) findViewById(R.id.id_loocha_item_avatar);
		// The cast requires this view to be created with an Activity context. The same assumption
		// appears in the business-card handler.
		avatarControl.setActivityRef((Activity) getContext());
		avatarControl.setDefaultImage(com.seltevo.portalclient.R.drawable.ic_face_avatar);

		nicknameRow = findViewById(R.id.id_campus_setting_nickname);
		nicknameRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request 12 is handled in onActivityResult3, which sends a changed nickname to
				// the server through NicknameUpdateTask. The extras set the edit limit, title,
				// empty-input tip and no-space rule for ActCampusEdit.
				Intent intent = new Intent(getContext(), ActCampusEdit.class);
				intent.putExtra("editLimit", 12);
				intent.putExtra("data", profile.name);
				intent.putExtra("title", getResources().getString(R.string.modify_nickname));
				intent.putExtra("emptyTip", getResources().getString(R.string.nickname_can_not_empty));
				intent.putExtra("nospace", true);
				startActivityCompat(intent, 12);
			}
		});
		nicknameText = (TextView) findViewById(R.id.id_campus_nickname);

		nameRow = findViewById(R.id.id_campus_setting_name);
		nameRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkRealNameVerified returns true, after a toast, only for realNameStatus 2.
				// Every other status, including 1, opens the real-name screen.
				if (!checkRealNameVerified()) {
					Intent intent = new Intent(getContext(), ActCampusRealName.class);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
		});
		nameText = (TextView) findViewById(R.id.id_campus_name);

		namePrivacyRow = findViewById(R.id.id_campus_setting_name_privacy);
		namePrivacyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// realNameStatus 2 offers the name privacy dialog, and only when a real name
				// exists. Status 1 does nothing. Any other status opens the verification screen.
				if (profile.realNameStatus == 2) {
					if (profile != null && !TextUtils.isEmpty(profile.realName)) {
						privacyTarget = PRIVACY_TARGET_NAME;
						buildPrivacyDialog(profile.realNamePr).show();
					}
				} else if (profile.realNameStatus != 1) {
					Intent intent = new Intent(getContext(), ActCampusRealName.class);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
		});
		namePrivacyText = (TextView) findViewById(R.id.id_campus_name_privacy);
		genderRow = findViewById(R.id.id_campus_setting_gender);
		genderRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gender is display-only here, so a click only shows a toast.
				AppHelper.showToastWithType(ProfileEditControl.this.getContext().getString(R.string.str_gender_can_not_change), 0, 1);
			}
		});
		qrCodeRow = findViewById(R.id.id_campus_my_qrcode);
		qrCodeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileEditControl.this.getContext(), ActMyQrCode.class);
				ProfileEditControl.this.getContext().startActivity(intent);
			}
		});

		genderIcon = (ImageView) findViewById(R.id.id_campus_gender);

		photoWallRow = findViewById(R.id.id_campus_profile_edit_photo_wall);
		photoWallRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				ProfileEditControl.this.getContext().startActivity(intent);
			}
		});

		spaceRow = findViewById(R.id.id_campus_setting_space);
		spaceRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current visible level is the item preselected in the space dialog, so it
				// must be a valid index into spaceVisibleOptions.
				int spaceLevel = profile.visible;
				buildSpaceDialog(spaceLevel).show();
			}
		});

		spaceText = (TextView) findViewById(R.id.id_campus_space_pr);
		birthdayRow = findViewById(R.id.id_campus_setting_birthday);
		birthdayRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthdayPicker();
			}
		});

		birthdayText = (TextView) findViewById(R.id.id_campus_birthday);
		constellationRow = findViewById(R.id.id_campus_setting_constellation);
		// The constellation row may be missing from the layout. A click opens the picker only
		// while no birthday is set, because setting a birthday derives the constellation in
		// birthdaySetListener. refreshProfileView also makes the row unclickable in that case.
		if (null != constellationRow) {
			constellationRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isBlank(profile.birthday)) {
						showConstellationPicker();
					}
				}
			});
		}
		constellationText = (TextView) findViewById(R.id.id_campus_constellation);

		birthdayPrivacyRow = findViewById(R.id.id_campus_setting_birthday_pri);
		birthdayPrivacyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birthday, faculty and mobile privacy dialogs open only once the value they
				// guard is non-empty. Otherwise a toast asks the user to fill it in first.
				if (profile != null && !TextUtils.isEmpty(profile.birthday)) {
					privacyTarget = PRIVACY_TARGET_BIRTHDAY;
					buildPrivacyDialog(profile.birthdayPr).show();
				} else {
					ToastHelper.showToast(getContext(), R.string.plz_set_birsday, 0, 1);
				}
			}
		});
		birthdayPrivacyText = (TextView) findViewById(R.id.id_campus_birthday_pr);

		addressRow = findViewById(R.id.id_campus_setting_address);
		addressRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the home-address chain. Case 23 receives the province and opens city
				// selection with request 24, and case 24 stores both and saves.
				Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
				intent.putExtra("title", getContext().getString(R.string.edit_address));
				startActivityCompat(intent, 23);
			}
		});
		addressText = (TextView) findViewById(R.id.id_campus_address);

		schoolTypeRow = findViewById(R.id.id_campus_setting_school_type);
		schoolTypeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beginLeftSwitch();
			}
		});
		// The school-type row opens the three-way type chooser, and the college row starts the
		// province-first school search, unless the real name is verified.
		schoolTypeText = (TextView) findViewById(R.id.id_campus_type);
		collegeRow = findViewById(R.id.id_campus_setting_college);
		collegeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmpty2();
			}
		});

		collegeText = (TextView) findViewById(R.id.id_campus_college);

		facultyRow = findViewById(R.id.id_campus_setting_college_faculty);
		facultyDivider = findViewById(R.id.id_campus_setting_college_faculty_line);
		facultyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFaculty();
			}
		});
		facultyText = (TextView) findViewById(R.id.id_campus_college_faculty);

		facultyClassRow = findViewById(R.id.id_campus_setting_college_faculty_class);
		facultyClassRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// A feature flag chooses a class list picker or free-text entry. Both use request
				// 16, and case 16 reads the "data" string extra whichever activity answers.
				if (AppConfig.getInstance() != null && AppConfig.getInstance().supportsFeature()) {
					intent = new Intent(getContext(), ActCampusClassSelect.class);
				} else {
					intent = new Intent(getContext(), ActCampusEdit.class);
					intent.putExtra("editLimit", maxClassLength);
					intent.putExtra("title", getContext().getString(R.string.profile_edit_college_faculty_class_title));
					intent.putExtra("data", profile.collegeFacultyClass);
				}
				startActivityCompat(intent, 16);
			}
		});

		facultyClassText = (TextView) findViewById(R.id.id_campus_college_faculty_class);

		yearRow = findViewById(R.id.id_campus_setting_college_faculty_year);
		yearRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Case 17 reads the start year from the int extra edu_start_date.
				Intent intent = new Intent(getContext(), ActCampusDateSelect.class);
				startActivityCompat(intent, 17);
			}
		});
		yearText = (TextView) findViewById(R.id.id_campus_college_faculty_year);

		facultyPrivacyRow = findViewById(R.id.id_campus_setting_college_faculty_pr);
		facultyPrivacyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile != null && !TextUtils.isEmpty(profile.collegeFaculty)) {
					privacyTarget = PRIVACY_TARGET_SCHOOL;
					buildPrivacyDialog(profile.collegeFacultyPr).show();
				} else {
					ToastHelper.showToast(getContext(), R.string.plz_set_school, 0, 1);
				}
			}
		});
		facultyPrivacyText = (TextView) findViewById(R.id.id_campus_college_faculty_pr);
		mobileRow = findViewById(R.id.id_campus_setting_mobile);
		mobileRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 18. Case 18 stores the returned mobile only when it is non-blank and
				// differs from the current one.
				Intent intent = new Intent(getContext(), ActCampusEdit.class);
				intent.putExtra("editLimit", 12);
				intent.putExtra("title", getContext().getString(R.string.profile_edit_mobile_title));
				intent.putExtra("data", profile.mobile);
				intent.putExtra("isMobile", true);
				startActivityCompat(intent, 18);
			}
		});

		mobileText = (TextView) findViewById(R.id.id_campus_mobile);

		mobilePrivacyRow = findViewById(R.id.id_campus_setting_mobile_pr);
		mobilePrivacyRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (profile != null && !TextUtils.isEmpty(profile.mobile)) {
					privacyTarget = PRIVACY_TARGET_MOBILE;
					buildPrivacyDialog(profile.mobilePr).show();
				} else {
					ToastHelper.showToast(getContext(), R.string.plz_set_mobile, 0, 1);
				}
			}
		});

		changePwdRow = findViewById(R.id.id_campus_change_pwd);
		// The change-password row and its divider are shown only when a mobile is
		// bound.
		if (!AppHelper.isMobileBound()) {
			changePwdRow.setVisibility(View.GONE);
			View divider = findViewById(R.id.id_divider);
			if (null != divider) {
				divider.setVisibility(View.GONE);
			}
		}
		// The click listener is attached even when the row is hidden because no mobile is bound.
		if (null != changePwdRow) {
			changePwdRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ActCampusPasswdModify.class);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			});
		}

		mobilePrivacyText = (TextView) findViewById(R.id.id_campus_mobile_pr);

		photoFirst = (UserAvatarLoadableImageView) findViewById(R.id.id_loocha_photo_first);
		photoSecond = (UserAvatarLoadableImageView) findViewById(R.id.id_loocha_photo_second);
		photoThird = (UserAvatarLoadableImageView) findViewById(R.id.id_loocha_photo_third);

		businessCardRow = findViewById(R.id.id_campus_business_card);
		businessCardRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ActCampusProfile.class);
				// When the control is hosted in a fragment, that fragment starts the activity.
				// Otherwise the context is cast to Activity.
				if (getFragment() != null) {
					getFragment().startActivity(intent);
				} else {
					((Activity) getContext()).startActivity(intent);
				}
			}
		});

		// This must be set before refreshProfileView, because refreshAddressText calls contains on
		// it.
		this.provinceCityNames = getResources().getString(R.string.provincity_names);
		refreshProfileView();
	}

	/**
	 * Opens the school-type chooser unless the real name is verified. Changing the type clears the
	 * school, so it is locked the same way as the school itself.
	 */
	protected void beginLeftSwitch() {
		if(!checkRealNameVerified()){
			showSchoolTypeChooser();
		}
	}

	/**
	 * Starts the school search at the province step with request 13. Case 13 then decides whether
	 * a city step is needed.
	 */
	protected void showEmpty2() {
		if(!checkRealNameVerified()){
			Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
			intent.putExtra("title", getContext().getString(R.string.search_school));
			startActivityCompat(intent, 13);
		}
	}

	/**
	 * Faculties are listed per school, so a school server id is required. Without one, the user
	 * gets a toast instead of the picker.
	 */
	protected void selectFaculty() {
		if (!checkRealNameVerified()) {
			if (!StringUtils.isBlank(profile.collegeServerId)) {
				Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
				intent.putExtra("title", getContext().getString(R.string.search_faculty));
				intent.putExtra("school", profile.collegeServerId);
				startActivityCompat(intent, 15);
			} else {
				ToastHelper.showToast(getContext(), R.string.campus_select_school, 0, 1);
			}
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_student_profile_edit;
	}

	@Override
	public int getAsyncQueryToken() {
		// The query token and URI this control supplies to its async-query base class.
		return 3200;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.PROFILE_STUDENT_QUERY;
	}

	/**
	 * There are no selection arguments to reset, so this override does nothing.
	 */
	@Override
	public void clearSelectionArgs() {

	}

	/**
	 * The Handler is created while the field initializes, so it is tied to the looper of the
	 * thread that builds this view, and onChange runs there.
	 */
	private ContentObserver profileObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new PhotoLoadTask(0).execute();
		}
	};

	/**
	 * Reloads profile from prefs and then fills every label from it. In editable mode,
	 * refreshBirthdayText also refreshes the constellation. In non-editable mode, only the
	 * constellation, school, faculty, class, year and privacy labels are filled. Mobile rows and
	 * photos are filled only when editable.
	 */
	public void refreshProfileView() {
		StudentProcessor.loadProfileFromPrefs(this.profile);
		if (isEditable()) {
			refreshNameText();
			refreshAvatar();
			refreshGenderIcon();
			refreshSpaceText();
			// Status 2 shows the real name. Status 1 and the other statuses set hints, which a
			// TextView shows only while its text is empty.
			if (profile.realNameStatus == 2) {
				refreshNameText();
			} else if (profile.realNameStatus == 1) {
				nameText.setHint(R.string.str_real_name_varifying);
			} else {
				nameText.setHint(R.string.str_please_varify_real_name);
			}
			refreshNamePrivacy();
			refreshBirthdayText();
			refreshBirthdayPrivacy();
			refreshAddressText();

		} else {
			refreshConstellationText();
		}
		refreshCollegeText();
		refreshFacultyText();
		refreshFacultyClassText();
		refreshYearText();
		refreshFacultyPrivacy();
		refreshSchoolTypeText();

		if (isEditable()) {
			refreshMobileText();
			refreshMobilePrivacy();
		}
		if (isEditable())
			getPhotoImage();
		if (null != constellationRow) {
			// Matches the click rule in inflateContent: the constellation can be picked by hand
			// only while the birthday is blank.
			constellationRow.setClickable(StringUtils.isBlank(profile.birthday));
		}
	}

	/**
	 * Two independent tasks. One reads the local photo rows and draws them. The other asks the
	 * server to sync the photo wall and returns no cursor.
	 */
	private void getPhotoImage() {
		new PhotoLoadTask(PhotoLoadTask.TASK_TYPE_CURSOR).execute();
		new PhotoLoadTask(PhotoLoadTask.TASK_TYPE_PHOTOS).execute();
	}

	/**
	 * Runs either a local photo query or a server sync off the UI thread, depending on photoType.
	 * Only the query result is handed back to the UI thread.
	 */
	private class PhotoLoadTask extends AsyncTask<Void, Void, Cursor> {
		// photos syncs the photo wall from the server, cursor reads the local copy
		private static final int TASK_TYPE_PHOTOS = 1;
		private static final int TASK_TYPE_CURSOR = 0;
		private int photoType;

		public PhotoLoadTask(int type) {
			this.photoType = type;
		}

		@Override
		protected Cursor doInBackground(Void... voids) {
			return loadPhotoCursor(voids);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			onPhotoCursorLoaded(cursor);
		}

		/**
		 * The cursor type queries the login user's photo messages. If the query throws, the stack
		 * trace is printed and null is returned. The photos type calls syncCampusSpace and always
		 * returns null.
		 */
		protected Cursor loadPhotoCursor(Void... voids) {
			Cursor cursor = null;
			if (photoType == TASK_TYPE_CURSOR) {
				try {
					cursor = SpaceMessageProcessor3.getInstance().queryPublisherPhotoMessages(getContext(), LoochaSettings.getLoginUserId(), "3");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TASK_TYPE_PHOTOS == photoType) {
				SpaceMessageProcessor3.getInstance()
						.syncCampusSpace(getContext(), pageIndex, null, String.valueOf(1603), LoochaSettings.getLoginUserId(), "3");
			}
			return cursor;
		}

		/**
		 * Only cursor-type results are drawn. The cursor is closed right after showPhotoWall reads
		 * it, so nothing keeps it open.
		 */
		protected void onPhotoCursorLoaded(Cursor cursor) {
			if (photoType == TASK_TYPE_CURSOR) {
				if (cursor != null) {
					showPhotoWall(cursor);
					cursor.close();
					cursor = null;
				}
			}
			super.onPostExecute(cursor);
		}
	}

	/**
	 * The wall has three thumbnails but fills at most two. With one row, the first slot shows it.
	 * With two or more rows, the first row goes to the second slot and the next row to the first
	 * slot, while the third slot stays hidden. For example, five rows give row 0 in photoSecond
	 * and row 1 in photoFirst. An empty cursor fails moveToFirst, so the visibility of all three
	 * slots is left unchanged.
	 */
	private void showPhotoWall(Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			int count = cursor.getCount();
			if (count == 0) {
				photoFirst.setVisibility(View.GONE);
				photoSecond.setVisibility(View.GONE);
				photoThird.setVisibility(View.GONE);
			} else if (count == 1) {
				photoFirst.setVisibility(View.VISIBLE);
				photoFirst.loadImage(cursor.getString(cursor.getColumnIndex("_thumb_url_1")));
				photoSecond.setVisibility(View.GONE);
				photoThird.setVisibility(View.GONE);
			} else if (count == 2) {
				photoSecond.setVisibility(View.VISIBLE);
				photoSecond.loadImage(cursor.getString(cursor.getColumnIndex("_thumb_url_1")));
				if (cursor.moveToNext()) {
					photoFirst.setVisibility(View.VISIBLE);
					photoFirst.loadImage(cursor.getString(cursor.getColumnIndex("_thumb_url_1")));
				}
				photoThird.setVisibility(View.GONE);
			} else {
				photoThird.setVisibility(View.GONE);
				photoSecond.setVisibility(View.VISIBLE);
				photoSecond.loadImage(cursor.getString(cursor.getColumnIndex("_thumb_url_1")));
				if (cursor.moveToNext()) {
					photoFirst.setVisibility(View.VISIBLE);
					photoFirst.loadImage(cursor.getString(cursor.getColumnIndex("_thumb_url_1")));
				}
			}
		}
	}

	/**
	 * Sends a nickname change to the server off the UI thread. The status string is "0" on
	 * success, the server's error code for a ServerResponseException, or "-1" for any other
	 * exception.
	 */
	private class NicknameUpdateTask extends AsyncTask<Void, Void, String> {

		String oldNickname;
		String newNickname;

		public NicknameUpdateTask(String oldName, String newName) {
			oldNickname = oldName;
			newNickname = newName;
		}

		@Override
		protected String doInBackground(Void... params) {
			return updateNickname(params);
		}

		@Override
		protected void onPostExecute(String status) {
			onNicknameUpdated(status);
		}

		protected String updateNickname(Void... params) {
			String status;
			try {
				status = StudentProcessor.getInstance().updateName(newNickname);
			} catch (ServerResponseException e) {
				e.printStackTrace();
				status = String.valueOf(e.getCode());
			} catch (Exception e) {
				e.printStackTrace();
				status = "-1";
			}
			return status;
		}

		/**
		 * The progress dialog is dismissed whatever the outcome. Only "0" writes the new name into
		 * profile and saves it locally through StudentProcessor. The label is refreshed every
		 * time, so after a failure it still shows the old name.
		 */
		protected void onNicknameUpdated(String status) {
			dismissProgress();
			if (TextUtils.equals(status, "0")) {
				ProfileEditControl.this.profile.name = this.newNickname;
				Student student = StudentUploadTask.toStudent(ProfileEditControl.this.profile);
				StudentProcessor.getInstance().saveProfile(student, LoochaSettings.getLoginUserId());
			} else if (TextUtils.equals(status, "-1")) {
				// Status "-1" gets the network-error toast, and "1002" gets the sensitive-word
				// toast. Any other code gets a general failure toast.
				ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, 0);
			} else if (TextUtils.equals(status, "1002")) {
				ToastHelper.showToast(getContext(), R.string.nick_has_sensitive_word, 0, 1);
			} else {
				ToastHelper.showToast(getContext(), R.string.nick_modify_fail, 0, 1);
			}
			refreshNicknameText();
		}
	}

	/**
	 * The progress dialog is created once and reused. dismissProgress is safe to call when it was
	 * never shown.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessageRes(R.string.str_campus_handling);
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressLint("NewApi")
	private void showBirthdayPicker() {
		Calendar cal = Calendar.getInstance();
		// An empty birthday or "0" opens the picker at today's date minus 18 years. Otherwise the
		// stored millisecond string is parsed, and a non-numeric value makes parseLong throw here.
		if (TextUtils.isEmpty(profile.birthday) || TextUtils.equals(profile.birthday, "0")) {
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18);
			birthdayPickerDialog = new DateSetDialog(getContext(), birthdaySetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		} else {
			cal.setTimeInMillis(Long.parseLong(profile.birthday));
			birthdayPickerDialog = new DateSetDialog(getContext(), birthdaySetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		// getDatePicker needs API 11. Disabling the text views inside the picker stops typed date
		// entry, so the date can only be changed with the picker's own controls.
		if (Build.VERSION.SDK_INT >= 11) {
			setDisabledTextViews(birthdayPickerDialog.getDatePicker());
		}
		birthdayPickerDialog.show();

	}

	/**
	 * Walks the view tree depth first. It disables and unfocuses every TextView, EditText included
	 * since it is a subclass, and recurses into every other ViewGroup.
	 */
	private void setDisabledTextViews(ViewGroup layout) {
		int n = layout.getChildCount();
		for (int i = 0; i < n; i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TextView) {
				child.setEnabled(false);
				child.setFocusable(false);
				child.setFocusableInTouchMode(false);
			} else if (child instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) child);
			}
		}
	}

	private DatePickerDialog.OnDateSetListener birthdaySetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// cal.set changes only year, month and day, so the time of day comes from the current
			// time. A date later than now is rejected with a toast.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			if (cal.getTimeInMillis() > System.currentTimeMillis()) {
				ToastHelper.showToast(
						getContext(),
						getContext().getString(R.string.birthday_set_wrong), 0, 1);
			} else {
				// The birthday is stored as epoch milliseconds in a string, and the constellation
				// index is derived from the same instant. Saving with false skips the school
				// completeness check.
				profile.birthday = String.valueOf(cal.getTimeInMillis());
				profile.constellation = String.valueOf(Constellation.fromTime(cal.getTimeInMillis())
						.getIndex());
				refreshBirthdayText();
				saveProfile(false);
			}
		}
	};

	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled or failed sub-activity leaves profile
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Codes 1 and 5 are avatar photo results. avatarControl processes the result
				// first, then its URL is copied into both the avatar and the thumbnail and marked
				// as changed before saving.
				case 1:
				case 5:
					if (avatarControl != null) {
						avatarControl.onPhotoResult(requestCode, resultCode, data);
						String url = avatarControl.getUrl();
						profile.avatar = url;
						profile.avatarThumb = url;
						profile.avatarChanged = true;
						saveProfile(false); // save the avatar
					}
					break;
				case 12:
					if (data != null) {
						String nickname = data.getStringExtra("data");
						if (!TextUtils.equals(nickname, profile.name)) {
							showProgress();
							// The server call runs off the UI thread. profile.name changes
							// only after the server replies "0".
							new NicknameUpdateTask(profile.name, nickname).execute();
						}
					}
					break;
				// A blank or unchanged class is ignored. Saving with true runs
				// checkIncompleteField, which can show a dialog instead of uploading.
				case 16:
					if (data != null) {
						String facultyClass = data.getStringExtra("data");
						if (!StringUtils.isBlank(facultyClass) && !facultyClass.equals(profile.collegeFacultyClass)) {
							profile.collegeFacultyClass = facultyClass;
							refreshFacultyClassText();
							saveProfile(true);
						}
					}
					break;
				case 18:
					if (data != null) {
						String mobile = data.getStringExtra("data");
						if (!StringUtils.isBlank(mobile) && !mobile.equals(profile.mobile)) {
							profile.mobile = mobile;
							refreshMobileText();
							saveProfile(false);
						}
					}
					break;
				case 61:
					if (data != null) {
						String name = data.getStringExtra("data");
						if (!StringUtils.isBlank(name) && !name.equals(profile.realName)) {
							profile.realName = name;
							refreshNameText();
							saveProfile(false);
						}
					}
					break;
				// A school pick counts only when its group id differs from the current one and the
				// province from step 13 is present. The school province, college, server id and
				// group id are then all replaced together. The faculty is cleared when the new
				// type needs one.
				case 14:
					if (data != null) {
						selectedSchool = (School) data.getSerializableExtra("school");
						if (selectedSchool != null && selectedSchool.group_id != null
								&& !selectedSchool.group_id.equals(profile.schoolGroupId) && schoolProvince != null && schoolProvince.getId() != null) {
							profile.schoolProvinceName = schoolProvince.name;
							profile.schoolProvinceId = schoolProvince.getId();
							refreshAddressText();
							profile.college = selectedSchool.name;
							profile.collegeServerId = selectedSchool.getId();
							profile.schoolGroupId = selectedSchool.group_id;
							refreshCollegeText();
							if (profile.needsFaculty()) {
								clearFaculty();
							}
							saveProfile(true);
						}
					}
					break;
				// Provinces marked provinCity, or profiles that need a faculty, go straight to
				// school selection with request 14. Others pick a city first with request 27,
				// whose result then opens school selection with the city added.
				case 13:
					if (data != null) {
						schoolProvince = (Province) data.getSerializableExtra("province");
						if (schoolProvince != null && null != schoolProvince.getId()) {
							if (schoolProvince.provinCity || profile.needsFaculty()) {
								Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
								intent.putExtra("title", getContext().getString(R.string.search_school));
								intent.putExtra("province", schoolProvince.getId());
								intent.putExtra("type", profile.topEduType);
								startActivityCompat(intent, 14);
							} else {
								Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
								intent.putExtra("province", schoolProvince.getId());
								intent.putExtra("title", getContext().getString(R.string.search_school));
								startActivityCompat(intent, 27);
							}
						}
					}
					break;
				case 23:
					if (data != null) {
						selectedProvince = (Province) data.getSerializableExtra("province");
						if (selectedProvince != null && !StringUtils.isBlank(selectedProvince.getId())) {
							Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
							intent.putExtra("province", selectedProvince.getId());
							startActivityCompat(intent, 24);
						}
					}
					break;
				// A blank city id is ignored. The province fields are updated only if
				// selectedProvince still holds the step-23 choice.
				case 24:
					if (data != null) {
						selectedCity = (City) data.getSerializableExtra("city");
						if (selectedCity != null && !StringUtils.isBlank(selectedCity.getId())) {
							if (selectedProvince != null) {
								profile.birthProvinceId = selectedProvince.getId();
								profile.birthProvince = selectedProvince.name;
							}
							profile.birthCityId = selectedCity.getId();
							profile.birthCity = selectedCity.name;
							refreshAddressText();
							saveProfile(false);
						}
					}
					break;
				case 27:
					if (data != null) {
						selectedSchoolCity = (City) data.getSerializableExtra("city");
						if (selectedSchoolCity != null && !StringUtils.isBlank(selectedSchoolCity.getId())) {
							Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
							intent.putExtra("title", getContext().getString(R.string.search_school));
							// schoolProvince was stored by case 13 of this same control and is
							// reused as the province extra.
							intent.putExtra("province", schoolProvince.getId());
							intent.putExtra("city", selectedSchoolCity.getId());
							intent.putExtra("type" , profile.topEduType);
							startActivityCompat(intent, 14);
						}
					}
					break;
				// Stores the chosen department's name and id, then saves with the completeness
				// check, because the faculty is part of the school information.
				case 15:
					if (data != null) {
						CampusDepartment department = (CampusDepartment) data.getSerializableExtra("faculty");
						profile.collegeFaculty = department.name;
						profile.collegeFacultyServerId = department.getId();
						refreshFacultyText();
						saveProfile(true);
					}
					break;
				case 17:
					if (data != null) {
						// -1 is the default used when the extra is absent. The year is compared as
						// a string, so for example 2015 against "2015" counts as unchanged.
						int startDate = data.getIntExtra("edu_start_date", -1);
						if (startDate != -1 && !String.valueOf(startDate).equals(profile.collegeYear)) {
							profile.collegeYear = String.valueOf(startDate);
							refreshYearText();
							saveProfile(true);
						}
					}
			}
		}
	}

	@Override
	public void onShow() {
		dismissProgress();
		super.onShow();
		if (null != profileObserver) {
			getContext().getContentResolver().unregisterContentObserver(profileObserver);
		}
	}

	/**
	 * Always true here. Subclasses can return false to skip refreshing the name, avatar, birthday,
	 * address, mobile and photo parts.
	 */
	protected boolean isEditable() {
		return true;
	}

	/**
	 * Builds a new dialog on each call. The chosen index is stored directly into profile.visible,
	 * so the order of spaceVisibleOptions must match the visible values.
	 */
	protected CustomDialog buildSpaceDialog(int spaceLevel) {
		spaceDialog = new CustomDialog.Builder(getContext())
		.setTitleRes(R.string.profile_my_space_setting)
		.setSingleChoiceItems(spaceVisibleOptions, spaceLevel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				profile.visible = which;
				refreshSpaceText();
				dialog.dismiss();
				saveProfile(false);
			}
		}).create();
		return spaceDialog;
	}

	/**
	 * Does nothing when the type is unchanged. Otherwise the pending type goes into schoolType,
	 * and with the tips confirmation the profile changes only when the positive button runs
	 * applySchoolType. Cancelling leaves profile.topEduType as it was.
	 */
	protected void changeSchoolType(int type) {
		schoolType = profile.topEduType;
		if (schoolType != type) {
			schoolType = type;
			if (needsTipsConfirm()) {
				getTipsDialog().show();
			} else {
				applySchoolType();
			}
		}
	}

	/**
	 * Maps between chooser index and topEduType: 0 is 5, college; 1 is 4, technical school; 2 is
	 * 3, middle school. Any other stored type preselects index 0.
	 */
	protected void showSchoolTypeChooser() {
		int selected = 0;
		switch (profile.topEduType) {
			case 3:
				selected = 2;
				break;
			case 4:
				selected = 1;
				break;
			default:
				selected = 0;
		}

		new CustomDialog.Builder(getContext()).setTitleRes(R.string.school_type).setSingleChoiceItems(
				new String[] { getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school), getContext().getString(R.string.campus_search_middle) },
				selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								changeSchoolType(5);
								break;
							case 1:
								changeSchoolType(4);
								break;
							case 2:
								changeSchoolType(3);
								break;
							default:
								break;
						}
					}
				}).create().show();
	}

	/**
	 * Built once and reused, with its message reset on each call. The negative button has no
	 * listener, and only the positive one applies the pending type.
	 */
	private CustomDialog getTipsDialog() {
		if (tipsDialog == null) {
			tipsDialog = new CustomDialog.Builder(getContext()).setTitle4(getContext().getString(R.string.edit_profile))
					.setMessageRes(R.string.profile_edit_college_tips)
					.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applySchoolType();
						}
					}).setNegativeButton(getContext().getString(com.seltevo.portalclient.R.string.cancel), null).create();
		}
		tipsDialog.setContentText(getContext().getString(R.string.profile_edit_college_tips));
		return tipsDialog;
	}

	/**
	 * Applies the pending type, resets the faculty for it, and clears the school. It does not call
	 * saveProfile, so the change reaches the server with the next save, for example after a new
	 * school is picked in case 14.
	 */
	protected void applySchoolType() {
		profile.topEduType = schoolType;
		resetFacultyForSchool();
		refreshSchoolTypeText();
		clearSchoolInfo();
	}

	/**
	 * Blanks the school province, college, server id and group id. The group id being empty means
	 * case 14 treats any school picked next as a change.
	 */
	private void clearSchoolInfo() {
		profile.schoolProvinceName = "";
		profile.schoolProvinceId = "";
		refreshAddressText();
		profile.college = "";
		profile.collegeServerId = "";
		profile.schoolGroupId = "";
		refreshCollegeText();
	}

	/**
	 * Forwards the fragment to avatarControl as well, so its photo requests can go through the
	 * fragment. avatarControl is null until inflateContent has run.
	 */
	@Override
	public void setFragmentRef(Fragment fragmentRef) {
		super.setFragmentRef(fragmentRef);
		if (avatarControl != null) {
			avatarControl.setFragmentRef(fragmentRef);
		}
	}

	private void refreshAvatar() {
		avatarControl.loadImage(profile.avatar);
	}

	private void refreshNameText() {
		nameText.setText(profile.realName);
		nicknameText.setText(profile.name);
	}

	private void refreshNicknameText() {
		nicknameText.setText(profile.name);
	}

	private void refreshGenderIcon() {
		int gender = profile.gender;
		// Gender 1 and 2 select the two gender icons. Any other value removes the image.
		if (gender == 1) {
			genderIcon.setImageResource(R.drawable.ic_gender_boy_checked);
		} else if (gender == 2) {
			genderIcon.setImageResource(R.drawable.ic_gender_girl_checked);
		} else {
			genderIcon.setImageBitmap(null);
		}
	}

	private void refreshSpaceText() {
		int spaceLevel = profile.visible;
		// visible must be a valid index into spaceVisibleOptions, or this lookup throws.
		spaceText.setText(spaceVisibleOptions[spaceLevel]);
	}

	/**
	 * A blank birthday leaves the label as it was. A value that fails to parse or format only
	 * prints a stack trace. The constellation label is refreshed in both cases.
	 */
	private void refreshBirthdayText() {
		String birthday = profile.birthday;
		if (!StringUtils.isBlank(birthday)) {
			try {
				birthdayText.setText(DateUtils2.formatWithPattern(Long.valueOf(birthday), "yyyy/MM/dd"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshConstellationText();
	}

	/**
	 * A stored constellation index takes precedence over one derived from the birthday. A
	 * non-numeric value in either field is ignored and the label is left unchanged.
	 */
	private void refreshConstellationText() {
		try {
			Constellation constellation = null;
			if (!StringUtils.isBlank(profile.constellation)) {
				constellation = Constellation.fromIndex(Integer.parseInt(profile.constellation));
			} else if (!StringUtils.isBlank(profile.birthday)) {
				constellation = Constellation.fromTime(Long.parseLong(profile.birthday));
			}
			if (null != constellation && null != constellationText) {
				constellationText.setText(constellation.getName());
			}
		} catch (NumberFormatException e) {
		}
	}

	private void refreshBirthdayPrivacy() {
		setPrivacyLabel(profile.birthdayPr, birthdayPrivacyText);
	}

	/**
	 * Builds the text as the province plus a space, then the city. The city is skipped when the
	 * province's name appears in provinceCityNames, so such a province shows only as "Province ".
	 */
	protected void refreshAddressText() {
		String addressStrings = "";
		if (!StringUtils.isBlank(profile.birthProvince)) {
			addressStrings = profile.birthProvince + " ";
		}
		if(!this.provinceCityNames.contains(profile.birthProvince) && !StringUtils.isBlank(profile.birthCity)){
			addressStrings += profile.birthCity;
		}
		addressText.setText(addressStrings);
	}

	protected void refreshCollegeText() {
		collegeText.setText(profile.college);
	}

	/**
	 * The divider is shown and hidden together with the faculty row only when
	 * shouldShowFacultyDivider allows it, and either view may be missing from the layout.
	 */
	private void showFacultyRow() {
		if (facultyRow != null) {
			facultyRow.setVisibility(View.VISIBLE);
		}
		if (shouldShowFacultyDivider() && facultyDivider != null) {
			facultyDivider.setVisibility(View.VISIBLE);
		}
	}

	private void hideFacultyRow() {
		if (facultyRow != null) {
			facultyRow.setVisibility(View.GONE);
		}
		if (shouldShowFacultyDivider() && facultyDivider != null) {
			facultyDivider.setVisibility(View.GONE);
		}
	}

	protected boolean shouldShowFacultyDivider() {
		return true;
	}

	protected void refreshFacultyText() {
		facultyText.setText(profile.collegeFaculty);
	}

	private void refreshFacultyClassText() {
		facultyClassText.setText(profile.collegeFacultyClass);
	}

	/**
	 * A non-blank year is put into the year_suffix format string. A blank year is shown as it is.
	 */
	private void refreshYearText() {
		String yearString = profile.collegeYear;
		if (!StringUtils.isBlank(yearString)) {
			yearString = getContext().getString(R.string.year_suffix, yearString);
		}
		yearText.setText(yearString);
	}

	private void refreshFacultyPrivacy() {
		setPrivacyLabel(profile.collegeFacultyPr, facultyPrivacyText);
	}

	private void refreshMobileText() {
		mobileText.setText(profile.mobile);
	}

	private void refreshMobilePrivacy() {
		setPrivacyLabel(profile.mobilePr, mobilePrivacyText);
	}

	private void refreshNamePrivacy() {
		setPrivacyLabel(profile.realNamePr, namePrivacyText);
	}

	/**
	 * Privacy 1 shows friends and 2 shows private. Every other value, 0 included, shows public.
	 * This matches the item order in buildPrivacyDialog, whose index is stored as the privacy
	 * value.
	 */
	private void setPrivacyLabel(int privacy, TextView textView) {
		switch (privacy) {
			case 1:
				textView.setText(R.string.pri_friend);
				break;
			case 2:
				textView.setText(R.string.pri_private);
				break;
			default:
				textView.setText(R.string.pri_public);
		}
	}

	/**
	 * Types 3 and 4 hide the faculty row, and type 5 shows it. Any other value leaves both the
	 * label and the row as they were.
	 */
	private void refreshSchoolTypeText() {
		if (null != schoolTypeText) {
			switch (profile.topEduType) {
				case 3:
					schoolTypeText.setText(getContext().getString(R.string.campus_search_middle));
					hideFacultyRow();
					break;
				case 4:
					schoolTypeText.setText(getContext().getString(R.string.type_technical_school));
					hideFacultyRow();
					break;
				case 5:
					schoolTypeText.setText(getContext().getString(R.string.type_college));
					showFacultyRow();
					break;
			}
		}
	}

	/**
	 * Distinct tags stored in privacyTarget so setPrivacy knows which field the open dialog edits.
	 */
	private static final int PRIVACY_TARGET_MOBILE = 3;
	private static final int PRIVACY_TARGET_SCHOOL = 2;
	private static final int PRIVACY_TARGET_BIRTHDAY = 1;
	private static final int PRIVACY_TARGET_NAME = 4;

	/**
	 * Returns true, after a toast, only for realNameStatus 2. Callers use it to block the name,
	 * school-type, school and faculty edits once the real name is verified.
	 */
	protected boolean checkRealNameVerified() {
		if (profile.realNameStatus == 2) {
			ToastHelper.showToast(getContext(), R.string.toast_already_real_name_user, 0, 1);
			return true;
		}

		return false;
	}

	/**
	 * The faculty flag marks school-related edits. Only those run the completeness check, and an
	 * incomplete profile shows a dialog and uploads nothing, although the edit stays in profile.
	 * For example, setting the class before the year gives checkIncompleteField 3, so the year
	 * dialog appears and the change is submitted with a later save.
	 */
	protected void saveProfile(final boolean faculty) {
		int incompleteField = checkIncompleteField();
		if (faculty && incompleteField != 0) {
			buildIncompleteDialog(incompleteField).show();
		} else {
			UploadManager.getInstance().submitAlternate(profile, null,new EmptyProgressListener() {
				@Override
				public void onResult(final int status) {
					// Every result notifies PROFILE_AVATAR. Status 0 on a school edit also
					// schedules a group refresh. Status 1002 posts a toast and a reload from
					// prefs, and any other status posts a network-error toast, both through the
					// view's handler.
					getContext().getContentResolver().notifyChange(CampusUris.PROFILE_AVATAR, null);
					if (status == 0) {
						if (faculty) {
							GroupProcessor.getInstance().scheduleRefresh();
						}
					} else if (status == 1002) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(BaseApplication.getInstance(), R.string.profile_illege_name, 0, 1);
								refreshProfileView();
							}
						});
					} else {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.R.string.network_error_failed, 0);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Types that need a faculty start with it blank. Other types get the default faculty name with
	 * server id "0", which also satisfies checkIncompleteField's faculty step.
	 */
	public void resetFacultyForSchool() {
		if (profile.needsFaculty()) {
			clearFaculty();
		} else {
			profile.collegeFaculty = getContext().getString(R.string.faculty_default);
			profile.collegeFacultyServerId = String.valueOf(0);
			refreshFacultyText();
		}
	}

	public void clearFaculty() {
		profile.collegeFaculty = "";
		profile.collegeFacultyServerId = "";
		refreshFacultyText();
	}

	/**
	 * Checks college, then faculty, then year, and returns the first blank one as 1, 2 or 3, or 0
	 * when all are set. For example, a set college with a blank faculty returns 2.
	 */
	public int checkIncompleteField() {
		if (StringUtils.isBlank(profile.college))
			return 1;
		else if (StringUtils.isBlank(profile.collegeFaculty))
			return 2;
		else if (StringUtils.isBlank(profile.collegeYear))
			return 3;
		else
			return 0;
	}

	/**
	 * Built once and reused, with the content text swapped for the missing field's name on each
	 * call. A field code outside 1 to 3 sets the content to null. The positive button only closes
	 * the dialog.
	 */
	public CustomDialog buildIncompleteDialog(int field) {
		String fieldName = null;
		switch (field) {
			case 1:
				fieldName = getContext().getString(R.string.profile_not_complete_college);
				break;
			case 2:
				fieldName = getContext().getString(R.string.profile_not_complete_faculty);
				break;
			case 3:
				fieldName = getContext().getString(R.string.profile_not_complete_year);
				break;
		}
		if (incompleteDialog == null) {
			incompleteDialog = new CustomDialog.Builder(getContext()).setTitle4(getContext().getString(R.string.edit_profile))
					.setMessageRes(R.string.profile_not_complete_college)
					.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		incompleteDialog.setContentText(fieldName);
		return incompleteDialog;
	}

	private void showConstellationPicker() {
		// 12 is the preselected index when neither the stored constellation nor the birthday
		// yields one. Parse failures keep that value.
		int constellation = 12;
		try {
			if (!StringUtils.isBlank(profile.constellation)) {
				constellation = Integer.parseInt(profile.constellation);
			} else if (!StringUtils.isBlank(profile.birthday)) {
				constellation = Constellation.fromTime(Long.parseLong(profile.birthday))
						.getIndex();
			}
		} catch (NumberFormatException e) {
		}
		new CustomDialog.Builder(this.getContext())
				.setTitle4(getContext().getString(R.string.title_select_constellation))
				.setSingleChoiceItems(Constellation.getNames(true), constellation, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is indexed the same way as Constellation.fromIndex, so the
						// tapped position maps straight to a constellation.
						Constellation selected = Constellation.fromIndex(which);
						setConstellation(selected);
						dialog.dismiss();
					}

				}).create().show();
	}

	/**
	 * Dismisses any privacy dialog still showing before replacing the field, so only one is
	 * tracked. The items are ordered public, friend, private, and the tapped index becomes the
	 * stored privacy value.
	 */
	private CustomDialog buildPrivacyDialog(int privacy) {
		if (privacyDialog != null && privacyDialog.isShowing()) {
			privacyDialog.dismiss();
		}
		privacyDialog = new CustomDialog.Builder(this.getContext())
				.setTitle4(getContext().getString(R.string.pri_range))
				.setSingleChoiceItems(
						new String[] { getContext().getString(R.string.pri_public), getContext().getString(R.string.pri_friend),
								getContext().getString(R.string.pri_private) }, privacy, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setPrivacy(which);
								dialog.dismiss();
							}
						}).create();
		return privacyDialog;
	}

	/**
	 * A null choice or one equal to the stored index neither saves nor refreshes.
	 */
	private void setConstellation(Constellation selected) {
		if (selected != null && !String.valueOf(selected.getIndex()).equals(profile.constellation)) {
			profile.constellation = String.valueOf(selected.getIndex());
			refreshConstellationText();
			saveProfile(false);
		}
	}

	/**
	 * Writes the choice into the field selected by privacyTarget, refreshing and saving only when
	 * the value actually changed. The target is cleared afterwards, so the next dialog must set it
	 * again.
	 */
	private void setPrivacy(int priv) {
		switch (privacyTarget) {
			case PRIVACY_TARGET_BIRTHDAY:
				if (profile.birthdayPr != priv) {
					profile.birthdayPr = priv;
					refreshBirthdayPrivacy();
					saveProfile(false);
				}
				break;
			case PRIVACY_TARGET_MOBILE:
				if (profile.mobilePr != priv) {
					profile.mobilePr = priv;
					refreshMobilePrivacy();
					saveProfile(false);
				}
				break;
			case PRIVACY_TARGET_SCHOOL:
				if (profile.collegeFacultyPr != priv) {
					profile.collegeFacultyPr = priv;
					refreshFacultyPrivacy();
					saveProfile(false);
				}
				break;
			case PRIVACY_TARGET_NAME:
				if (profile.realNamePr != priv) {
					profile.realNamePr = priv;
					refreshNamePrivacy();
					saveProfile(false);
				}
				break;
			default:
				break;

		}
		privacyTarget = -1;
	}

	/**
	 * Always true here, so every school-type change asks for confirmation first. Subclasses can
	 * return false to apply it at once.
	 */
	protected boolean needsTipsConfirm() {
		return true;
	}
}
