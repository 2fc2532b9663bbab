/*
 * Contact invite page that works only after the user has agreed to upload contacts. showLoading
 * checks the "key_post_contacts" preference. When it is off, a cached confirm dialog asks for
 * consent. Confirming stores the choice, starts an async contact upload and calls showLoading
 * again to build the list. Cancelling stores the refusal and closes. Once built,
 * CampusInviteControl carries the SMS text, is added to the page once, and reports selection
 * changes back to this activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.CampusInviteControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

public class ActCampusInvite extends SecondaryPageActivity implements CheckableCursorAdapter.SelectionListener {

    private CampusInviteControl inviteControl;
    private String title;
    private String inviteMessage;
    private CustomDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, because applyExitAnimation uses the title
        // during base creation.
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            inviteMessage = getIntent().getStringExtra("invite_message");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View applyExitAnimation() {
        getPageControl().setTitleText(title);
        return null;
    }

    @Override
    protected void showLoading() {
        boolean uploadContacts = AppHelper.getBooleanPref(getApplicationContext(), "key_post_contacts");
        if (!uploadContacts) {
            returnToHome().show();
        } else {
            // The control is built and added to the page only on the first call, so repeated
            // showLoading calls just make it visible again.
            if (inviteControl == null) {
                inviteControl = new CampusInviteControl(this);
                inviteControl.setSmsContent(inviteMessage);
                inviteControl.inflateContent(this);
                inviteControl.getLoadContentAdapter().setSelectionListener(this);
                inviteControl.onHide();
                addPageView(inviteControl);
            }
            inviteControl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (inviteControl != null) {
            inviteControl.onShow();
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (inviteControl != null) {
            inviteControl.onHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inviteControl != null) {
            inviteControl.pause();
        }
    }

    @Override
    public void onSelectionChanged(boolean isAllSelected, int selectionCount) {
        inviteControl.getLoadContentAdapter().getSelectedCount();
        AppLogger.debug("ActCampusInvite", new Object[]{"updateAllState all selected is: ", Boolean.valueOf(isAllSelected)});
        // Keeps the control's select-all state in step with the adapter, for example turning
        // select-all mode off as soon as one contact is deselected.
        inviteControl.setSelectAllMode(isAllSelected);
    }

    /**
     * Builds the consent dialog once and caches it. Both buttons record that the choice was shown
     * on this page, and store the decision in both the preference and LoochaSettings.postContacts.
     */
    private CustomDialog returnToHome(){
        if(permissionDialog == null){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitleRes(R.string.menu_dialog_default_title);
            builder.setMessage((CharSequence) getString(R.string.str_enable_upload_contactes));
            builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AppHelper.setBooleanPref(getApplicationContext(), "key_post_contacts_choice_show_in_contacts_invite_page", true);
                    AppHelper.setBooleanPref(getApplicationContext(), "key_post_contacts", true);
                    LoochaSettings.postContacts = true;
                    ContactInviteProcessor.getInstance().uploadLocalContactsAsync();
                    // With the preference now true, this call takes the branch that builds and
                    // shows the invite list.
                    showLoading();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AppHelper.setBooleanPref(getApplicationContext(), "key_post_contacts_choice_show_in_contacts_invite_page", true);
                    AppHelper.setBooleanPref(getApplicationContext(), "key_post_contacts", false);
                    LoochaSettings.postContacts = false;
                    finish();
                }
            });
            permissionDialog = builder.create();
        }
        return permissionDialog;
    }
}
