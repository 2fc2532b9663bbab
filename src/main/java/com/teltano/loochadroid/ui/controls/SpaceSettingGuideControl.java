/*
 * Shows a full-screen dialog that guides the current user through setting an avatar and then a
 * name, with the two steps held as pages of a ViewFlipper. show builds the dialog, lets initViews
 * inflate the pages and decide whether the guide is needed at all, and only then displays it.
 * Clicks move forward through the pages or close the dialog. The hosting screen must forward
 * activity results to handleActivityResult so that a picked image or an edited name reaches the
 * views. Every way the guide ends, whether by dismissal or by being skipped up front, reaches
 * DismissListener.onRetry.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpaceSettingGuideControl implements View.OnClickListener {
	private DismissListener dismissListener;
	private Context context;
	private Dialog dialog;
	/**
	 * Set only once an image result has arrived; until then the submit button reopens the picker
	 * instead of advancing.
	 */
	private boolean avatarSelected = false;
	private int maxNameLength = 16;

	private ViewFlipper flipper;
	private AvatarEditableControl avatarControl;
	private Button submitButton;
	private Button skipButton;
	private Button finishButton;
	private EditText nameEdit;
	private WeakReference<Fragment> fragmentRef;

	public SpaceSettingGuideControl(Context ctx) {
		context = ctx;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Reuses an existing dialog but re-registers the dismiss listener on each call; the views are
	 * re-inflated every time, so earlier input on the pages is discarded.
	 */
	public void show(Context ctx) {
		if (dialog == null) {
			dialog = new Dialog(ctx, R.style.dialog_fullscreen);
		}
		// Fires for every dismissal, including taps outside the dialog, which
		// setCanceledOnTouchOutside below allows.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onRetry();
				}
			}
		});
		// initViews clears dialog when the guide is not needed, so nothing is shown then.
		initViews(ctx);
		if (dialog == null) {
			return;
		}
		dialog.setContentView(flipper);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setWindowAnimations(R.style.animation_popup);
	}

	/**
	 * Only a showing dialog is dismissed and cleared; a dialog that was created but is not showing
	 * stays in the field.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void initViews(Context ctx) {
		flipper = (ViewFlipper) LayoutInflater.from(ctx).inflate(R.layout.layout_campus_me_setting_guide, null);
		avatarControl = (AvatarEditableControl) flipper.findViewById(R.id.id_icon_avatar);
		submitButton = (Button) flipper.findViewById(R.id.id_button_submit);
		skipButton = (Button) flipper.findViewById(R.id.id_button_skip);
		finishButton = (Button) flipper.findViewById(R.id.id_button_finish);
		nameEdit = (EditText) flipper.findViewById(R.id.id_edit_name);
		nameEdit.setText(LoochaSettings.getCurrentUser().name);
		skipButton.setText(R.string.skip_with_blank);
		avatarControl.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		// With an avatar already set, the avatar page is skipped. An unverified user with an empty
		// name goes straight to the name page, and anyone else never sees the guide.
		if (!StringUtils.isBlank(LoochaSettings.getCurrentUser().avatar)) {
			if (!VerifiedUserProcessor.getInstance().isVerified(LoochaSettings.getLoginUserId()) && TextUtils.isEmpty(LoochaSettings.getCurrentUser().name)) {
				flipper.showNext();
			} else {
				// dismiss only clears a showing dialog, and this one has not been shown yet, so
				// the field is nulled explicitly. onRetry is called directly because no dismiss
				// event will fire.
				dismiss();
				dialog = null;
				if (dismissListener != null) {
					dismissListener.onRetry();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_icon_avatar:
				pickAvatar();
				break;
			case R.id.id_button_submit:
				// Uses the same rule as the skip button: move to the name page only for an
				// unverified user with no name, otherwise close.
				if (avatarSelected) {
					flipper.setInAnimation(createSlideInAnimation());
					flipper.setOutAnimation(createSlideOutAnimation());
					if (!VerifiedUserProcessor.getInstance().isVerified(LoochaSettings.getLoginUserId()) && TextUtils.isEmpty(LoochaSettings.getCurrentUser().name)) {
						flipper.showNext();
					} else {
						dismiss();
					}
				} else {
					pickAvatar();
				}
				break;
			case R.id.id_button_skip:
				flipper.setInAnimation(createSlideInAnimation());
				flipper.setOutAnimation(createSlideOutAnimation());
				if (!VerifiedUserProcessor.getInstance().isVerified(LoochaSettings.getLoginUserId()) && TextUtils.isEmpty(LoochaSettings.getCurrentUser().name)) {
					flipper.showNext();
				} else {
					dismiss();
				}
				break;
			case R.id.id_button_finish:
				dismiss();
				break;
		}
	}

	/**
	 * Slides the incoming page into place from one parent width to the right over 500 ms, speeding
	 * up as it goes; the slide-out below moves the old page one width to the left.
	 */
	private Animation createSlideInAnimation() {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	private Animation createSlideOutAnimation() {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Hands the avatar control the host fragment, which is null when none is held, and triggers
	 * the control's own click handling with no view to start picking an image.
	 */
	private void pickAvatar() {
		avatarControl.setFragmentRef(getFragment());
		avatarControl.onControlClick(null);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Request codes 1 and 5 with an OK result carry a file list, and its first entry
			// becomes the avatar; the skip button then reads as next.
			if (resultCode == Activity.RESULT_OK && (1 == requestCode || requestCode == 5)) {
				ArrayList<String> result = data.getStringArrayListExtra("_result_file_list");
				avatarControl.loadImage(result.get(0));
				skipButton.setText(R.string.next);
				avatarSelected = true;
			} else if (requestCode == 61 && data != null) {
				String edit = data.getStringExtra("data");
				if (!StringUtils.isBlank(edit)) {
					nameEdit.setText(edit);
				}
			}
		}
	}

	public Fragment getFragment() {
		// Returns null when no fragment reference is held or when it has been collected.
		return fragmentRef != null ? fragmentRef.get() : null;
	}

	public interface DismissListener {
		public void onRetry();
	}
}
