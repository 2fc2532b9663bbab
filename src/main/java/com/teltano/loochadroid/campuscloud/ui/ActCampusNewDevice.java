/*
 * Asks with a yes/no dialog whether local contacts may be uploaded, and exists only while that
 * dialog is up. Yes stores the preference and change flag as true, then starts an asynchronous
 * contact upload if LoochaSettings.postContacts reads true. No stores both as false. Either way
 * the dialog is dismissed, and its dismiss listener finishes the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

public class ActCampusNewDevice extends LegacyBaseActivity {
	private CustomDialog dialog5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog5 = new CustomDialog.Builder(this).setTitle(R.string.menu_dialog_default_title).setMessage(R.string.new_devices_contacts_toips).setPositiveButton(R.string.yes,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        LoochaSettings.setPostContacts(true);
	                        ContactInviteProcessor.getInstance().saveChangeFlag(true);
	                        if(LoochaSettings.postContacts) {
	                            ContactInviteProcessor.getInstance().uploadLocalContactsAsync();
	                        }
	                    }
	                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ContactInviteProcessor.getInstance().saveChangeFlag(false);
                        LoochaSettings.setPostContacts(false);
					}
				}).create();
		// Every dismissal ends the activity, whether it comes from either button, the back key or
		// the dismiss in onDestroy.
		dialog5.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog5.show();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed is dismissed first, so its window
		// is not left attached to a dead activity.
		if (dialog5 != null && dialog5.isShowing()) {
			dialog5.dismiss();
		}
		super.onDestroy();
	}

	
}
