/*
 * Builds the invite-reward header screen: counts of invited and successful students, a bonus
 * total, an embedded invite list, and two ways to invite, from contacts or by a typed phone
 * number. initViews inflates the layout and wires each button and the list listener, so it must
 * run before any click or list callback. Tapping either counter reloads the list with flag 0 or 1
 * and switches the visible pane. When the list query completes it calls setTotalInvite, which
 * launches two BonusCountTasks that count reward records off the main thread and fill the labels.
 * The phone dialog checks the number and runs PhoneInviteTask, which opens a profile for a
 * registered user and otherwise sends an invite SMS.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

import java.net.ConnectException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteRewardControl extends BaseLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        InviteRewardListControl.OnInviteQueryCompleteListener {
    private View inviteAllButton;
    private TextView inviteCountView;
    private View successButton;
    private TextView successCountView;
    private View bonusButton;
    private TextView bonusView;
    private InviteRewardListControl listControl;
    private View allLayout;
    private View successLayout;
    private View resultLayout;
    private View contactButton;
    private CustomDialog phoneDialog;
    private EditText phoneInput;
    /**
     * Created with the view, so posted runnables run on the thread that built this control;
     * background code uses it to reach that thread.
     */
    private Handler handler = new Handler();
    private View phoneButton;
    /**
     * The latest all-count and success-count tasks are kept so that a new request or onShow can
     * cancel the previous ones.
     */
    private BonusCountTask allBonusTask;
    private BonusCountTask successBonusTask;
    private CustomDialog tipsDialog;
    /**
     * Number to prefill in the phone dialog; when it is not blank, onHide opens the dialog with
     * it.
     */
    private String phoneNumber;
    private CustomProgressDialog progressDialog;

    public InviteRewardControl(Context context) {
        super(context);
        // Both constructors install a plain BasePresenter through showEmpty2.
        showEmpty2();
    }

    public InviteRewardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        showEmpty2();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private void showEmpty2() {
        setPresenter(new BasePresenter<>());
    }

    public void initViews(Context context) {
        // Inflated with attachToRoot true, so the header becomes a child of this layout and the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_campus_invite_reward_head, this, true);
        inviteAllButton = findViewById(R.id.id_campus_has_already_invite_start);
        inviteAllButton.setOnClickListener(this);
        inviteCountView = (TextView) findViewById(R.id.id_campus_has_already_invite_count);
        successButton = findViewById(R.id.id_campus_has_successful_invite_start);
        successButton.setOnClickListener(this);
        successCountView = (TextView) findViewById(R.id.id_campus_invite_successful_count);
        bonusButton = findViewById(R.id.id_campus_get_bonus);
        bonusButton.setOnClickListener(this);
        listControl = (InviteRewardListControl) findViewById(R.id.id_invite_reward_content);
        // This control receives the list's query completion through setTotalInvite.
        listControl.setmOnQueryCompleteListen(this);
        allLayout = findViewById(R.id.id_campus_invite_reward_all);
        successLayout = findViewById(R.id.id_campus_invite_reward_success);
        resultLayout = findViewById(R.id.id_campus_invite_reward_result);
        contactButton = findViewById(R.id.id_start_invite_contact);
        contactButton.setOnClickListener(this);
        phoneButton = findViewById(R.id.id_start_invite_phone_number);
        phoneButton.setOnClickListener(this);
        bonusView = (TextView) findViewById(R.id.id_campus_invite_get_bonus);
        // The list content is inflated here and then given onHide, before any query is started.
        listControl.inflateContent(getContext());
        listControl.onHide();
    }


    @Override
    public void onHide() {
        // getPhoneNumberDialog is called before setText because it creates phoneInput on first
        // use, and the isShowing check keeps a repeat call from reopening the dialog and
        // overwriting typed input.
        if (!StringUtils.allBlank(new String[]{phoneNumber}) && !getPhoneNumberDialog().isShowing()) {
            getPhoneNumberDialog().show();
            phoneInput.setText(phoneNumber);
        }
    }

    private void loadInviteList(int type) {
        // Through the list's clearSelectionArgs, the flag becomes its only selection argument and
        // chooses which reward records are queried; the first-request mark is set before
        // startQuery.
        listControl.setRequestFlag(String.valueOf(type));
        listControl.setmFirstRequest(true);
        listControl.startQuery();
    }

    private void showState(int state) {
        // State 0 shows the all pane, 1 the success pane and 2 the result pane, and any other
        // value changes nothing; INVISIBLE keeps the layout space of hidden panes.
        switch (state) {
            case 0:
                allLayout.setVisibility(VISIBLE);
                successLayout.setVisibility(INVISIBLE);
                resultLayout.setVisibility(INVISIBLE);
                break;
            case 1:
                allLayout.setVisibility(INVISIBLE);
                successLayout.setVisibility(VISIBLE);
                resultLayout.setVisibility(INVISIBLE);
                break;
            case 2:
                allLayout.setVisibility(INVISIBLE);
                successLayout.setVisibility(INVISIBLE);
                resultLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void beginLeftSwitch() {
        // Shows the bonus confirmation message, whose confirm button only dismisses the dialog.
        getTipsDialog().show();
    }

    private CustomDialog getTipsDialog() {
        // Built on first use and reused afterwards.
        if (tipsDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle(com.teltano.loochashareutil.R.string.menu_dialog_default_title);
            builder.setMessage(R.string.get_bonus_confim);
            builder.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            tipsDialog = builder.create();
        }
        return tipsDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_start_invite_contact:
                // Opens the contact invite activity, with its title passed as the "title" extra.
                Intent intent = new Intent(getContext(), ActCampusInvite.class);
                intent.putExtra("title", getContext().getString(R.string.invite_contact));
                getContext().startActivity(intent);
                break;
            case R.id.id_start_invite_phone_number:
                getPhoneNumberDialog().show();
                break;
            case R.id.id_campus_has_already_invite_start:
                // The list is loaded before the pane is switched, and the success counter does the
                // same with flag 1.
                loadInviteList(0);
                showState(0);
                break;
            case R.id.id_campus_has_successful_invite_start:
                loadInviteList(1);
                showState(1);
                break;
            case R.id.id_campus_get_bonus:
                beginLeftSwitch();
                break;
        }
    }

    public BonusCountTask getmBonusBinderTaskAll() {
        // An AsyncTask can run only once, so each request gets a new instance; a previous task
        // that is still active is cancelled first, so its result does not reach the label.
        if (allBonusTask != null && !allBonusTask.isCancelled()) {
            allBonusTask.cancel(true);
            allBonusTask = null;
        }
        allBonusTask = new BonusCountTask(0);
        return allBonusTask;
    }

    public BonusCountTask getmBonusBinderTaskSucess() {
        if (successBonusTask != null && !successBonusTask.isCancelled()) {
            successBonusTask.cancel(true);
            successBonusTask = null;
        }
        successBonusTask = new BonusCountTask(1);
        return successBonusTask;
    }

    @Override
    public void onShow() {
        // Passes onShow on to the list, drops the list reference, then cancels both bonus tasks.
        if (listControl != null) {
            listControl.onShow();
            listControl = null;
        }
        if (allBonusTask != null && !allBonusTask.isCancelled()) {
            allBonusTask.cancel(true);
            allBonusTask = null;
        }
        if (successBonusTask != null && !successBonusTask.isCancelled()) {
            successBonusTask.cancel(true);
            successBonusTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void setTotalInvite(int total) {
        // Both counts are recomputed from the stored reward records each time the list query
        // completes.
        getmBonusBinderTaskAll().execute();
        getmBonusBinderTaskSucess().execute();
    }

    /**
     * Counts reward records for one pane in the background: type 0 fills the invited count, and
     * any other type fills the successful count and the bonus total.
     */
    class BonusCountTask extends AsyncTask<Void, Void, String[]> {
        private int type = 0;

        public BonusCountTask(int type) {
            this.type = type;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // These defaults keep both labels at "0" when a cursor is null or empty.
            String[] result = new String[]{"0", "0"};

            if (type == 0) {
                // For flag "0" records only the row count is needed, and the cursor is closed
                // before returning.
                Cursor cursor = ContactInviteProcessor.getInstance().queryRewardRecords("0");
                // A null cursor here falls through to the flag "1" query below.
                if (cursor != null) {
                    result[0] = String.valueOf(cursor.getCount());
                    cursor.close();
                    return result;
                }
            }

            Cursor c = ContactInviteProcessor.getInstance().queryRewardRecords("1");
            // moveToFirst is false for an empty cursor, which leaves the defaults in place.
            if (c != null && c.moveToFirst()) {
                try {
                    result[0] = String.valueOf(c.getCount());
                    // The reward total is read from the processor as a string, and formatBonus
                    // parses it later.
                    result[1] = ContactInviteProcessor.getInstance().getRewardTotal();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    c.close();
                }
            }

            return result;
        }


        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            // Runs on the main thread, so the labels are set directly.
            if (strings != null) {
                if (type == 0) {
                    inviteCountView.setText(getContext().getString(R.string.str_students_counts, strings[0]));
                } else {
                    successCountView.setText(getContext().getString(R.string.str_students_counts, strings[0]));
                    bonusView.setText(getContext().getString(R.string.bonus, formatBonus(strings[1])));
                }
            }

        }
    }

    /**
     * Treats the input as hundredths, so "1234" becomes 12.34 and is shown as "12.34"; blank,
     * zero, negative or unparsable input gives "0".
     */
    private String formatBonus(String intBonus) {
        double bonus = 0;
        try {
            if (StringUtils.isBlank(intBonus)) {
                bonus = 0;
            } else {
                bonus = Double.valueOf(intBonus) / 100;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0";
        }

        if (bonus <= 0) {
            return "0";
        } else {
            // "#.00" always prints exactly two decimal places.
            DecimalFormat df = new DecimalFormat("#.00");
            return df.format(bonus);
        }
    }

    protected CustomProgressDialog getProgressDialog() {
        // Built once with a spinner and the sending-SMS message; PhoneInviteTask shows it before
        // running and dismisses it afterwards.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    private CustomDialog getPhoneNumberDialog() {
        // Built once, and building it also assigns phoneInput, which onHide and the confirm button
        // rely on.
        if (phoneDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            LinearLayout layout = new LinearLayout(getContext());
            LayoutInflater.from(getContext()).inflate(com.teltano.loochashareutil.R.layout.dialog_content_input, layout);
            phoneInput = (EditText) layout.findViewById(com.teltano.loochashareutil.R.id.id_dialog_content_input);
            // The shared input layout's text view is hidden so that only the phone field shows.
            layout.findViewById(com.teltano.loochashareutil.R.id.id_dialog_content_text).setVisibility(GONE);
            phoneInput.setVisibility(VISIBLE);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneInput.setHint(getContext().getString(R.string.his_phone_number));
            builder.setTitle(R.string.invite_phone_number).setIcon(R.drawable.ic_phone_number_invite_dialog).setContentView2(layout);
            builder.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The dialog is dismissed first; the trimmed number must be non-blank and pass
                    // isValidPhone before a PhoneInviteTask starts, and otherwise an input-error
                    // toast is posted.
                    if (phoneInput != null) {
                        String phoneNumber = phoneInput.getText().toString().trim();
                        if (!StringUtils.allBlank(new String[]{phoneNumber}) && isValidPhone(phoneNumber))
                            new PhoneInviteTask(phoneNumber).execute();
                        else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.str_campus_input_error), Toast.LENGTH_SHORT, 1);
                                }
                            });
                        }
                    }
                }
            });
            // Cancel has no listener, so it only closes the dialog.
            builder.setNegativeButton(getContext().getString(com.seltevo.portalclient.R.string.cancel), null);
            phoneDialog = builder.create();
        }
        return phoneDialog;
    }

    private boolean isValidPhone(String phone) {
        if (phone != null) {
            // Whitespace and hyphens are stripped before matching, so "+86 130-0000-0000" becomes
            // "+8613000000000".
            String noneEmptyPhone = phone.replaceAll("\\s*", "");
            noneEmptyPhone = noneEmptyPhone.replace("-", "");
            // Allows an optional "+86" or "86" prefix, then "1" followed by exactly ten more
            // digits, 11 digits in all; the example above matches and "12345" does not.
            String regex = "^((\\+86)|(86))?(1)\\d{10}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(noneEmptyPhone);
            return matcher.matches();
        } else {
            return false;
        }
    }

    /**
     * Called from PhoneInviteTask's background thread, so the failure toast is posted through the
     * handler instead of being shown directly.
     */
    private boolean checkNetwork() {
        if (!ConnectionService.getInstance().isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = BaseApplication.getInstance();
                    ToastHelper.showToast(context, context.getResources().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Sends one phone invite off the main thread and passes the outcome to onPostExecute: the "no
     * sim card" string, a MediaResource for an existing user, or null when nothing more is to be
     * shown.
     */
    private class PhoneInviteTask extends AsyncTask<String, Void, Object> {
        private String phoneNumber;

        public PhoneInviteTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Object doInBackground(String... strings) {
            // execute is called with no arguments, and sendInvite works from the phoneNumber
            // field.
            return sendInvite(strings);
        }

        protected Object sendInvite(String... msgs) {

            // Without a ready SIM the task stops before any network call.
            if (!hasSimCard()) {
                return "no sim card";
            } else {
                if (!checkNetwork()) {
                    return null;
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    return null;
                }
                try {
                    // A null user or blank id means the number is not registered, and an invite is
                    // sent to it.
                    UserEntity entity = FriendProcessor.getInstance().fetchUserByMobile(phoneNumber);
                    if (entity == null || TextUtils.isEmpty(entity.getId())) {
                        Invite invite = new Invite();
                        invite.mobiles = new ArrayList<String>(1);
                        invite.mobiles.add(phoneNumber);
                        boolean result = true;
                        try {
                            // result starts true and either catch sets it false: connection and
                            // response-code errors show the network toast, and server response
                            // errors show the invite-failed toast.
                            result = ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class).acceptInvite(invite);
                        } catch (ConnectException | ResponseCodeException cex) {
                            result = false;
                            AppHelper.showToast(BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later));

                        } catch (ServerResponseException svex) {
                            result = false;
                            AppHelper.showToastWithType(BaseApplication.getInstance().getString(com.teltano.loochadroid.R.string.invite_fail), Toast.LENGTH_SHORT, 1);
                        }
                        if (!result) {
                            return null;
                        }
                        List<String> mobileList = new ArrayList<String>();
                        // The SMS is sent only after the server accepted the invite, and then the
                        // number is uploaded as a one-element list.
                        CampusHelper.sendSms(getContext(), phoneNumber, LoochaSettings.getInviteMessage(null));

                        mobileList.add(phoneNumber);
                        ContactInviteProcessor.getInstance().uploadMobiles(mobileList);
                        return null;
                    } else {
                        // A registered user is returned as a MediaResource built from id, name and
                        // avatar, so that onPostExecute can open the profile.
                        return new MediaResource(entity.getId(), entity.getName(), entity.getAvatar());
                    }
                } catch (Exception e) {
                    // Any other failure ends in a network-failed toast and a null result.
                    ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
                }
            }
            return null;
        }

        public boolean hasSimCard() {
            TelephonyManager tm;
            boolean result = false;
            try {
                tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Only SIM_STATE_READY counts; any other state, or an exception while reading it,
                // gives false.
                result = (TelephonyManager.SIM_STATE_READY == tm.getSimState());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The progress dialog shown in onPreExecute is dismissed for every outcome, including
            // null.
            getProgressDialog().dismiss();
            super.onPostExecute(o);
            if (o != null) {
                try {
                    if (o instanceof String) {
                        String str = (String) o;
                        if ("no sim card".equals(str)) {
                            ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.send_invite_sms_failure_no_card), Toast.LENGTH_SHORT, 1);
                        }
                    } else if (o instanceof MediaResource) {
                        MediaResource user = (MediaResource) o;
                        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                        // The profile screen gets a FriendCache built from the resource's url,
                        // title and extra, and is launched through
                        // CampusActivityManager.startIfAllowed.
                        intent.putExtra("cache_user", new FriendCache(user.url, user.title, user.extra));
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
            super.onPreExecute();
        }
    }

}
