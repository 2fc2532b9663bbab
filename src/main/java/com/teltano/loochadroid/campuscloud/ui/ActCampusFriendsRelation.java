/*
 * Contact-relation screen of a given type with a caller-supplied title. For type "1" the user must
 * first allow uploading contacts: while the "key_post_contacts" preference is false, a confirm
 * dialog is shown instead of the list. Confirming stores the choice, starts the contact upload and
 * calls showLoading again, which then builds the FriendsOtherRelationControl. Other types build
 * the control at once, and its onHide, pause and onShow calls are driven from the activity
 * lifecycle.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.controls.FriendsOtherRelationControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppHelper;

/**
 * 
 * 功能描述：好友通讯录.
 * 
 */
@ActivityConfig(needLogin = true, needProfile = true)
public class ActCampusFriendsRelation extends SecondaryPageActivity {
	private String title;
	private String type;
	private FriendsOtherRelationControl relationControl;

	@Override
	protected void onCreate(Bundle icicle) {
		Intent intent = this.getIntent();
		// Extras are read before super.onCreate; a missing title stays null and is still passed to
		// setTitleText.
		if (intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		super.onCreate(icicle);
	}

	@Override
	protected View applyExitAnimation() {
		this.getPageControl().setTitleText(title);
		return null;
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		// Only type "1" is gated. Once the preference is true, or for any other type, the control
		// is built on the first call and reused afterwards.
		if(!AppHelper.getBooleanPref(getApplicationContext(),"key_post_contacts") && String.valueOf(1).equals(type)){
			returnToHome().show();
		}else if (relationControl == null) {
			relationControl = new FriendsOtherRelationControl(this);
			relationControl.setType(type);
			relationControl.inflateContent(this);
			// onHide is called right after creation and again on each resume.
			relationControl.onHide();
			addPageView(relationControl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (relationControl != null) {
			relationControl.onHide();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (relationControl != null) {
			relationControl.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (relationControl != null) {
			// onShow runs here, after the superclass teardown.
			relationControl.onShow();
		}
	}

	private CustomDialog dialog4;
	/**
	 * Builds the dialog once and caches it in dialog4. Both buttons record that the choice was
	 * shown and store the answer in the preference and in LoochaSettings.postContacts. Only
	 * confirm starts the asynchronous contact upload and re-runs showLoading. After cancel the
	 * preference stays false, so a later showLoading shows this dialog again instead of the list.
	 */
	private CustomDialog returnToHome() {
		if (dialog4 == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.menu_dialog_default_title);
			builder.setMessage((CharSequence) getString(R.string.str_set_post_contacts_prompt,getString(R.string.app_name)));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
					AppHelper.setBooleanPref(getApplicationContext(),"key_auto_post_contacts_choice_show_in_friends_relation_page", true);
					AppHelper.setBooleanPref(getApplicationContext(),"key_post_contacts",true);
					LoochaSettings.postContacts = true;
					ContactInviteProcessor.getInstance().uploadLocalContactsAsync();
					showLoading();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					AppHelper.setBooleanPref(getApplicationContext(),"key_auto_post_contacts_choice_show_in_friends_relation_page", true);
					AppHelper.setBooleanPref(getApplicationContext(),"key_post_contacts",false);
					LoochaSettings.postContacts = false;
				}
			});
			dialog4 = builder.create();
		}
		return dialog4;
	}
}
