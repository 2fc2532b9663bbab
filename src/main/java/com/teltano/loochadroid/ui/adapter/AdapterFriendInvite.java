/*
 * Lists phone contacts from a cursor and lets the user send an app invitation by SMS to one
 * number. Each row shows a scaled contact photo, a shortened name and the number. The arrow view
 * holds that number in its tag; tapping it either starts SendInviteTask at once or first shows a
 * cached confirmation dialog, depending on a stored "no prompt" preference. SendInviteTask
 * registers the invite with the server in the background, sends the SMS only if that succeeds and
 * a SIM is ready, then uploads the number. Selection support through check boxes and
 * getCheckedContacts follows getChoiceMode, which this class fixes at none.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.InviteContact;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class AdapterFriendInvite extends CheckableCursorAdapter {
    public final static String TAG = AdapterFriendInvite.class.getSimpleName();
    /**
     * When true, the SMS is sent even if no SIM reports ready; it starts false and nothing here
     * sets it.
     */
    private static boolean skipSimCheck = false;
    /**
     * Set by setCustomInviteContent; it takes priority over the stored SMS text in
     * getInviteContent.
     */
    private String customInviteContent;
    /**
     * Created together with the confirmation dialog and read in its confirm handler to decide
     * whether to store the skip-dialog preference.
     */
    private CheckBox noPromptCheckBox;
    private CustomProgressDialog progressDialog;
    private CustomDialog confirmDialog;
    /**
     * Number that the cached confirmation dialog sends to; overwritten on every showInviteDialog
     * call.
     */
    private String inviteNumber;

    public AdapterFriendInvite(Context context) {
        this(context, R.layout.layout_loocha_contact_invite_item);
    }

    public AdapterFriendInvite(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = super.newView(context, cursor, parent);
        ContactHolder holder = new ContactHolder();
        holder.avatar = (UserAvatarLoadableImageView) result.findViewById(R.id.id_loocha_friends_item_avatar);
        holder.groupView = result.findViewById(R.id.id_loocha_friends_item_group);
        // Tapping the row group goes to onCheckClick, which only changes selection when a choice
        // mode is active.
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckClick(v);
            }
        });
        holder.checkBox = (CheckBox) result.findViewById(R.id.id_loocha_friends_item_check);
        holder.nameText = (TextView) result.findViewById(R.id.id_loocha_friends_item_name);
        holder.titleText = (TextView) result.findViewById(R.id.id_loocha_friends_item_title);
        holder.phoneText = (TextView) result.findViewById(R.id.id_loocha_friends_item_phone);
        holder.reasonText = (TextView) result.findViewById(R.id.id_campus_friend_recommend_item_reason);
        holder.arrowView = result.findViewById(R.id.id_loocha_friends_item_arrow);
        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = v.getTag().toString();
                // Once the user ticks "do not prompt again", this stored flag makes every later
                // tap send straight away without the dialog.
                if (AppHelper.getBooleanPref(getContext(), "key_send_invite_no_dialog")) {
                    new SendInviteTask(number).execute();
                } else {
                    showInviteDialog(number).show();
                }
            }
        });
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactHolder holder = (ContactHolder) view.getTag();
        String string_photo_id = cursor.getString(cursor.getColumnIndex("_photo_id"));
        String name = cursor.getString(cursor.getColumnIndex("_display_name"));
        String string_number = cursor.getString(cursor.getColumnIndex("_number"));
        String string_contact_id = cursor.getString(cursor.getColumnIndex("_contact_id"));
        // Names are shortened with truncateBytes at a limit of 12, using the one-character
        // ellipsis resource as the suffix; getCheckedContacts makes the same call, so both show
        // the same name.
        name = StringUtils.truncateBytes(name, 12, getContext().getResources().getString(R.string.one_char_with_three_dot), false);
        InviteContact contact = new InviteContact();
        contact.contactId = string_contact_id;
        contact.name = name;
        contact.number = string_number;
        int position = cursor.getPosition();
        // The row position is stored on the group view so that onCheckClick can toggle the right
        // row.
        holder.groupView.setTag(com.teltano.loochadroid.R.id.position, position);
        bindCheckState(holder, position);
        // Returns null when either id is not a number, which leaves the avatar empty.
        Bitmap avatarImg = loadContactAvatar(string_photo_id, string_contact_id);
        holder.avatar.setImageBitmap(avatarImg);
        holder.nameText.setText(name);
        holder.phoneText.setText(string_number);
        holder.arrowView.setTag(string_number);
        // Layouts passed to the second constructor may lack the title view, so it is hidden only
        // when it is found.
        if (holder.titleText != null) {
            holder.titleText.setVisibility(View.INVISIBLE);
        }
    }

    protected void bindCheckState(ContactHolder holder, int position) {
        // With no choice mode the arrow, which sends the invite, replaces the check box; otherwise
        // the check state comes from isSelected for this position.
        if (getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected(position));
        }
    }

    @Override
    public int getChoiceMode() {
        return AbsListView.CHOICE_MODE_NONE;
    }

    private CustomDialog showInviteDialog(final String number) {
        // Stored before the cached dialog is returned, so its confirm button acts on this number
        // and not on the number from the first build.
        inviteNumber = number;
        if (confirmDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(20, 20, 20, 20);

            TextView imMessage = new TextView(getContext());
            imMessage.setText(getContext().getString(R.string.str_invite_sms_charge, getContext().getString(com.seltevo.portalclient.R.string.app_name)));
            imMessage.setTextColor(Color.GRAY);
            imMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            noPromptCheckBox = new CheckBox(getContext());
            noPromptCheckBox.setButtonDrawable(R.drawable.cb_close_friend);
            noPromptCheckBox.setTextColor(Color.GRAY);
            noPromptCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            noPromptCheckBox.setText(getContext().getString(R.string.do_not_prompt_again));
            linearLayout.addView(imMessage, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(noPromptCheckBox);
            builder.setContentViewWithMargin(linearLayout);
            builder.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses the dialog, then starts the task, then saves the preference if the
                    // box is ticked.
                    dialog.dismiss();
                    new SendInviteTask(inviteNumber).execute();
                    if (noPromptCheckBox.isChecked()) {
                        AppHelper.setBooleanPref(getContext(), "key_send_invite_no_dialog", true);
                    }
                }
            });
            builder.setNegativeButton(getContext().getString(com.seltevo.portalclient.R.string.cancel), null);
            confirmDialog = builder.create();
        }
        return confirmDialog;
    }

    /**
     * Created lazily and shared; each SendInviteTask shows it before its work and dismisses it in
     * handleResult.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    private Bitmap loadContactAvatar(String avatar, String contactId) {
        Bitmap bitmapPhoto = null;
        ContentResolver resolver = getContext().getContentResolver();
        try {
            // parseInt and parseLong throw NumberFormatException on null or non-numeric text, and
            // the method then returns null with no default avatar. A photo id of zero or below
            // uses the default drawable, so "0" gives the default avatar while "abc" gives null.
            Integer photoId = Integer.parseInt(avatar);
            Long contactIdLong = Long.parseLong(contactId);
            if (photoId > 0) {
                InputStream stream = null;
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdLong);
                stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                bitmapPhoto = BitmapFactory.decodeStream(stream);
                // The stream is closed after decoding; an error while closing is only printed.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                bitmapPhoto = BitmapFactory.decodeResource(getContext().getResources(), com.seltevo.portalclient.R.drawable.ic_face_avatar);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Both the contact photo and the default drawable are scaled to 48 by 48.
        return BitmapUtils.scaleBitmap(bitmapPhoto, 48, 48);
    }

    protected void onCheckClick(View view) {
        if (getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            // Reads the position that bindView stored on the group view.
            int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
            toggleSelection(position);
        }
    }

    public List<Object> getCheckedContacts() {
        List<Integer> ids = getSelectedPositions();
        Cursor cursor = getCursor();
        List<Object> result = new ArrayList<Object>();
        for (Integer position : ids) {
            if (!getCursor().moveToPosition(position)) {
                AppLogger.warn(TAG, "couldn't move cursor to position ", position);
                // Stops at the first position the cursor cannot reach, so later selected contacts
                // are dropped and the list can be shorter than the selection.
                break;
            }
            String id = cursor.getString(cursor.getColumnIndex("_contact_id"));
            String name = cursor.getString(cursor.getColumnIndex("_display_name"));
            String number = cursor.getString(cursor.getColumnIndex("_number"));
            name = StringUtils.truncateBytes(name, 12, getContext().getResources().getString(R.string.one_char_with_three_dot), false);
            InviteContact contact = new InviteContact();
            contact.contactId = id;
            contact.name = name;
            contact.number = number;
            result.add(contact);
        }
        AppLogger.debug(TAG, "checked friend: ", result.size());
        return result;
    }

    public void setCustomInviteContent(String content) {
        customInviteContent = content;
    }

    private String getInviteContent() {
        String content = customInviteContent;
        // Fallback order: the custom content, then the stored invite SMS text, then the built-in
        // template filled with the app name, the short download address and the current user's
        // name.
        if (StringUtils.isBlank(content)) {
            content = LoochaSettings.getInviteSmsContent();
            if (StringUtils.isBlank(content)) {
                String downloadAddress = getContext().getString(com.seltevo.portalclient.R.string.app_name);
                String shortDownloadAddress = getContext().getString(com.teltano.loochadroid.R.string.str_short_download_address);
                content = getContext().getString(com.teltano.loochadroid.R.string.invite_sms_content, downloadAddress, shortDownloadAddress, LoochaSettings.getCurrentUser().name);
            }
        }

        // Any "{name}" placeholder in whichever text was chosen is replaced with the current
        // user's name; "Join me, {name}" becomes "Join me, " followed by that name.
        if (content.contains("{name}")) {
            content = content.replace("{name}", LoochaSettings.getCurrentUser().name);
        }
        return content;
    }

    public class ContactHolder {
        public CheckBox checkBox;
        public View groupView;
        public UserAvatarLoadableImageView avatar;
        public TextView nameText;
        public TextView titleText;
        public TextView phoneText;
        public TextView reasonText;
        public View arrowView;
    }

    /**
     * Sends one invite to one number: onPreExecute shows the progress dialog, doInBackground calls
     * sendInvite off the UI thread, and onPostExecute passes the result to handleResult.
     */
    private class SendInviteTask extends AsyncTask<Void, Void, String> {
        String phoneNumber;

        public SendInviteTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
            super.onPreExecute();
        }

        protected String sendInvite(Void... params) {
            // Holds only this number, and it is uploaded only after the server invite succeeds.
            List<String> mobiles = new ArrayList<String>();
            Invite sendInvite = new Invite();
            sendInvite.mobiles = new ArrayList<String>(1);
            sendInvite.mobiles.add(phoneNumber);
            boolean inviteSucess = false;
            try {
                // Any of the three caught exceptions shows a toast and leaves inviteSucess false,
                // so no SMS is sent and the number is not uploaded.
                inviteSucess = ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class).acceptInvite(sendInvite);
            } catch (ConnectException e) {
                AppHelper.showToast(BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later));
            } catch (ResponseCodeException e) {
                AppHelper.showToast(BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later));
            } catch (ServerResponseException e) {
                AppHelper.showToastWithType(BaseApplication.getInstance().getString(com.teltano.loochadroid.R.string.invite_fail), 0, 1);
            }
            if (inviteSucess) {
                try {
                    // Without a ready SIM the method returns before sending the SMS and before
                    // uploading the number; handleResult shows the no-card toast for this result.
                    if (!hasSimCard() && !skipSimCheck) {// 没有SIM卡
                        return "no sim card";
                    }
                    CampusHelper.sendSms(getContext(), phoneNumber, getInviteContent());
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mobiles.add(phoneNumber);
                ContactInviteProcessor.getInstance().uploadMobiles(mobiles);
            }
            // An empty string means handleResult shows no toast, whether the server invite
            // succeeded or failed.
            return "";
        }

        public boolean hasSimCard() {
            boolean result = false;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                int sim_state = telephonyManager.getSimState();
                // Only SIM_STATE_READY counts as present; absent, locked or unknown states and any
                // exception all give false.
                switch (sim_state) {
                    case TelephonyManager.SIM_STATE_READY:
                        result = true;
                        break;
                    case TelephonyManager.SIM_STATE_ABSENT:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(String result) {
            // The progress dialog is dismissed on every result before the no-card check.
            getProgressDialog().dismiss();
            super.onPostExecute(result);
            if ("no sim card".equals(result)) {
                ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.send_invite_sms_failure_no_card), 0, 1);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendInvite(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }
}
