/*
 * Shows another user's student profile: a provider query keyed by the bound user id fills in
 * avatar, name, gender, birthday, constellation, hometown, school, class and mobile number.
 * inflateContent must run first, since it looks up every view the other methods use; bindFriend
 * then fills a quick header from cache or the logged-in user and starts the query, whose single
 * row reaches onQueryResult. Buttons under the profile answer a pending friend request, open the
 * add-friend dialog or open a private chat, depending on showRequestActions and the friendship
 * states in the row. Request answers go through UploadManager with this control as listener, and
 * onResult then updates the buttons, resubmits the message or closes the activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.ThirdUserEntity;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the dismiss listener of the add-friend dialog and as the upload listener for
 * friend-request answers, so both flows come back into this control.
 */
public class FriendsProfileControl extends AbstractAsyncControl implements DialogInterface.OnDismissListener, UploadListener {

    /**
     * Runs after the base class inflates getInflateLayout, so every findViewById below can
     * succeed; bindFriend, showRequestActions and onQueryResult dereference these fields without
     * null checks and so must not run before this.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        avatarView = (UserAvatarLoadableImageView) this.findViewById(R.id.id_loocha_item_avatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both URLs are filled by bindFriend for the logged-in user or by onQueryResult,
                // so before either has run a tap does nothing.
                if (!StringUtils.isBlank(avatarUrl) && !StringUtils.isBlank(smallAvatarUrl)) {
                    ArrayList<SyncFile> images = new ArrayList<SyncFile>();
                    SyncFile image = new SyncFile();
                    image.uri = smallAvatarUrl;
                    image.sub_uri = avatarUrl;
                    image.local_uri = smallAvatarUrl;
                    image.type = String.valueOf(3);
                    images.add(image);
                    FileOpener.openGallery(images, getContext());
                }
            }
        });
        officialBadge = (ImageView) this.findViewById(R.id.id_loocha_item_avatar_online);
        // Hidden until setOfficial(true) shows it with the badge drawable.
        officialBadge.setVisibility(View.GONE);
        nameView = (TextView) this.findViewById(R.id.id_loocha_item_name);
        sexIcon = (ImageView) this.findViewById(R.id.id_loocha_item_sex);
        birthdayView = (TextView) this.findViewById(R.id.id_loocha_item_birthday);
        constellationView = (TextView) this.findViewById(R.id.id_loocha_item_constellation);
        addressView = (TextView) this.findViewById(R.id.id_loocha_item_address);
        collegeView = (TextView) this.findViewById(R.id.id_loocha_item_college);
        collegeYearView = (TextView) this.findViewById(R.id.id_loocha_item_college_year);
        collegeFacultyView = (TextView) this.findViewById(R.id.id_loocha_item_college_faculty);
        collegeClassView = (TextView) this.findViewById(R.id.id_loocha_item_college_faculty_class);
        facultyArea = this.findViewById(R.id.id_loocha_item_faculty_area);
        yearArea = this.findViewById(R.id.id_loocha_item_year_area);
        classArea = this.findViewById(R.id.id_loocha_item_class_area);
        fromArea = this.findViewById(R.id.id_loocha_item_from_area);
        mobileArea = this.findViewById(R.id.id_loocha_item_mobile_area);
        mobileArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile is assigned only when a query row has a non-blank number, so taps before
                // the profile loads are ignored; ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                if (!StringUtils.isBlank(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    getContext().startActivity(intent);
                }
            }
        });
        mobileView = (TextView) this.findViewById(R.id.id_loocha_item_mobile);
        mobileIcon = this.findViewById(R.id.id_loocha_item_mobile_icon);
        createTimeView = (TextView) this.findViewById(R.id.id_loocha_item_profile_create_time);
        fromWhereView = (TextView) this.findViewById(R.id.id_loocha_item_from_where);
        sendButton = (Button) this.findViewById(R.id.id_campus_send_btn);
        cancelButton = (Button) this.findViewById(R.id.id_campus_cancel_btn);
        // With notifyForDescendants true, any change at or below the profile query URI triggers
        // contentObserver, which reruns startQuery; onShow unregisters it again.
        context.getContentResolver().registerContentObserver(CampusUris.PROFILE_STUDENT_QUERY, true, contentObserver);
    }

    private View facultyArea;
    private View yearArea;
    private View classArea;
    private TextView addressView;
    private View fromArea;
    private TextView birthdayView;
    private TextView constellationView;
    private TextView collegeView;
    private TextView collegeYearView;
    private TextView collegeFacultyView;
    private TextView collegeClassView;
    private TextView createTimeView;
    private TextView fromWhereView;
    private Button sendButton;
    private Button cancelButton;
    /**
     * Id of the profile being shown; it is the first selection argument of the query and the
     * target of every request answer.
     */
    private String friendId;
    /**
     * Keeps the last non-blank number from a query row; a later row with no number does not clear
     * it.
     */
    private String mobile;
    private String avatarUrl;
    private String smallAvatarUrl;
    /**
     * Pending request message whose responseState the accept/ignore buttons set; beginLeftSwitch
     * resubmits it and onResult reads it to decide whether to finish the activity.
     */
    private PersonalMessage personalMessage;

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_student_profile;
    }

    /**
     * Switches the layout to the "from" mode by showing the from-area and hiding faculty, year,
     * class and mobile rows. The null checks let this be called before inflateContent without
     * failing. Text with a parenthesis is taken as a phone contact: "x(12345)" becomes the
     * phone_friends string with "12345".
     */
    public void setFromInfo(String fromInfo) {
        if (fromArea != null) {
            fromArea.setVisibility(View.VISIBLE);
            facultyArea.setVisibility(View.GONE);
            yearArea.setVisibility(View.GONE);
            classArea.setVisibility(View.GONE);
            mobileArea.setVisibility(View.GONE);
        }
        if (fromWhereView != null && !StringUtils.isBlank(fromInfo)) {
            int index = fromInfo.indexOf("(");
            if (index != -1) {
                String mobile = fromInfo.substring(index + 1, fromInfo.indexOf(")"));
                fromInfo = getContext().getString(R.string.phone_friends, mobile);
            } else {
                // 以 1/2/3 开头分别表示来自腾讯、新浪、人人的好友
                if (fromInfo.startsWith(String.valueOf(1))) {
                    // Only the part from the first "{" is parsed, and only the parsed name is
                    // shown after the source label; text that matches neither the parenthesis rule
                    // nor a 1/2/3 prefix is shown unchanged.
                    ThirdUserEntity user = parseThirdUser(fromInfo.substring(fromInfo.indexOf("{")));
                    fromInfo = getContext().getString(R.string.from_tencent) + " : " + user.name;
                } else if (fromInfo.startsWith(String.valueOf(2))) {
                    ThirdUserEntity user = parseThirdUser(fromInfo.substring(fromInfo.indexOf("{")));
                    fromInfo = getContext().getString(R.string.from_sina) + " : " + user.name;
                } else if (fromInfo.startsWith(String.valueOf(3))) {
                    ThirdUserEntity user = parseThirdUser(fromInfo.substring(fromInfo.indexOf("{")));
                    fromInfo = getContext().getString(R.string.from_renren) + " : " + user.name;
                }
            }
            fromWhereView.setText(fromInfo);
        }
    }

    /**
     * Returns whatever parseObjectData returns on a fresh entity, so the caller reads name
     * straight from that result.
     */
    private ThirdUserEntity parseThirdUser(String fromInfo) {
        return new ThirdUserEntity().parseObjectData(fromInfo);
    }

    /**
     * Types 1 and 2 show accept and ignore; accept sets responseState 2 and, for type 2, smsState
     * 2, otherwise state 2. Ignore sets 3 and smsState 3 for type 2, otherwise 1 and state 1. Type
     * 3 shows only an add button; any other type leaves the buttons as they are. The ignore values
     * 1 and 3 later make onResult finish the activity.
     */
    public void showRequestActions(final int type, PersonalMessage message) {
        // Stored before the type check, so beginLeftSwitch can resubmit any non-null message
        // whatever the type.
        this.personalMessage = message;
        if (type == 1 || type == 2) {
            sendButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.friend_accept);
            cancelButton.setText(R.string.string_campus_ignore);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendResponse response = new FriendResponse();
                    response.friendId = friendId;
                    if (type == 2) {
                        personalMessage.responseState = 2;
                        response.smsState = 2;
                    } else {
                        personalMessage.responseState = 2;
                        response.state = 2;
                    }
                    sendFriendResponse(response);
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendResponse response = new FriendResponse();
                    response.friendId = friendId;
                    if (type == 2) {
                        personalMessage.responseState = 3;
                        response.smsState = 3;
                    } else {
                        personalMessage.responseState = 1;
                        response.state = 1;
                    }
                    sendFriendResponse(response);
                }
            });
        } else if (type == 3) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.friend_add);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the dialog's friend from what is on screen now, the shown name or ""
                    // and the avatar view's URL. pendingFriendId is captured because onDismiss
                    // reads it after the dialog closes.
                    MediaResource cachedFriend = new MediaResource(friendId, nameView.getText() == null ? "" : nameView.getText().toString(), avatarView.getUrl());
                    pendingFriendId = friendId;
                    // The dialog instance is reused across taps, so it is reset before each
                    // showing to drop the last message and result.
                    getFriendAddDialog().reset();
                    getFriendAddDialog().showWithFriend(cachedFriend);
                }
            });
        }
    }

    protected MediaResource cachedFriend;

    /**
     * With no cached friend, the header is prefilled only when friendId is the logged-in user,
     * from the stored current user. Otherwise the cache supplies it: url is the id checked for the
     * admin campus, title the name, extra the avatar and selected the official flag. Either way
     * the query starts last and later overwrites name and avatar from the provider row.
     */
    public void bindFriend(String friendId, MediaResource cachedFriend) {
        this.friendId = friendId;
        this.cachedFriend = cachedFriend;
        if (cachedFriend == null) {
            User user = LoochaSettings.getCurrentUser();
            if (user != null && LoochaSettings.getLoginUserId().equals(friendId)) {
                FriendCache cache = new FriendCache(friendId, user.name, user.avatar);
                // The admin campus account gets the app launcher icon instead of a downloaded
                // avatar.
                if (LoochaSettings.isAdminCampus(friendId)) {
                    avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
                } else {
                    avatarView.loadImage(user.avatar);
                }
                avatarUrl = user.avatar;
                smallAvatarUrl = user.savatar;
                nameView.setText(cache.getDisplayName());
            }
        } else if (this.cachedFriend != null) {
            if (LoochaSettings.isAdminCampus(cachedFriend.url)) {
                avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
            } else {
                avatarView.loadImage(this.cachedFriend.extra);
            }
            FriendCache cache = new FriendCache(cachedFriend.url, cachedFriend.title, cachedFriend.extra);
            nameView.setText(cache.getDisplayName());
            setOfficial(this.cachedFriend.selected);
        }
        CampusHelper.applyVerifyName(nameView, friendId);
        // clearSelectionArgs reads friendId, which was assigned at the top of this method, so the
        // query targets the user just bound.
        super.startQuery();
    }

    public void setOfficial(boolean official) {
        if (official) {
            officialBadge.setBackgroundResource(R.drawable.v);
            officialBadge.setVisibility(View.VISIBLE);
        } else {
            officialBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAsyncQueryToken() {
        return 3200;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PROFILE_STUDENT_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3201;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PROFILE_STUDENT_UPDATE;
    }

    /**
     * Rebuilt from empty on every call so repeated queries do not pile up arguments; the values
     * are positional: friendId, then the strings "false" and "true".
     */
    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(friendId);
        selectionArgs.add(String.valueOf(false));
        selectionArgs.add(String.valueOf(true));
    }

    /**
     * Drops the observer registered in inflateContent before the base class handles showing.
     */
    @Override
    public void onShow() {
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onShow();
    }

    /**
     * An empty result closes the cursor and, only on the first empty result, calls loadFirstPage;
     * clearing firstRequest stops later empty results from calling it again. A row result reads
     * every column first and closes the cursor before any view is touched.
     */
    @Override
    public void onQueryResult(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                if (firstRequest) {
                    firstRequest = false;
                    loadFirstPage();
                }
            } else {
                String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
                String userName = cursor.getString(cursor.getColumnIndex("_name"));
                String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
                String savatar = cursor.getString(cursor.getColumnIndex("_savatar"));
                int gender = cursor.getInt(cursor.getColumnIndex("_gender"));
                long birthday = 0;
                // A failed birthday read leaves 0, which below means no birthday text and no
                // constellation from the date.
                try {
                    birthday = cursor.getLong(cursor.getColumnIndex("_birthday"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String constellation = cursor.getString(cursor.getColumnIndex("_constellation"));
                // Hometown joins province and city: "A" and "B" give "A B", a lone city gives "B"
                // and a lone province gives "A " with a trailing space.
                String area = "";
                String province = cursor.getString(cursor.getColumnIndex("_birth_province"));
                String city = cursor.getString(cursor.getColumnIndex("_birth_city"));
                if (!StringUtils.isBlank(province)) {
                    area = province + " ";
                }
                if (!StringUtils.isBlank(city)) {
                    area += city;
                }
                String college = cursor.getString(cursor.getColumnIndex("_college"));
                String faculty = cursor.getString(cursor.getColumnIndex("_college_faculty"));
                String faculty_class = cursor.getString(cursor.getColumnIndex("_college_faculty_class"));
                String year = cursor.getString(cursor.getColumnIndex("_college_year"));
                String mobile_number = cursor.getString(cursor.getColumnIndex("_mobile"));
                Long createTime = cursor.getLong(cursor.getColumnIndex("_create_time"));
                int topEduType = cursor.getInt(cursor.getColumnIndex("_top_edu_type"));
                //用来设置发消息按钮是可用的状态
                int friendState, meState, closeFriendState, closeMeState;
                // getColumnIndex returns -1 for a missing column, so each of the four states
                // defaults to 0, which keeps the chat button from being set below.
                int index = cursor.getColumnIndex("_friend_state");
                friendState = 0;
                if (index > -1) {
                    friendState = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("_user_state");
                meState = 0;
                if (index > -1) {
                    meState = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("_close_friend_state");
                closeFriendState = 0;
                if (index > -1) {
                    closeFriendState = cursor.getInt(index);
                }
                index = cursor.getColumnIndex("_close_user_state");
                closeMeState = 0;
                if (index > -1) {
                    closeMeState = cursor.getInt(index);
                }
                cursor.close();
                // The year is wrapped in the year_suffix format only when present, so a blank year
                // stays blank in collegeYearView.
                if (!StringUtils.isBlank(year)) {
                    year = getContext().getString(R.string.year_suffix, year);
                }
                nameView.setText(userName);
                avatarView.loadImage(avatar);
                avatarUrl = avatar;
                smallAvatarUrl = savatar;
                sexIcon.setVisibility(View.VISIBLE);
                // Gender 1 shows the male icon and 2 the female one; any other value makes the
                // icon INVISIBLE, which keeps its space in the layout.
                if (1 == gender) {
                    sexIcon.setImageResource(R.drawable.ic_sex_m);
                } else if (2 == gender) {
                    sexIcon.setImageResource(R.drawable.ic_sex_w);
                } else {
                    sexIcon.setVisibility(View.INVISIBLE);
                }
                Constellation con = null;
                // A stored birthday decides the constellation; only without it is the stored
                // constellation index parsed, and a non-numeric index is ignored, leaving the view
                // text unchanged.
                if (birthday != 0) {
                    birthdayView.setText(DateUtils2.formatWithPattern(birthday, "yyyy/MM/dd"));
                    con = Constellation.fromTime(birthday);
                }
                if (con == null && !StringUtils.isBlank(constellation)) {
                    try {
                        con = Constellation.fromIndex(Integer.parseInt(constellation));
                    } catch (NumberFormatException ex) {
                    }
                }
                if (con != null) {
                    constellationView.setText(con.getName());
                }
                addressView.setText(area);
                collegeView.setText(college);
                collegeYearView.setText(year);
                // The faculty text is set only when the top education type counts as college;
                // otherwise the view keeps whatever text it had.
                if (School.isCollege(topEduType)) {
                    collegeFacultyView.setText(faculty);
                }
                collegeClassView.setText(faculty_class);
                // A blank number hides only the icon; mobileView and the mobile field keep any
                // earlier value.
                if (StringUtils.isBlank(mobile_number)) {
                    mobileIcon.setVisibility(View.GONE);
                } else {
                    mobile = mobile_number;
                    mobileView.setText(mobile_number);
                    mobileIcon.setVisibility(View.VISIBLE);
                }
                View createTimeSection = findViewById(R.id.id_loocha_item_create_time_section);
                // The creation time is shown only in the ad build; "kk" in the pattern gives hours
                // from 1 to 24.
                if (CampusHelper.isAdVersion()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    createTimeView.setText(dateFormat.format(new Date(createTime.longValue())));
                    createTimeSection.setVisibility(View.VISIBLE);
                } else {
                    createTimeSection.setVisibility(View.GONE);
                }
                // A mutual state of 2 in either the normal or the close-friend pair turns the send
                // button into a chat button and hides cancel; otherwise the buttons stay as
                // showRequestActions left them.
                if ((friendState == 2 && meState == 2) || (closeFriendState == 2 && closeMeState == 2)) {
                    cancelButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.send_personal_message);
                    sendButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ActPersonalChat.class);
                            // userId, userName and avatar are locals of this row, so the chat
                            // opens with the values of the row that set the listener.
                            intent.putExtra("chat_friend", new MediaResource(userId, userName, avatar));
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Created on first use by getFriendAddDialog and reused afterwards.
     */
    private AddFriendWithVoiceDialog addFriendDialog;
    private String pendingFriendId;

    /**
     * Lazily builds the dialog and registers this control as its dismiss listener once, so every
     * close reaches onDismiss.
     */
    private AddFriendWithVoiceDialog getFriendAddDialog() {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(getContext());
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Result 1 sends a normal friend request and result 3 sends a close-friend request. Any
        // other result, such as a cancel, does nothing. Both requests use pendingFriendId, which
        // is set when the add dialog is opened.
        switch (getFriendAddDialog().getResult()) {
            case 1:
                // Reason 0 is passed with the dialog's message and voice items; the task's own
                // progress hooks show and hide the shared dialog.
                AddFriendTask task = new AddFriendTask(pendingFriendId, 0, getFriendAddDialog().getMessage(), getFriendAddDialog().getVoiceItems());
                // Started with an empty argument array; the request data was all given to the
                // constructor.
                task.executeFriendRequest(new Integer[0]);
                break;
            case 3:
                // The close-friend request takes the voice items at construction and the target id
                // as its execution argument.
                CloseFriendRequestTask taskG = new CloseFriendRequestTask(getFriendAddDialog().getVoiceItems());
                taskG.executeCloseFriendRequest(new String[]{pendingFriendId});
                break;
            default:
                break;
        }
    }

    /**
     * Adds the shared progress dialog around a friend request: shown before the base pre-execute
     * step if not already visible, dismissed after the base post-execute step.
     */
    public class AddFriendTask extends FriendRequestTask {

        public AddFriendTask(String userId, int _reason, String _bgUrl, ArrayList<Object> _userList) {
            super(userId, _reason, _bgUrl, _userList);
        }

        @Override
        protected void onPreExecute() {
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
        }

    }

    /**
     * The progress dialog shown here is dismissed by onResult, because this control is the upload
     * listener for the response.
     */
    private void sendFriendResponse(FriendResponse response) {
        getProgressDialog().show();
        UploadManager.getInstance().submit(response, null, this);
    }

    /**
     * 提交待处理的请求消息
     */
    public void beginLeftSwitch() {
        // Does nothing until showRequestActions has stored a message; the message is wrapped in a
        // list because this submit overload takes one.
        if (personalMessage != null) {
            List<Object> uploadData = new ArrayList<Object>();
            uploadData.add(personalMessage);
            UploadManager.getInstance().submit(uploadData);
        }
    }

    private CustomProgressDialog progressDialog;

    /**
     * One progress dialog serves both the friend-request task and the request answers, so
     * whichever finishes dismisses it.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
        }
        return progressDialog;
    }

    @Override
    public void onSuccess(int code) {

    }

    /**
     * Posted through the view's handler so the dialog, buttons and toasts are touched from the
     * handler's thread. Results 0 and 25103 resubmit the pending message, but only when a progress
     * dialog exists. 25103 shows the delete error and -1 a failure; any other result counts as
     * success: buttons hide, and if the answer was an ignore (responseState 1 or 3) and the
     * context is an Activity, that activity finishes.
     */
    @Override
    public void onResult(final int type) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    if (type == 0 || type == 25103) {
                        beginLeftSwitch();
                    }
                }
                if (type == 25103) {
                    ToastHelper.showToast(getContext(), R.string.friend_delete_error, Toast.LENGTH_SHORT, 1);
                } else if (type == -1) {
                    ToastHelper.showToast(getContext(), R.string.confirm_fail, Toast.LENGTH_SHORT, 1);
                } else {
                    sendButton.setVisibility(GONE);
                    cancelButton.setVisibility(GONE);
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.confirm_success, Toast.LENGTH_SHORT, 1);
                    if ((personalMessage.responseState == 1
                            || personalMessage.responseState == 3)
                            && getContext() != null && getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }
        });
    }


    private ImageView officialBadge;
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView;
    private ImageView sexIcon;
    private View mobileArea;
    private TextView mobileView;
    private View mobileIcon;
    /**
     * The Handler is bound to the thread that builds the control; each change reruns startQuery so
     * the profile reloads from the provider.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            startQuery();
        }
    };

    /**
     * Both constructors only pass through to the base class; views are looked up later in
     * inflateContent.
     */
    public FriendsProfileControl(Context context) {
        super(context);
    }

    public FriendsProfileControl(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
