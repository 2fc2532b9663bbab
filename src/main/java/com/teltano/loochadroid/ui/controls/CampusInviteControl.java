/*
 * Lists contacts to invite, with a search header, a select-all box and a confirm button. A search
 * keyword becomes the only selection argument, or none when it is blank. Confirm opens a charge
 * warning, and its positive button runs SendSmsTask. That task sends the checked contacts' numbers
 * to the invite processor, opens an SMS to them if that call succeeds, and then uploads the
 * numbers. A progress dialog covers the task from start to finish.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.InviteContact;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.adapter.AdapterFriendInvite;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CampusInviteControl extends AbstractControl implements SearchPanelListener {
    /**
     * Built lazily in getHeadView and reused afterwards.
     */
    protected AutoSearchWithAdd searchHead;
    protected AdapterFriendInvite adapter;

    private CheckBox selectAllBox;
    private View confirmView;
    private CustomDialog tipsDialog;
    private String smsContent;
    private CustomProgressDialog progressDialog;

    public CampusInviteControl(Context context) {
        super(context);
    }

    public CampusInviteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_contact_invite_body_control;
    }

    @Override
    public int getAsyncQueryToken() {
        return 90012;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.CONTACT_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 90013;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.CONTACT_UPDATE;
    }

    /**
     * Built once, so setSmsContent reaches the adapter only if it is called before the first call
     * here.
     */
    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterFriendInvite(getContext());
            adapter.setCustomInviteContent(smsContent);
        }
        return adapter;
    }

    /**
     * searchHead and adapter must already exist once super.inflateContent returns, or the last two
     * lines throw.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        listView.setHeaderDividersEnabled(false);
        selectAllBox = (CheckBox) findViewById(R.id.id_campus_select_all);
        selectAllBox.setChecked(false);
        selectAllBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClick();
            }
        });
        confirmView = findViewById(R.id.id_campus_confirm);
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        // Hides the add button after inflation, whatever getVisibilityAdd returned when the header
        // was created.
        searchHead.setAddVisibility(View.GONE);
        adapter.setChoiceMode(2);
    }

    @Override
    public View getHeadView() {
        if (searchHead == null) {
            searchHead = new AutoSearchWithAdd(getContext());
            searchHead.setSearchPanelListener(this);
            searchHead.setSearchHint(R.string.hint_search_contact_list);
            searchHead.setAddVisibility(getVisibilityAdd());
        }
        return searchHead;
    }

    /**
     * Reads the box state after the click has toggled it and applies that state to every row.
     */
    public void onSelectAllClick() {
        AppLogger.debug("AsyncControl","onSelectClick, and selected is: ", selectAllBox.isChecked());
        if (selectAllBox.isChecked()) {
            contentAdapter.setAllSelected(true);
        } else {
            contentAdapter.setAllSelected(false);
        }
    }

    public void onConfirmClick() {
        getTipsDialog().show();
    }

    /**
     * Left empty, so this control never shows the base loading indicator.
     */
    @Override
    public void showLoading() {
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
    }

    /**
     * A blank keyword such as "  " leaves no arguments, so the query runs unfiltered.
     */
    @Override
    public void onSearch(String keyword) {
        selectionArgs.clear();
        if (!StringUtils.isBlank(keyword)) {
            selectionArgs.add(keyword);
        }
        startQuery();
    }

    @Override
    public void clearSelectionArgs() {

    }

    /**
     * Subclasses can override this, but it is read only when the header is created.
     */
    protected int getVisibilityAdd() {
        return View.VISIBLE;
    }

    @Override
    protected int getEmptyString() {
        return R.string.str_no_data_contact_invite;
    }

    /**
     * setChecked does not fire the box's click listener, so rows are not reselected by this call.
     */
    public void setSelectAllMode(boolean selected) {
        AppLogger.debug("AsyncControl","setSelectAllMode, and selected is: ", selected);
        selectAllBox.setChecked(selected);
    }

    /**
     * Reads the adapter's checked contacts on the background thread. The numbers are sent to the
     * invite processor first, and the SMS is opened only if that call returns true.
     */
    private class SendSmsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (getLoadContentAdapter() != null) {
                List<Object> selectedContacts = ((AdapterFriendInvite) getLoadContentAdapter()).getCheckedContacts();
                int size = selectedContacts.size();
                List<String> itemList = new ArrayList<String>();
                boolean isSuccess = false;
                Invite invite = new Invite();
                invite.mobiles = new ArrayList<>(size);
                // The adapter returns a List of Object, which is cast through a raw List so each
                // item can be read as an InviteContact.
                for (InviteContact contact : (List<InviteContact>) (List) selectedContacts) {
                    invite.mobiles.add(contact.number);
                }
                // A connection or response-code failure shows the network error toast, and a
                // server response failure shows the invite-failed toast. In every failure case
                // isSuccess stays false.
                try {
                    isSuccess = ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class).acceptInvite(invite);
                } catch (ConnectException e) {
                    ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, 0);
                } catch (ResponseCodeException e) {
                    ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, 0);
                } catch (ServerResponseException e) {
                    ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.invite_fail, 0, 1);
                }
                if (isSuccess) {
                    String numbers = "";
                    for (InviteContact contact : (List<InviteContact>) (List) selectedContacts) {
                        itemList.add(contact.number);
                        // Numbers are joined with a trailing separator. For example, two contacts
                        // give "123;456;".
                        numbers += contact.number + ";";
                    }
                    CampusHelper.sendSms(getContext(), numbers, getSMSContent());
                }
                // Runs whether or not the invite succeeded. After a failure, itemList is empty.
                ContactInviteProcessor.getInstance().uploadMobiles(itemList);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            finishSending(s);
        }

        /**
         * Dismisses the progress dialog that onPreExecute showed.
         */
        protected void finishSending(String s) {
            getProgressDialog().dismiss();
            super.onPostExecute(s);
        }
    }

    /**
     * Built once. The message is formatted with the app name, and each confirm creates a new task
     * because an AsyncTask instance can only execute once.
     */
    private CustomDialog getTipsDialog() {
        if (tipsDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title);
            builder.setMessage(getContext().getString(R.string.str_invite_sms_charge, getContext().getString(com.seltevo.portalclient.R.string.app_name)));
            builder.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new SendSmsTask().execute();
                }
            });
            builder.setNegativeButton(getContext().getString(com.seltevo.portalclient.R.string.cancel), null);
            tipsDialog = builder.create();
        }
        return tipsDialog;
    }

    /**
     * Uses the saved invite text if it is not blank. Otherwise it formats the default with the app
     * name, the short download address and the current user's name. Any literal "{name}" is then
     * replaced, so for a user named X, "join {name}" becomes "join X".
     */
    private String getSMSContent() {
        String content = LoochaSettings.getInviteSmsContent();
        if (StringUtils.isBlank(content)) {
            String shareName = getContext().getString(com.seltevo.portalclient.R.string.app_name);
            String address = getContext().getString(com.teltano.loochadroid.R.string.str_short_download_address);
            content = getContext().getString(com.teltano.loochadroid.R.string.invite_sms_content, shareName, address, LoochaSettings.getCurrentUser().name);
        }
        if (content.contains("{name}")) {
            content = content.replace("{name}", LoochaSettings.getCurrentUser().name);
        }

        return content;
    }

    /**
     * Created lazily with a spinner style, and shared by every send.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
}
