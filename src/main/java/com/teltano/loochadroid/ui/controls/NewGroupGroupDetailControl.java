/*
 * Drives a group detail screen whose editable rows and bottom buttons depend on whether the
 * logged-in user owns the group (groupMode 0), is listed for it in the settings "group_set" (1),
 * or is neither (2). The group comes either from setGroup, which inflateContent renders at once,
 * or from GroupLoadTask using groupId and notice, after which RealTimeInfoTask fills in location,
 * announcement and member count. Each edit writes the new value into the shared group object
 * first; saveField then uploads it and restores the old value on failure. The setters must run
 * before inflateContent, and all background tasks share group, groupMode, notice and one progress
 * dialog.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupInviteFriends;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLocationPosition;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSignatureSend;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupTag;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.GroupRealTimeInfo;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One object serves as three listeners. View clicks on every row and button go to onClick(View).
 * Choices in the privacy dialog go to onClick(DialogInterface, int). Dismissal of the join request
 * dialog goes to onDismiss, which decides whether a join request is sent.
 */
public class NewGroupGroupDetailControl extends AbstractAsyncControl implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String LOG_TAG = NewGroupGroupDetailControl.class.getSimpleName();

    private UserAvatarView logoView;
    private TextView nameView;

    private TextView createTimeView;

    private TextView descriptionView;

    private TextView managerView;
    private View managerLayout;
    private ImageView managerMoreIcon;

    private TextView signView;
    private View signLayout;
    private ImageView signMoreIcon;

    /**
     * inviteGroupLayout holds the accept and refuse buttons. updateInviteButtons shows it in place
     * of exitButton while the page is answering an invite.
     */
    private View messageLayout, inviteGroupLayout;
    private CheckBox messageCheckBox;

    private TextView inviteView;
    private View inviteLayout;
    private ImageView inviteMoreIcon;

    /**
     * exitButton's label and action follow groupMode: delete for the owner (0), quit for mode 1,
     * join for mode 2. onClick routes its click the same way.
     */
    private Button acceptInviteButton, refuseInviteButton, exitButton;

    private TextView checkView;
    private View checkLayout;
    private ImageView checkMoreIcon;

    private TextView typeView;
    private View typeLayout;
    private ImageView typeMoreIcon;

    private TextView locationView;
    private View locationLayout;
    private ImageView locationMoreIcon;

    private TextView memberCountView;

    /**
     * When no group was supplied, inflateContent overwrites this flag from the notice, so a value
     * passed to setIsGroupInvite only survives when setGroup was also called.
     */
    private boolean isGroupInvite = false;//标记当前 页面model是邀请还是普通的加入
    private boolean isOwnerInvite = false;//标记当前模式是群主邀请

    /**
     * The displayed model. It is mutated in place by edits, real-time info and task results.
     * groupId and notice are read only when the group has to be loaded.
     */
    private Group group;
    private String groupId;
    private Notice notice;

    /**
     * Set by openLocationPicker. Once true, showLocationRemindDialog does nothing, so the owner is
     * prompted for a location at most once per control.
     */
    private boolean locationPrompted = false;

    // 0: 群主, 1: 成员, 2: 其他人
    private int groupMode = 2;
    /**
     * Action codes passed to saveField. They tell its failure branch which field of group to
     * restore from the old value.
     */
    private static int ITEM_LOGO = 0;
    private static int ITEM_TAGS = 1;
    private static int ITEM_DESCRIPTION = 2;
    private static int ITEM_TYPE = 3;

    private CustomProgressDialog progressDialog;
    protected CustomDialog fetchPhotoDialog;
    CustomDialog deleteDialog;
    private CustomDialog tipDialog;
    private CustomDialog privacyDialog;
    private JoinGroupRequestDialog joinRequestDialog;
    private CustomDialog locationRemindDialog;
    private CustomDialog positionRemindDialog;

    /**
     * Created on the thread that builds the control. GroupLoadTask and AcceptGroupInviteTask post
     * error dialogs through it from their background threads, because dialogs must be shown on the
     * UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds the most recent real-time fetch so that onShow can cancel it.
     */
    private RealTimeInfoTask realTimeTask;
    private boolean destroyed = false;
    /**
     * Last announcement text from real-time info. The announcement row uses it to decide whether a
     * user who is not the manager may open the announcement screen.
     */
    private String announcement = null;

    /**
     * When set, finishWithResult reports success through this listener instead of finishing the
     * hosting activity itself.
     */
    private OnActivityFinishListener activityFinishListener;

    public void setOnActivityFinishListener(OnActivityFinishListener activityFinishListener) {
        this.activityFinishListener = activityFinishListener;
    }

    /**
     * The setters only store values. They must be called before inflateContent, which reads group,
     * groupId and notice to decide how to populate the page.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setIsGroupInvite(boolean isGroupInvite) {
        this.isGroupInvite = isGroupInvite;
    }

    public void setIsOwnerInvite(boolean isOwnerInvite) {
        this.isOwnerInvite = isOwnerInvite;
    }

    public NewGroupGroupDetailControl(Context context) {
        super(context);
    }

    /**
     * bindViews runs first because both branches write into the bound views. Without a group,
     * invite mode is derived from the notice: any notice except a group-display or owner-response
     * notice counts as an invite. Example: a display notice gives false, an ordinary invite notice
     * gives true, and a null notice gives false. With a supplied group the page renders
     * immediately, and real-time info is not fetched on this path; that happens in onHide or after
     * the announcement screen returns.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        bindViews();
        if (group == null) {
            if ((notice != null && notice.isGroupDisplayNotice()) || (notice != null && notice.isGroupOwnResponseNotice())) {
                isGroupInvite = false;
            } else
                isGroupInvite = notice != null;
            loadNotice(notice);
        } else {
            refreshGroupView();
        }
    }

    /**
     * The task reads the groupId field, so setGroupId must have been called. A null notice makes
     * the task look the group up by id alone.
     */
    private void loadNotice(Notice notice) {
        GroupLoadTask loadTask = new GroupLoadTask(groupId, notice, handler);
        loadTask.execute();
    }

    /**
     * Every view is looked up once here. Later code assumes the layout from getInflateLayout
     * contains each of these ids.
     */
    private void bindViews() {
        logoView = (UserAvatarView) findViewById(R.id.id_group_logo);
        logoView.setDefaultImage(com.teltano.loochashareutil.R.drawable.ic_group_default);
        nameView = (TextView) findViewById(R.id.id_group_name);

        createTimeView = (TextView) findViewById(R.id.id_create_time);

        descriptionView = (TextView) findViewById(R.id.id_group_detail);

        managerView = (TextView) findViewById(R.id.id_group_manager);
        managerLayout = findViewById(R.id.id_group_manager_l);
        managerMoreIcon = (ImageView) findViewById(R.id.id_manager_more);
        signView = (TextView) findViewById(R.id.id_group_sign);
        signLayout = findViewById(R.id.id_group_sign_l);
        // The hint is formatted with the group category string from getGroupCategoryName.
        signView.setHint(getResources().getString(R.string.group_group_announcement_hint, getGroupCategoryName()));
        signMoreIcon = (ImageView) findViewById(R.id.id_sign_more);
        inviteView = (TextView) findViewById(R.id.id_group_invite);
        inviteLayout = findViewById(R.id.id_group_invite_l);
        inviteMoreIcon = (ImageView) findViewById(R.id.id_invite_more);
        checkView = (TextView) findViewById(R.id.id_group_check);
        checkLayout = findViewById(R.id.id_group_check_l);
        checkMoreIcon = (ImageView) findViewById(R.id.id_check_more);
        typeView = (TextView) findViewById(R.id.id_group_type);
        typeLayout = findViewById(R.id.id_group_type_l);
        typeMoreIcon = (ImageView) findViewById(R.id.id_type_more);
        locationView = (TextView) findViewById(R.id.id_group_location);
        locationLayout = findViewById(R.id.id_group_location_l);
        locationMoreIcon = (ImageView) findViewById(R.id.id_location_more);
        memberCountView = (TextView) findViewById(R.id.id_group_member_count);
        // The checkbox is disabled so it never toggles itself. Taps reach onClick through
        // messageLayout or the overlay id_hidden view, and the state changes only after
        // NotifyFlagTask succeeds.
        messageCheckBox = (CheckBox) findViewById(R.id.id_group_message);
        //不再接收点击事件
        messageCheckBox.setEnabled(false);
        // The overlay view receives taps over the checkbox area and is handled in onClick like the
        // message row itself.
        View hiddenView = findViewById(R.id.id_hidden);
        hiddenView.setOnClickListener(this);
        messageLayout = findViewById(R.id.id_group_message_l);

        exitButton = (Button) findViewById(R.id.id_exit_group);

        inviteGroupLayout = findViewById(R.id.id_invite_group);
        acceptInviteButton = (Button) findViewById(R.id.id_access_invite);
        refuseInviteButton = (Button) findViewById(R.id.id_refusal_invite);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_new_group_detail;
    }

    private void refreshGroupView() {
        showGroup(group);
    }

    /**
     * Only closes the dialogs listed below; it does not redraw the group data.
     */
    @Override
    public void refreshView() {
        dismissDialogs(
                progressDialog,
                fetchPhotoDialog,
                tipDialog,
                joinRequestDialog,
                privacyDialog,
                deleteDialog
        );
    }

    /**
     * Dialogs are created lazily, so any entry may still be null and is skipped.
     */
    private void dismissDialogs(Dialog... dialogs) {
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Stores the group, derives groupMode, rewires buttons for that mode, then fills each view.
     * Example: if the login id equals owner_id, mode is 0; otherwise membership in the settings
     * "group_set" for this group id gives 1; anything else gives 2. A null group leaves the page
     * unchanged.
     */
    private void showGroup(Group group) {
        if (group == null) return;

        this.group = group;

        // Determine the current mode
        if (isOwner(group)) {
            groupMode = 0;
        } else if (!isOwner(group) && isGroupAdmin(group)) {
            groupMode = 1;
        } else {
            groupMode = 2;
        }

        // Button wiring runs before the fields are filled. updateButtonsForMode reads group.type,
        // so group must already be stored.
        updateButtonsForMode(groupMode);

        logoView.setAvatar(group.logo);

        if (!TextUtils.isEmpty(group.name)) {
            nameView.setText(group.name);
        } else {
            nameView.setText("");
        }

        // group.time is parsed as epoch milliseconds and formatted with a pattern taken from a
        // string resource. A non-numeric value throws NumberFormatException, which this method
        // does not catch.
        if (!TextUtils.isEmpty(group.time)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getString(R.string.new_group_create_time));
            createTimeView.setText(dateFormat.format(new Date(Long.parseLong(group.time))));
        } else {
            createTimeView.setText("");
        }

        if (!TextUtils.isEmpty(group.description)) {
            descriptionView.setText(group.description);
        } else {
            descriptionView.setText("");
        }

        // Requires group.manager to be non-null; only the name is checked for emptiness.
        if (!TextUtils.isEmpty(group.manager.getName())) {
            managerView.setText(group.manager.getName());
        } else {
            managerView.setText("");
        }

        if (!TextUtils.isEmpty(group.signature)) {
            signView.setText(group.signature);
        } else {
            signView.setText("");
        }

        // The invite row carries no text of its own and is cleared on every render.
        inviteView.setText("");

        // An empty or null member_count is shown as "0" in the formatted member count string.
        String memberCount = TextUtils.isEmpty(group.member_count) ? "0" : group.member_count;
        memberCountView.setText(getContext().getString(R.string.group_member_item_count, memberCount));

        // 圈子权限
        String privacyDes = getResources().getString(R.string.str_group_privacy_protected);
        // Privacy codes map "1" to protected, "0" to public and "2" to private. Any other type
        // keeps the protected label and leaves group.type as it was. These are the same codes
        // onClick(DialogInterface, int) writes.
        if (TextUtils.equals(group.type, String.valueOf(1))) {
            group.type = String.valueOf(1);
            privacyDes = getResources().getString(R.string.str_group_privacy_protected);
        } else if (TextUtils.equals(group.type, String.valueOf(0))) {
            group.type = String.valueOf(0);
            privacyDes = getResources().getString(R.string.str_group_privacy_public);
        } else if (TextUtils.equals(group.type, String.valueOf(2))) {
            group.type = String.valueOf(2);
            privacyDes = getResources().getString(R.string.str_group_privacy_private);
        }
        checkView.setText(privacyDes);

        typeView.setText(group.getTagsStr());

        // The location text is written only when a tag exists. Otherwise the view keeps whatever
        // text it had, which may come from an earlier render or from real-time info.
        if (group.loc != null && !TextUtils.isEmpty(group.loc.loc_tag))
            locationView.setText(group.loc.loc_tag);

        // A notifyFlag of 0 shows unchecked; every other value shows checked.
        if (group.notifyFlag == 0)
            messageCheckBox.setChecked(false);
        else
            messageCheckBox.setChecked(true);
    }

    /**
     * The normal exit button appears when the page is not an invite, or when the notice type is
     * "15". Because the isGroupInvite check comes first, a null notice is only dereferenced when
     * invite mode is on.
     */
    private void updateInviteButtons(boolean isGroupInvite, boolean isOwnerInvite, Notice notice) {

        if (!isGroupInvite || TextUtils.equals(notice.getType(), String.valueOf(15))) {
            exitButton.setVisibility(View.VISIBLE);
            inviteGroupLayout.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.GONE);
            inviteGroupLayout.setVisibility(View.VISIBLE);
            if (!isOwnerInvite) {
                acceptInviteButton.setText(R.string.group_accept_invite);
                refuseInviteButton.setText(R.string.group_ignore_invite);
            } else {
                acceptInviteButton.setText(R.string.group_accept_invite);
                refuseInviteButton.setText(R.string.group_ignore_invite);
            }
        }
    }

    /**
     * All editable rows first lose their listeners so that switching modes leaves no handler from
     * the previous mode. Mode 0 makes every row editable. Mode 1 only enables the invite and
     * announcement rows. Mode 2 hides the member-only rows and turns exitButton into a join
     * button. Common listeners and the invite buttons are set last, so updateInviteButtons has the
     * final say on exitButton's visibility.
     */
    private void updateButtonsForMode(int mode) {
        // setClickListener to null
        setClickListener(null, new View[]{logoView, descriptionView, signLayout, inviteLayout, checkLayout, typeLayout, messageCheckBox, messageLayout, locationLayout});
        if (mode == 0 || mode == 1) {
            // manager & owner
            inviteLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            if (mode == 1) {
                exitButton.setText(R.string.new_group_exit);
                exitButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_tomato);
                // In mode 1 a numeric type from 200 to 250 inclusive hides the exit button.
                // Example: "210" hides it, while "1" keeps it. A non-numeric or null type is
                // caught and leaves the button visible.
                try {
                    int type = Integer.parseInt(group.type);
                    if (type >= 200 &&
                            type <= 250)
                        exitButton.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                setOnClickListener(inviteLayout, signLayout);
                setVisibility(View.VISIBLE, new View[]{inviteMoreIcon, signMoreIcon});
                setVisibility(View.INVISIBLE, new View[]{signMoreIcon, typeMoreIcon, locationMoreIcon, typeMoreIcon});
            } else {
                exitButton.setText(R.string.new_group_delete_group);
                // The owner gets listeners on every editable row, including logo, description,
                // privacy, tag and location.
                setOnClickListener(logoView, descriptionView, signLayout, inviteLayout, checkLayout, typeLayout, locationLayout);
                setVisibility(View.VISIBLE, new View[]{signMoreIcon, inviteMoreIcon, typeMoreIcon, locationMoreIcon, typeMoreIcon});
            }
        } else if (mode == 2) {
            // normal
            inviteLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);

            // Non-members see a green join button; its click goes to handleJoinClick through
            // onClick.
            exitButton.setText(R.string.news_join_group);
            exitButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
            setVisibility(View.INVISIBLE, new View[]{signMoreIcon, inviteMoreIcon, checkMoreIcon, typeMoreIcon, locationMoreIcon, typeMoreIcon});
        }

        // These listeners are attached in every mode. Their rows may be hidden, but the manager
        // row and exit button stay active for non-members too.
        setOnClickListener(exitButton, managerLayout, acceptInviteButton, refuseInviteButton, messageCheckBox, messageLayout);

        updateInviteButtons(isGroupInvite, isOwnerInvite, notice);
    }

    /**
     * Built once and cached. Item order is protected, public, private, which
     * onClick(DialogInterface, int) maps to types "1", "0", "2". The initial checked index is
     * always 0, whatever the current type.
     */
    private Dialog getPrivacyChooseDialog() {
        if (privacyDialog == null) {
            privacyDialog = new CustomDialog.Builder(getContext())
                    .setTitle4(getResources().getString(R.string.str_group_privacy, getGroupCategoryName()))
                    .setSingleChoiceItems(new String[]{
                            getResources().getString(R.string.str_group_privacy_protected),
                            getResources().getString(R.string.str_group_privacy_public),
                            getResources().getString(R.string.str_group_privacy_private)
                    }, 0, this).create();
        }
        return privacyDialog;
    }

    /**
     * Shorthand for attaching this control as the click listener; null views are skipped by
     * setClickListener.
     */
    private void setOnClickListener(View... views) {
        setClickListener(this, views);
    }

    private void setClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Applies one visibility value to each non-null view. Later calls override earlier ones for
     * the same view.
     */
    private void setVisibility(int isVisible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(isVisible);
            }
        }
    }

    /**
     * Dispatches on view id. Rows that open other screens use request codes that onActivityResult3
     * matches: 20 for description, 19 for invites, 21 for tags, 56 for location, 36 for the
     * announcement and 53 for the logo photo.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_group_logo) {
            getFetchPhotoDialog().show();
        } else if (v.getId() == R.id.id_group_detail) {
            Intent intent = new Intent(getContext(), ActLoochaSignatureSend.class);
            intent.putExtra("for_other", false);
            intent.putExtra("input_limit", 150);
            intent.putExtra("need_more", false);
            // The editor is limited to 150 units and is pre-filled with the current description
            // cut by StringUtils.truncateBytes to that same limit, or with an empty string when
            // there is none.
            intent.putExtra("content_text", group.description == null ? "" : StringUtils.truncateBytes(group.description, 150, "", false));
            intent.putExtra("space_title", getResources().getString(R.string.group_description, getContext().getString(R.string.publish)));
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 20);
        } else if (v.getId() == R.id.id_group_type_l) {
            openTagPicker();
        } else if (v.getId() == R.id.id_group_location_l) {
            openLocationPicker();
        } else if (v.getId() == R.id.id_exit_group) {
            // One button, three actions: mode 1 confirms quitting, mode 0 confirms deleting, and
            // any other mode joins.
            if (groupMode == 1) {
                confirmQuitGroup();
            } else if (groupMode == 0) {
                confirmDeleteGroup();
            } else {
                handleJoinClick();
            }
        } else if (v.getId() == R.id.id_group_invite_l) {
            try {
                // Blocks inviting when the group is full. Example: member_count "50" and
                // max_member "50" shows a toast whose text depends on the mode, then returns. If
                // either value fails to parse, the exception is caught and the invite screen opens
                // anyway.
                if (group != null && (Integer.parseInt(group.member_count) >= Integer.parseInt(group.max_member))) {
                    if (groupMode == 0) {
                        ToastHelper.showToast(getContext(), getContext().getString(R.string.group_member_count_full_plz_upgrade), Toast.LENGTH_SHORT, 1);
                    } else if (groupMode == 1)
                        ToastHelper.showToast(getContext(), getContext().getString(R.string.group_member_count_full), Toast.LENGTH_SHORT, 1);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (group != null) {
                Intent intent = new Intent(getContext(), ActGroupInviteFriends.class);
                intent.putExtra("group_Id", group.id);
                intent.putExtra("group_name", group.name);
                // Request code 19 brings back the chosen friends and message to onActivityResult3,
                // which starts InviteFriendsTask.
                startActivityCompat(intent, 19);
            }
        } else if (v.getId() == R.id.id_group_message_l || v.getId() == R.id.id_hidden || v.getId() == R.id.id_group_message) {
            //处理接送消息的点击事件
            int notifyFlag = 1;
            // Sends the opposite of the displayed state: a checked box requests 0 and an unchecked
            // box requests 1. The box itself flips only in onNotifyFlagUpdated after the write
            // succeeds.
            if (messageCheckBox.isChecked())
                notifyFlag = 0;
            else
                notifyFlag = 1;
            new NotifyFlagTask().execute(notifyFlag);
        } else if (v.getId() == R.id.id_group_check_l) {
            // A public group (type "0") never opens the privacy chooser from this row.
            if (!TextUtils.equals(group.type, String.valueOf(0))) {
                getPrivacyChooseDialog().show();
            }
        } else if (v.getId() == R.id.id_group_sign_l) {
            // The announcement screen opens for the manager, or for anyone when announcement text
            // exists from real-time info or the group's signature. Only the owner (mode 0) also
            // passes its user id. Returning with request code 36 refetches real-time info.
            if (group != null && (TextUtils.equals(LoochaSettings.getLoginUserId(), group.manager.id) || !TextUtils.isEmpty(announcement) || !TextUtils.isEmpty(group.signature))) {
                Intent intent = new Intent(getContext(), ActCampusGroupAnnounce.class);
                intent.putExtra("league_verify_code", (String) getGroupCategoryName());
                if(0 == groupMode){
                    intent.putExtra("userId", LoochaSettings.getLoginUserId());
                }
                intent.putExtra("input_limit", 150);
                intent.putExtra("space_owner_id", group.getId());
                CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 36);
            } else {
                // The else branch repeats the opposite of the first test. It toasts only when the
                // viewer is not the manager and no announcement text exists.
                if(!TextUtils.equals(LoochaSettings.getLoginUserId(), group.manager.id) && TextUtils.isEmpty(announcement) && TextUtils.isEmpty(group.signature))
                    ToastHelper.showToast(getContext(), getContext().getString(R.string.str_group_has_no_notice), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.id_group_manager_l) {
            beginLeftSwitch();
        } else if (v.getId() == R.id.id_access_invite) {
            // Accepting needs both invite mode and a loaded group. The true argument tells the
            // task to accept.
            if (this.isGroupInvite && group != null) {
                AcceptGroupInviteTask inviteTask = new AcceptGroupInviteTask();
                inviteTask.execute(true);
            }
        } else if (v.getId() == R.id.id_refusal_invite) {
            // Only owner invites are declined on the server, through the task with false. Any
            // other invite is dismissed by finishing the activity without a server call.
            if (this.isGroupInvite) {
                if (isOwnerInvite)
                    new AcceptGroupInviteTask().execute(false);
                else
                    ((Activity) getContext()).finish();
            }
        }
    }

    //显示 提示的 dialog
    private void showLocationRemindDialog() {
        // Returns early once the owner has been sent to the location picker or after onShow has
        // set destroyed. Confirming opens the location picker, which also sets locationPrompted.
        if (locationPrompted || destroyed)
            return;
        if (locationRemindDialog == null)
            locationRemindDialog = new CustomDialog.Builder(getContext())
                    .setTitleRes(R.string.reminder)
                    .setMessageRes(R.string.group_position_add_remind)
                    .setPositiveButtonRes(com.teltano.loochadroid.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLocationPicker();
                        }
                    }).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null)
                    .create();
        try {
            // Exceptions from show, such as those raised when the window is already gone, are
            // swallowed so the real-time callback cannot crash the screen.
            locationRemindDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the location reminder, this dialog has no guard flag. realTimeListener shows it for
     * mode 1 when the group has no location, and confirming starts GroupPositionTask.
     */
    private void showPositionRemindDialog() {
        if (positionRemindDialog == null)
            positionRemindDialog = new CustomDialog.Builder(getContext())
                    .setTitleRes(R.string.reminder)
                    .setMessageRes(R.string.post_add_group_position)
                    .setPositiveButtonRes(com.teltano.loochadroid.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GroupPositionTask().execute(2, group.getId());
                        }
                    }).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null)
                    .create();
        positionRemindDialog.show();
    }

    /**
     * Opens the manager's profile. The logged-in user's own id opens the user space screen; any
     * other manager opens the simple profile with a FriendCache built from the manager's id, name
     * and avatar. Nothing happens without a group or manager.
     */
    public void beginLeftSwitch() {
        if (group != null && group.manager != null) {
            FriendCache mUser = new FriendCache(group.manager.getId(), group.manager.getName(), group.manager.getAvatar());
            Intent intent = new Intent();
            if (LoochaSettings.getLoginUserId().equals(group.manager.getId())) {
                intent.setClass(getContext(), ActUserSpace.class);
            } else {
                intent.setClass(getContext(), ActSimpleProfile.class);
                intent.putExtra("cache_user", mUser);
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * Checked in order. A logged-out user has the stored password cleared and is sent to login.
     * Invite mode accepts the invite. Types "1" and "2" open the join request dialog, and type "0"
     * joins directly. Any other type does nothing.
     */
    private void handleJoinClick() {
        if (!LoochaSettings.isLoggedIn()) {
            LoochaSettings.setPassword("");
            AppHelper.startLoginActivity();
        } else if (this.isGroupInvite) {
            new AcceptGroupInviteTask().execute(true);
        } else if (String.valueOf(1).equals(group.type)
                || String.valueOf(2).equals(group.type)) {
            // reset clears the dialog's previous state before showing it. What happens next is
            // decided in onDismiss through isSent.
            getJoinReqDialog().reset();
            getJoinReqDialog().showRequest(group.logo, group.name);
        } else if (String.valueOf(0).equals(group.type)) {
            new JoinGroupTask().execute();
        }
    }

    /**
     * Created once; its dismissal is routed to this control's onDismiss, which may start
     * JoinRequestTask.
     */
    private JoinGroupRequestDialog getJoinReqDialog() {
        if (null == joinRequestDialog) {
            joinRequestDialog = new JoinGroupRequestDialog(getContext());
            joinRequestDialog.setOnDismissListener(this);
        }
        return joinRequestDialog;
    }

    /**
     * Delete and quit share the single dialog from buildConfirmDialog, and both confirm into
     * DeleteGroupTask.
     */
    private void confirmDeleteGroup() {
        buildConfirmDialog(getContext().getString(R.string.new_group_sure_to_delete_group)).show();
    }

    private void confirmQuitGroup() {
        buildConfirmDialog(getContext().getString(R.string.new_group_sure_to_quit_group)).show();
    }

    /**
     * The dialog is built on the first call and cached. Later calls return it without reading msg
     * again.
     */
    private CustomDialog buildConfirmDialog(String msg) {
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog.Builder(getContext())
                    .setTitle4(getContext().getString(R.string.string_loocha_exit_application_title))
                    .setMessage(msg)
                    .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The same task handles both owner delete and member quit, since both
                            // call disableGroup.
                            new DeleteGroupTask().execute();
                        }
                    }).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null).create();
        }
        return deleteDialog;
    }

    /**
     * Request code 21 returns the chosen GroupOwnTag under the "tag" extra.
     */
    private void openTagPicker() {
        Intent intent = new Intent(getContext(), ActNewGroupTag.class);
        ((Activity) getContext()).startActivityForResult(intent, 21);
    }

    public void openLocationPicker() {
        locationPrompted = true;
        // The picker opens only while the group has no location tag. After a tag is set, tapping
        // the row only marks locationPrompted.
        if (group.loc == null || TextUtils.isEmpty(group.loc.loc_tag)) {
            Intent intent = new Intent(getContext(), ActCampusLocationPosition.class);
            ((Activity) getContext()).startActivityForResult(intent, 56);
        }
    }

    /**
     * Compared with TextUtils.equals, so two null ids count as equal.
     */
    public static boolean isOwner(Group group) {
        return TextUtils.equals(LoochaSettings.getLoginUserId(), group.owner_id);
    }

    /**
     * Admin status is read from locally stored settings under "group_set", keyed by group id and
     * the logged-in user id.
     */
    public static boolean isGroupAdmin(Group group) {
        return LoochaSettings.containsGroupMember("group_set", group.id, LoochaSettings.getLoginUserId());
    }

    /**
     * Built once. Both entries close the list and then start the camera or the gallery with
     * request code 53, which onActivityResult3 handles as a new logo.
     */
    protected CustomDialog getFetchPhotoDialog() {
        if (fetchPhotoDialog == null) {
            fetchPhotoDialog = new CustomDialog.Builder(getContext())
                    .setTitle4(getContext().getString(R.string.str_campus_waterfall_item_write_label))
                    .setListItems(new String[]{
                            getContext().getString(com.teltano.loochashareutil.R.string.take_photo),
                            getContext().getString(com.teltano.loochashareutil.R.string.photo_gallery)
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), 6, 5, 53);
                                    break;
                                case 1:
                                    PhotoPicker.pickCroppedImage(getFragment(), (Activity) getContext(), 6, 5, 53);
                                    break;
                            }
                        }
                    }).create();
        }
        return fetchPhotoDialog;
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers change nothing. Branches other than
     * request 19 dereference data without a null check.
     */
    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 19) {
                if (data == null)
                    return;
                // An empty or missing friend list sends no invites, but the method still returns
                // early.
                ArrayList<String> inviteList = data.getStringArrayListExtra("chat_friend_list");
                String inviteMessage = data.getStringExtra("invite_msg");
                if (inviteList != null && !inviteList.isEmpty()) {
                    NewGroupGroupDetailControl.InviteFriendsTask inviteTask = new NewGroupGroupDetailControl.InviteFriendsTask(inviteList, group.enterprise_id, group.getId(), inviteMessage);
                    inviteTask.execute();
                }
                return;
            }
            if (requestCode == 53) {
                // Only the first returned path is used. The logo is shown and stored in the model
                // before upload, and the previous logo is handed to saveField so a failed upload
                // can restore it.
                ArrayList<String> paths = data.getStringArrayListExtra("_result_file_list");
                String path = paths.get(0);
                logoView.setAvatar(path);
                String oldValue = group.logo;
                group.logo = path;
                saveField(ITEM_LOGO, oldValue);
            } else if (requestCode == 21) {
                // The group's tags become a one-element list with the new tag name. The previous
                // list is kept so saveField can restore it on failure.
                GroupOwnTag tag = (GroupOwnTag) data.getSerializableExtra("tag");
                typeView.setText(tag.name);
                List<String> oldValues = new ArrayList<String>(1);
                oldValues.add(tag.name);
                List<String> tags = group.tags;
                group.tags = oldValues;
                saveField(ITEM_TAGS, tags);
            } else if (requestCode == 56) {
                // Latitude goes to y and longitude to x. updateLocation uploads only when the
                // result differs from the current location.
                String loc_tag = data.getStringExtra("name");
                String loc_y = data.getStringExtra("Latitude");// y
                String loc_x = data.getStringExtra("longitude");// x
                GroupLoc loc = new GroupLoc();
                loc.x = loc_x;
                loc.y = loc_y;
                loc.loc_tag = loc_tag;
                updateLocation(group.getId(), loc);
            } else if (requestCode == 36) {
                // The announcement screen may have changed the text, so real-time info is fetched
                // again rather than reading a result extra.
                loadRealTimeInfo();
            } else if (requestCode == 20) {
                // The new description from "space_signature" replaces the model value and view
                // text before the upload; the old text is kept for rollback.
                String descriptiontext = data.getStringExtra("space_signature");
                String oldValue = group.description;
                group.description = descriptiontext;
                descriptionView.setText(descriptiontext);
                saveField(ITEM_DESCRIPTION, oldValue);
            }
        }
    }

    /**
     * Fails only when both the model and the on-screen text are empty, checking the name first and
     * then the tags, and shows a toast for the first missing field. Example: an empty group.name
     * with nameView showing "Chess" still passes.
     */
    private boolean validateGroupInput() {
        boolean validated = false;

        if ((TextUtils.isEmpty(group.name) && TextUtils.isEmpty(nameView.getText().toString().trim()))) {
            ToastHelper.showToast(getContext(), R.string.new_group_name_is_not_write, Toast.LENGTH_SHORT, 1);
        } else if ((TextUtils.isEmpty(group.getTagsStr()) && TextUtils.isEmpty(typeView.getText().toString().trim()))) {
            ToastHelper.showToast(getContext(), R.string.new_group_tag_is_not_write, Toast.LENGTH_SHORT, 1);
        } else {
            validated = true;
        }

        return validated;
    }

    /**
     * One progress dialog is shared by every task, so a dismiss from one task also hides it for
     * another still running.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
        }
        return progressDialog;
    }

    /**
     * Callers have already written the new value into group. This uploads the whole group and, on
     * any failure result, restores oldValue for the field named by actionCode and redraws.
     * Validation failure skips the upload and keeps the new value in the model.
     */
    private void saveField(final int actionCode, final Object oldValue) {
        if (validateGroupInput()) {
            getProgressDialog().show();
            // onSuccess redraws directly, while onResult marshals its work through post, because
            // the listener's calling thread is not shown to be the UI thread.
            UploadManager.getInstance().submitAlternate(group, null, new UploadListener() {

                @Override
                public void onSuccess(int type) {
                    refreshGroupView();
                }

                @Override
                public void onResult(final int result) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            getProgressDialog().dismiss();
                            boolean success = false;
                            if (result == 102)// 创建圈子超过数量
                            {
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_group_create_fail_limit), Toast.LENGTH_SHORT, 1);
                            } else if (result == 109)// 创建圈子LV不够
                            {
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_group_create_fail_level_limit), Toast.LENGTH_SHORT, 1);
                            } else if (result == 1002)// 非法圈子名称
                            {
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_illege_name, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                            } else if (result == -1)// 网络问题
                            {
                                ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later, getGroupCategoryName()), Toast.LENGTH_SHORT);
                            } else if (result == -2) {

                            } else if (result != 0) {
                                // Reached for any nonzero code not matched above. Code -2 is
                                // matched above with no toast, yet it still leaves success false
                                // and is rolled back below.
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_modify_fail, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                            } else {
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_modify_col_success), Toast.LENGTH_SHORT, 1);
                                success = true;
                            }

                            // 修改失败时恢复原值
                            if (!success) {
                                // A null oldValue restores null, so a field that had no value
                                // before is cleared again.
                                if (actionCode == ITEM_LOGO) {
                                    String logo = null;
                                    if (oldValue != null)
                                        logo = ((String) oldValue);
                                    group.logo = logo;
                                } else if (actionCode == ITEM_TAGS) {
                                    List<String> tags = null;
                                    if (oldValue != null)
                                        tags = ((List<String>) oldValue);
                                    group.tags = tags;
                                } else if (actionCode == ITEM_DESCRIPTION) {
                                    String des = null;
                                    if (oldValue != null)
                                        des = ((String) oldValue);
                                    group.description = des;
                                } else if (actionCode == ITEM_TYPE) {
                                    String type = null;
                                    if (oldValue != null)
                                        type = ((String) oldValue);
                                    group.type = type;
                                }
                                refreshGroupView();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the category string used as the format argument in several messages and hints.
     */
    private Object getGroupCategoryName() {
        return getContext().getString(R.string.group);
    }

    /**
     * Maps the privacy list index to a type: 0 gives "1" (protected), 1 gives "0" (public), 2
     * gives "2" (private). Example: choosing index 2 stores "2", shows the private label and
     * uploads with the previous type for rollback. Any other index keeps the type but shows the
     * protected label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String privacy = getResources().getString(R.string.str_group_privacy_protected);
        String oldValue = group.type;
        switch (which) {
            case 0:
                group.type = String.valueOf(1);
                privacy = getResources().getString(R.string.str_group_privacy_protected);
                break;
            case 1:
                group.type = String.valueOf(0);
                privacy = getResources().getString(R.string.str_group_privacy_public);
                break;
            case 2:
                group.type = String.valueOf(2);
                privacy = getResources().getString(R.string.str_group_privacy_private);
                break;
            default:
                break;
        }
        checkView.setText(privacy);
        saveField(ITEM_TYPE, oldValue);
        dialog.dismiss();
    }

    /**
     * Uploads only when the group has no location or any of x, y or tag differs. The task is built
     * with group.getId(), not the groupId argument.
     */
    private void updateLocation(String groupId, GroupLoc loc) {
        if (loc != null && (group.loc == null
                || !TextUtils.equals(loc.x, group.loc.x)
                || !TextUtils.equals(loc.y, group.loc.y)
                || !TextUtils.equals(loc.loc_tag, group.loc.loc_tag))) {
            //新位置和 group 当前的 location 不相同
            NewGroupGroupDetailControl.UpdateLocationTask locationTask = new NewGroupGroupDetailControl.UpdateLocationTask(getContext(), group.getId());
            locationTask.execute(loc);
        }
    }

    /**
     * Runs the server update off the UI thread. It keeps the submitted location so that
     * onPostExecute can apply it only after the server accepts it.
     */
    private class UpdateLocationTask extends AsyncTask<GroupLoc, Integer, Integer> {

        private Context context;
        private String groupId;
        private GroupLoc loc;

        public UpdateLocationTask(Context context, String groupId) {
            this.context = context;
            this.groupId = groupId;
        }

        @Override
        protected Integer doInBackground(GroupLoc... params) {
            // Starts at -1, so any exception falls through to the generic failure toast.
            Integer updateLocationRes = -1;
            try {
                loc = params[0];
                updateLocationRes = GroupProcessor.getInstance().updateGroupLocation(groupId, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return updateLocationRes;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 0:
                    // Only result 0 changes the view and the model. Codes 110, 6 and 504 get
                    // specific toasts, and every other code gets the generic one.
                    locationView.setText(loc.loc_tag);
                    // 修改了，需要重新更新group的信息
                    group.loc = loc;
                    break;
                case 110:
                    ToastHelper.showToast(context, R.string.post_location_fail_not_group_owner, Toast.LENGTH_SHORT, 1);
                    break;
                case 6:
                    ToastHelper.showToast(context, R.string.post_location_fail_group_not_exist, Toast.LENGTH_SHORT, 1);
                    break;
                case 504:
                    ToastHelper.showToast(context, R.string.post_location_fail_no_location, Toast.LENGTH_SHORT, 1);
                    break;
                default:
                    ToastHelper.showToast(context, R.string.post_location_fail, Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Static and independent of the view: results are shown through the application context, so it
     * can report after the screen has gone. Code 0 means sent, 2 and 4 have specific messages, -1
     * is a network error, and others are a generic failure.
     */
    public static class InviteFriendsTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<String> inviteList;
        private String enterpriseId;
        private String groupId;
        private String inviteMessage;

        public InviteFriendsTask(ArrayList<String> inviteList, String enterpriseId,
                                 String groupId, String inviteMessage) {
            super();
            this.inviteList = inviteList;
            this.enterpriseId = enterpriseId;
            this.groupId = groupId;
            this.inviteMessage = inviteMessage;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return GroupProcessor.getInstance().updateGroupRecords(inviteList, groupId, enterpriseId, inviteMessage);
        }

        @Override
        protected void onPostExecute(Integer o) {
            Context context = BaseApplication.getInstance();
            switch (o) {
                case 0:
                    ToastHelper.showToast(context, R.string.group_invition_sended, Toast.LENGTH_SHORT, 1);
                    break;
                case 2:// 圈子不存在
                    ToastHelper.showToast(context, R.string.group_not_exist, Toast.LENGTH_SHORT, 1);
                    break;
                case 4:// 没有权限
                    ToastHelper.showToast(context, R.string.group_insufficient_permissions, Toast.LENGTH_SHORT, 1);
                    break;
                case -1:// 网络错误
                    ToastHelper.showToast(context, com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    break;
                default:
                    ToastHelper.showToast(context, R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);

            }
        }
    }

    /**
     * Needs either a loaded group or a groupId. The location row stops taking clicks until
     * real-time info with a location arrives.
     */
    private void loadRealTimeInfo() {
        if (group != null || !TextUtils.isEmpty(groupId)) {
            // Clickability comes back in realTimeListener only when the info contains a location.
            locationView.setClickable(false);
            String gId = group == null ? groupId : group.getId();
            realTimeTask = new RealTimeInfoTask(gId, realTimeListener);
            realTimeTask.execute(2);
        }
    }

    /**
     * Applies real-time info. A returned location replaces the group's location. If none is
     * returned and the group has none either, the group gets an empty GroupLoc and mode 0 or 1 is
     * prompted. Because group.loc is then non-null, a later fetch without a location does not
     * prompt again.
     */
    private RealTimeInfoListener realTimeListener = new RealTimeInfoListener() {

        @Override
        public void onRealTimeInfo(GroupRealTimeInfo info) {
            if (info != null && group != null) {
                GroupLoc loc = info.loc;
                if (loc != null) {
                    if (locationView != null) {
                        locationView.setText(loc.loc_tag);
                        locationView.setClickable(true);
                    }
                    group.loc = info.loc;
                } else if (group.loc == null) {
                    group.loc = new GroupLoc();
                    if (groupMode == 0)
                        showLocationRemindDialog();
                    else if (groupMode == 1)
                        showPositionRemindDialog();
                }
                // The announcement overwrites the sign text even when it is null, and it is
                // remembered for the sign-row click check.
                if (signView != null)
                    signView.setText(info.announcement);
                announcement = info.announcement;
                // Only the model's member count changes here; memberCountView is not redrawn. The
                // new count feeds the full-group check on the invite row.
                group.member_count = info.member_count;
            }
        }
    };

    /**
     * Holds its listener weakly, so a pending fetch does not keep the control alive. The listener
     * is a field of the control and lives as long as the control.
     */
    public static class RealTimeInfoTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, GroupRealTimeInfo> {
        private String groupId;
        private WeakReference<RealTimeInfoListener> listener;

        public RealTimeInfoTask(String groupId, RealTimeInfoListener listener) {
            this.groupId = groupId;
            this.listener = new WeakReference<RealTimeInfoListener>(listener);
        }

        @Override
        protected GroupRealTimeInfo doInBackground(Void... voids) {
            GroupRealTimeInfo info = null;
            // Up to two attempts: a null result retries once, but an exception stops at once and
            // returns null. onPostExecute ignores null results.
            for (int i = 0; i < 2; i++) {
                try {
                    info = GroupProcessor.getInstance().fetchRealTimeInfo(groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (info != null) {
                    break;
                }
            }
            return info;
        }

        @Override
        protected void onPostExecute(GroupRealTimeInfo result) {
            if (result != null && listener != null && listener.get() != null)
                listener.get().onRealTimeInfo(result);
        }
    }

    /**
     * Posts the login user id and params[0] as the group id to the group tag notice endpoint, and
     * returns an error code string.
     */
    public static class GroupPositionTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", LoochaSettings.getLoginUserId());
            map.put("group_id", params[0]);
            // "0" means success. Connection and response-code failures become "-1", and a
            // ServerResponseException becomes its own code.
            String errorCode = String.valueOf(0);
            try {
                NoticesProcessor.getInstance().postRequest(map, ApiEndpoint.GroupTagNoticeCreate);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof ResponseCodeException) {
                    errorCode = String.valueOf(-1);
                } else if (e instanceof ServerResponseException)
                    errorCode = String.valueOf(((ServerResponseException) e).getCode());
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only "-1" shows the network error; every other result shows the send-success text.
            ToastHelper.showToast(BaseApplication.getInstance(), String.valueOf(-1).equals(result) ? com.seltevo.portalclient.R.string.network_error_try_later :
                    com.teltano.loochashareutil.R.string.send_success, Toast.LENGTH_SHORT);
        }
    }

    public interface RealTimeInfoListener {
        public void onRealTimeInfo(GroupRealTimeInfo info);
    }

    /**
     * Joins a public group directly; its Boolean parameters are not used.
     */
    public class JoinGroupTask extends AsyncTask<Boolean, Integer, Object> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected Object doInBackground(Boolean... params) {
            return joinGroup(params);
        }

        protected Object joinGroup(Boolean... params) {
            return GroupProcessor.getInstance().sendGroupRequest(group.getId(), false, null);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On "0" the invite state is cleared, the user becomes a member with notifications on,
            // and the activity finishes before the group screen opens.
            if ("0".equals(result)) {
                groupMode = 1;
                isGroupInvite = false;
                isOwnerInvite = false;
                notice = null;
                if (group != null) {
                    group.notifyFlag = 1;
                }
                AppHelper.showToastWithType(getContext().getString(R.string.join_group_success), Toast.LENGTH_SHORT, 1);
                ((Activity) getContext()).finish();
                AdapterNewGroup.openGroup(getContext(), group);
            } else {
                // 发送请求失败
                Context context = BaseApplication.getInstance().getApplicationContext();
                if ("-1".equals(result)) {
                    ToastHelper.showToast(context, context.getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                } else if (String.valueOf(2).equals(result))// 圈子不存在
                {
                    ToastHelper.showToast(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                } else if (String.valueOf(4).equals(result))// 没有权限
                {
                    ToastHelper.showToast(context, context.getString(R.string.group_group_privacy_not_public), Toast.LENGTH_SHORT, 1);
                } else if (String.valueOf(107).equals(result))// 成员人数已满
                {
                    ToastHelper.showToast(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                } else {
                    ToastHelper.showToast(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                }
            }
            getProgressDialog().dismiss();
        }
    }


    /**
     * Loads the group for inflateContent. Without a notice it tries the local copy and then the
     * server. With a notice it fetches the group through that notice. A ServerResponseException
     * posts an error dialog through the handler; any other failure or a null result is reported in
     * onPostExecute.
     */
    public class GroupLoadTask extends AsyncTask<Void, Void, Group> {
        private Notice notice;
        private String groupId;
        private Handler handler;

        /**
         * Set when loadGroup has already posted an error dialog, so onPostExecute does not show a
         * second one.
         */
        private boolean errorShown = false;

        public GroupLoadTask(String groupId, Notice notice, Handler handler) {
            super();
            this.groupId = groupId;
            this.notice = notice;
            this.handler = handler;
        }

        @Override
        protected Group doInBackground(Void... params) {
            return loadGroup(params);
        }

        protected Group loadGroup(Void... params) {
            Group result = null;

            try {
                // The local lookup comes first; a server fetch happens only when findGroup returns
                // null.
                if (notice == null) {
                    result = GroupProcessor.getInstance().findGroup(groupId);
                    if (result == null)
                        result = GroupProcessor.getInstance().fetchGroupDetail(groupId);
                } else if (notice != null) {
                    result = GroupProcessor.getInstance().fetchGroupNotice(groupId, notice.getId());
                    // A null result here throws a NullPointerException inside the try. It is not a
                    // ServerResponseException, so it returns null and onPostExecute shows the
                    // generic failure.
                    if (result.manager != null) {
                        String nameRemark = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(result.manager.getId());
                        if (!StringUtils.isBlank(nameRemark)) {
                            result.manager.setName(nameRemark);
                        }
                    }
                    // Groups opened from a notice always start with notifications flagged on.
                    result.notifyFlag = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    final String code = String.valueOf(((ServerResponseException) e).getCode());
                    // Code "2" means the group was deleted. Other server errors show a generic
                    // failure. Both close the activity. Other errors and null results show the
                    // generic failure from onPostExecute.
                    errorShown = true;
                    if ("2".equals(code)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.group_group_has_deleted);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.get_group_group_content_fail);
                            }
                        });
                    }

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Group result) {
            super.onPostExecute(result);

            // Real-time info is fetched only after a successful render, so realTimeListener finds
            // a non-null group.
            if (result != null) {
                showGroup(result);
                loadRealTimeInfo();
            } else if (!errorShown) {
                showErrorAndFinish(R.string.get_group_group_content_fail);
            }
        }
    }

    /**
     * Answers a group invite: true accepts and false refuses. The result is the inverse of the
     * answer, or null when the server call fails.
     */
    public class AcceptGroupInviteTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return acceptInvite(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleInviteResult(result);
        }

        protected Boolean acceptInvite(Boolean... params) {
            Boolean result = null;
            // Unboxes params[0], so execute must be given a non-null Boolean.
            boolean isAccept = params[0];
            try {
                GroupProcessor.getInstance().respondGroupInvite(group, notice.getId(), isAccept);
                // After the server accepts the answer, the notice is queued for upload as a
                // NoticeCacheBean tagged with the group id.
                if (notice != null) {
                    List<Object> list = new ArrayList<Object>();
                    NoticeCacheBean bean = new NoticeCacheBean(notice);
                    bean.setId(notice.getId());
                    bean.groupId = group.getId();
                    list.add(bean);
                    UploadManager.getInstance().submit(list);
                }
                // Example: accepting yields false and refusing yields true. handleInviteResult
                // branches on exactly these values.
                result = !isAccept;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    ServerResponseException ex = ((ServerResponseException) e);
                    if (String.valueOf(107).equals(String.valueOf(ex.getCode()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.group_group_member_full);
                            }
                        });
                    } else if (String.valueOf(2).equals(String.valueOf(ex.getCode()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.group_group_has_deleted);
                            }
                        });
                    } else if (String.valueOf(4).equals(String.valueOf(ex.getCode()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.group_group_privacy_not_public);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorAndFinish(R.string.operation_fail);
                            }
                        });
                    }
                }

            }
            return result;
        }

        /**
         * A null result only dismisses progress, since the failure dialog was already posted. True
         * (refused) shows the non-member page. False (accepted) opens the group and finishes this
         * screen.
         */
        protected void handleInviteResult(Boolean result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
            if (result != null) {
                if (result) {
                    isGroupInvite = false;
                    isOwnerInvite = false;
                    notice = null;
                    groupMode = 2;
                    updateButtonsForMode(groupMode);
                } else {
                    //接收邀请
                    isGroupInvite = false;
                    isOwnerInvite = false;
                    notice = null;
                    groupMode = 1;
                    AdapterNewGroup.openGroup(getContext(), group);
                    ((Activity) getContext()).finish();
                }
            }
        }
    }

    /**
     * Lets an embedding screen handle completion; without a listener the hosting activity
     * finishes.
     */
    private void finishWithResult() {
        if (activityFinishListener != null)
            activityFinishListener.onFinish(true);
        else
            ((Activity) getContext()).finish();
    }

    /**
     * Any dismissal of this alert, whether through OK or otherwise, finishes the hosting activity.
     */
    public void showErrorAndFinish(int id) {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setTitleRes(com.teltano.loochadroid.R.string.alert_title)
                .setMessageRes(id)
                .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((Activity) getContext()).finish();
            }
        });
        dialog.show();
    }

    /**
     * Serves both deleting (owner) and quitting (member) through disableGroup; its Boolean
     * parameters are unused.
     */
    public class DeleteGroupTask extends AsyncTask<Boolean, Integer, Object> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected Object doInBackground(Boolean... paramss) {
            return deleteGroup(paramss);
        }

        protected Object deleteGroup(Boolean... params) {
            // Reads the shared group field on the background thread at run time.
            return GroupProcessor.getInstance().disableGroup(group);
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // The result is handled through post on this control's queue. "0" leaves through
            // finishWithResult, and any other code shows the matching toast and stays.
            post(new Runnable() {
                @Override
                public void run() {
                    if ("0".equals(result)) {
                        finishWithResult();
                    } else {
                        Context context = BaseApplication.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            ToastHelper.showToast(context, context.getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                        } else if (String.valueOf(2).equals(result))// 圈子不存在
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(4).equals(result))// 没有权限
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_privacy_not_public), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(107).equals(result))// 成员人数已满
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else {
                            ToastHelper.showToast(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                        }
                    }
                    getProgressDialog().dismiss();
                }
            });
        }
    }

    /**
     * Sends a join request carrying the reason text as params[0], for groups that need approval.
     */
    public class JoinRequestTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected Object doInBackground(String... params) {
            return sendJoinRequest(params);
        }

        protected Object sendJoinRequest(String... params) {
            // The true flag and reason distinguish this request from JoinGroupTask's direct join,
            // which passes false and null.
            return GroupProcessor.getInstance().sendGroupRequest(group.getId(), true, params[0]);
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            post(new Runnable() {
                @Override
                public void run() {
                    if ("0".equals(result)) {
                        // 发送请求成功
                        Context context = BaseApplication.getInstance().getApplicationContext();
                        ToastHelper.showToast(context, context.getString(R.string.toast_send_friend_request), Toast.LENGTH_SHORT, 1);
                        finishWithResult();
                    } else {
                        // 发送请求失败
                        Context context = BaseApplication.getInstance().getApplicationContext();
                        if ("-1".equals(result)) {
                            ToastHelper.showToast(context, context.getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                        } else if (String.valueOf(2).equals(result))// 圈子不存在
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_has_deleted), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(4).equals(result))// 没有权限
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_privacy_not_public, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (String.valueOf(107).equals(result))// 成员人数已满
                        {
                            ToastHelper.showToast(context, context.getString(R.string.group_group_member_full, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else {
                            ToastHelper.showToast(context, context.getString(R.string.operation_fail), Toast.LENGTH_SHORT, 1);
                        }
                        // A failed request resets the page to the non-member layout, so the join
                        // button stays available.
                        groupMode = 2;
                        updateButtonsForMode(groupMode);
                    }
                    getProgressDialog().dismiss();
                }
            });
        }
    }

    /**
     * Only the join request dialog reports dismissal here. A request is sent only when the dialog
     * says it was sent, not when it was cancelled.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getJoinReqDialog().isSent()) {
            String reason = getJoinReqDialog().getMessage();
            new JoinRequestTask().execute(reason);
        }
    }

    /**
     * Refetches real-time info each time this callback runs.
     */
    @Override
    public void onHide() {
        super.onHide();
        loadRealTimeInfo();
    }

    @Override
    public void onShow() {
        // Once set, showLocationRemindDialog returns early. Any pending real-time fetch is then
        // cancelled and released.
        destroyed = true;
        if (realTimeTask != null) {
            realTimeTask.cancel(true);
            realTimeTask = null;
        }
        super.onShow();
    }

    /**
     * Implemented by an embedding screen; finishWithResult reports true through it.
     */
    public interface OnActivityFinishListener {
        public void onFinish(boolean success);
    }

    /**
     * Writes the notify flag to the local database rather than the server, then flips the checkbox
     * on success.
     */
    private class NotifyFlagTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getProgressDialog().show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return updateNotifyFlag(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onNotifyFlagUpdated(result);
        }

        /**
         * No argument means no write, and the result is false.
         */
        protected Boolean updateNotifyFlag(Integer... params) {
            Boolean result = false;
            if (params.length > 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                result = GroupProcessor.getInstance().updateNotifyFlag(db, group.getId(), params[0]);
            }
            return result;
        }

        /**
         * Recomputes the flag from the checkbox, which has not flipped yet, so it matches the
         * value just written. Example: a checked box sent 0, so 0 is stored and the box becomes
         * unchecked.
         */
        protected void onNotifyFlagUpdated(Boolean result) {
            if (result) {
                int notifyFlag = 0;
                if (messageCheckBox.isChecked())
                    notifyFlag = 0;
                else
                    notifyFlag = 1;
                group.notifyFlag = notifyFlag;
                messageCheckBox.setChecked(!messageCheckBox.isChecked());
            }
            // The progress dialog is closed after 500 ms whether or not the write succeeded.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getProgressDialog().dismiss();
                }
            }, 500);
        }
    }
}
