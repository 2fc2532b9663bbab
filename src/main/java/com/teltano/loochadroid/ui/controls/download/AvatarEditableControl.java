/*
 * Turns a loadable image into a tappable avatar editor. A click shows a cached dialog offering
 * camera or gallery, and each choice goes through PhotoPicker with request code 1 or 5. The host
 * must forward its activity result to onPhotoResult, which loads the first returned file into the
 * view. The fragment and activity are held only weakly; without setFragmentRef, PhotoPicker is
 * handed a null fragment. A custom default image, once set, also serves as the broken-image
 * picture.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AvatarEditableControl extends LoadableImageView {

	private WeakReference<Fragment> fragmentRef;

	private WeakReference<Activity> activityRef;

	private CustomDialog dialog;

	public AvatarEditableControl(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onControlClick(v);

			}
		});
	}

	public AvatarEditableControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onControlClick(v);
			}
		});
	}

	@Override
	protected int getBrokenImage() {
		// Falls back to the custom default when one is set, so a failed load shows the same
		// picture; -1 means none was set.
		return defaultImage != -1 ? defaultImage : super.getBrokenImage();
	}

	/**
	 * The dialog is created on the first call and reused, so its title is read only once; a later
	 * setDialogTitle does not change an already built dialog.
	 */
	private CustomDialog buildDialog(int crop_x, int crop_y) {

		if (dialog == null) {
			dialog = new CustomDialog.Builder(getContext()).setTitle4(getDialogTitle()).setListItems(new String[] { getContext().getString(R.string.take_photo), getContext().getString(R.string.photo_gallery) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						// getContext() must be an Activity or this cast throws; the last argument,
						// 1, is the request code that onPhotoResult accepts for the camera.
						PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), 1, 1, 1);
						break;
					case 1:
						// Request code 5 marks a gallery pick and must stay in step with the check
						// in onPhotoResult.
						PhotoPicker.pickCroppedImage(getFragment(), (Activity) getContext(), 1, 1, 5);
						break;
					}
				}
			}).create();
		}
		return dialog;
	}

	public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
		// Handles only the two codes the dialog uses; returning false lets the caller deal with
		// any other result.
		if (resultCode == Activity.RESULT_OK && (requestCode == 5 || requestCode == 1) && data != null) {
			ArrayList<String> fileList = data.getStringArrayListExtra("_result_file_list");
			// The intent must carry a non-empty list under this key; only its first path is
			// loaded.
			String filePath = fileList.get(0);
			if (!StringUtils.isBlank(filePath)) {
				loadImage(filePath);
				return true;

			}
		}
		return false;
	}

	private boolean enabled = false;

	public void onControlClick(View view) {
		buildDialog(1, 5).show();
	}

	private String dialogTitle;

	public String getDialogTitle() {
		// A null or blank title falls back to the localized default, which is then stored.
		if (StringUtils.isBlank(dialogTitle)) {
			dialogTitle = getContext().getString(R.string.modify_avatar);
		}
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setActivityRef(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	private Activity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}

	/**
	 * -1 means no custom default, so getDefaultImage and getBrokenImage defer to the parent's
	 * images.
	 */
	private int defaultImage = -1;

	@Override
	public int getDefaultImage() {
		return defaultImage != -1 ? defaultImage : super.getDefaultImage();
	}

	@Override
	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void setFragmentRef(Fragment fragment) {
		this.fragmentRef = new WeakReference<>(fragment);
	}

	public Fragment getFragment(){
		return fragmentRef != null ? this.fragmentRef.get() : null;
	}


}
