/*
 * Shows recommended users as list rows and acts on a tapped row in one of two modes chosen through
 * setRecommendMode. In mode "10" the row shows the school and a tap opens an add-friend dialog;
 * when the dialog closes, onDismiss reads its result and starts a friend-request or close-friend
 * task. In any other mode a tap sends an invitation through the share handler for inviteType's
 * platform, and the row shows a per-user invite status kept in inviteStatus. bindView stores each
 * row's cursor position on its clickable views so click handlers can move the cursor back to that
 * row, and taskRunning, set by AddFriendTask, blocks new requests while one is running.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.login.AccountSelectListener;
import com.teltano.callback.DefaultShareManager;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.LoginTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterFriendsRecommend extends CheckableCursorAdapter implements DialogInterface.OnDismissListener {

    /**
     * Caches the row's subviews; it is created once per inflated row in newView and read back from
     * the view tag in bindView.
     */
    public static class FriendViewHolder {
        public AvatarHolder avatar;
        public View group;//用来设置头像right，name，phone的点击事件
        public TextView name;
        public TextView title;
        public TextView phone;
        public TextView reason;
        public ImageView arrow;
    }

    /**
     * Decides row behavior: "10" means add-friend rows and any other value means invite rows;
     * newView, bindView and handleItemClick all compare against "10".
     */
    private String recommendMode = "10";
    /**
     * Maps a user id to the status text shown in place of the phone line in invite mode; only
     * setRecommendMode("20") creates it, so it is null otherwise and bindView falls back to the
     * default invite label.
     */
    private Map<String, String> inviteStatus;
    private String inviteSource;
    /**
     * User id of the row whose add-friend dialog is open; onDismiss sends its request for this id.
     */
    private String selectedUserId;
    /**
     * Passed to LoginTask.platformName to pick the share handler that delivers invitations.
     */
    public int inviteType;
    /**
     * When true, tapping the row group forwards to the avatar's own click; when false it runs
     * handleItemClick for the tagged row.
     */
    public boolean avatarClickEnabled = true;
    /**
     * Invite callbacks post their list refresh through this handler so notifyDataSetChanged runs
     * on the main thread whatever thread the callback arrives on.
     */
    private Handler mainHandler = new Handler(getContext().getMainLooper());
    private AddFriendWithVoiceDialog addFriendDialog;
    private CustomProgressDialog progressDialog;
    /**
     * True from AddFriendTask's onPreExecute until its onPostExecute; onDismiss ignores dialog
     * results while it is set.
     */
    protected boolean taskRunning = false;

    /**
     * Only "20" creates the status map, and a new one on each call, so switching to "20" discards
     * earlier statuses; newView reads the mode once per new row, so the mode takes effect for rows
     * inflated after this call.
     */
    public void setRecommendMode(String mode) {
        recommendMode = mode;
        if ("20".equals(recommendMode)) {
            inviteStatus = new HashMap<String, String>();
        }
    }

    public AdapterFriendsRecommend(Context context) {
        super(context, R.layout.layout_loocha_friends_recommend_item);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        final FriendViewHolder holder = new FriendViewHolder();
        holder.avatar = new AvatarHolder(R.id.id_loocha_friends_item_avatar, view);
        holder.group = view.findViewById(R.id.id_loocha_friends_item_group);
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickEnabled) {
                    holder.avatar.clickAvatar();
                } else {
                    // The position tag is written in bindView, which the cursor adapter runs
                    // before the row is shown and can be tapped.
                    int position = (((Integer) v.getTag(com.teltano.loochadroid.R.id.position)).intValue());
                    handleItemClick(position);
                }

            }
        });
        holder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.title = (TextView) view.findViewById(R.id.id_loocha_friends_item_title);
        holder.phone = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
        holder.reason = (TextView) view.findViewById(R.id.id_campus_friend_recommend_item_reason);
        holder.arrow = (ImageView) view.findViewById(R.id.id_loocha_friends_item_arrow);
        view.setTag(holder);
        // The mode is read once when the row is inflated, so a recycled row keeps the avatar state
        // and arrow icon chosen here.
        if ("10".equals(recommendMode)) {
            //primary
            holder.avatar.setEnabledState(true);
        } else {
            //secondary
            holder.avatar.setEnabledState(false);
            holder.arrow.setImageResource(R.drawable.ic_friend_invite);
        }
        // An arrow tap always goes to the avatar click, even when avatarClickEnabled is false.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.avatar.clickAvatar();
            }
        });
        return view;
    }

    /**
     * Dispatches a row tap by mode: "10" opens the add-friend dialog, anything else sends an
     * invitation at once.
     */
    protected void handleItemClick(int position) {
        if ("10".equals(recommendMode)) {
            addFriendAtPosition(position);
        } else {
            inviteAtPosition(position);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FriendViewHolder holder = (FriendViewHolder) view.getTag();
        String avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String school = cursor.getString(cursor.getColumnIndex("_school_name"));
        int common = cursor.getInt(cursor.getColumnIndex("_count"));
        String reason = cursor.getString(cursor.getColumnIndex("_reason"));
        String userId = cursor.getString(cursor.getColumnIndex("_id"));
        // "_flag" is optional in the cursor; getColumnIndex returns -1 when the column is absent,
        // so the value is read only if it exists.
        int columnIndex = cursor.getColumnIndex("_flag");
        String item_flag = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        holder.avatar.setUser(avatarUrl, name, userId);
        holder.name.setText(name);
        CampusHelper.applyVerifyName(holder.name, userId);
        if ("10".equals(recommendMode)) {
            holder.phone.setText(school);
        } else {
            // In invite mode the phone line shows the latest status for this user, for example the
            // inviting text while a request is pending, then the invited or failed text once the
            // callback has run.
            if (inviteStatus != null && inviteStatus.containsKey(userId)) {
                holder.phone.setText(inviteStatus.get(userId));
            } else {
                holder.phone.setText(R.string.invite_friend);
            }
        }

        holder.title.setVisibility(View.INVISIBLE);
        setReasonLabel(holder.reason, reason, common);
        // The user id and cursor position are rewritten on every bind, so a recycled view always
        // points at the row it currently shows.
        holder.group.setTag(com.teltano.loochadroid.R.id.indexPosition, userId);
        int position = cursor.getPosition();
        holder.group.setTag(com.teltano.loochadroid.R.id.position, position);
        holder.arrow.setTag(com.teltano.loochadroid.R.id.position, position);
    }

    /**
     * Moves the shared cursor to the tapped row, reads its user and opens the dialog; a blank user
     * id does nothing. The id is kept in selectedUserId because the request is only sent later,
     * from onDismiss.
     */
    private void addFriendAtPosition(int where) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(where)) {
            String avatarUrl = cursor.getString(cursor.getColumnIndex("_avatar"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            String userId = cursor.getString(cursor.getColumnIndex("_id"));
            if (StringUtils.isBlank(userId)) {
                return;
            }
            selectedUserId = userId;
            MediaResource friend = new MediaResource(userId, name, avatarUrl);
            getAddFriendDialog().showWithFriend(friend);
        }
    }

    /**
     * Builds a one-user list labelled with the school, or with the name when the school is null,
     * and hands it to the share handler for the inviteType platform. The status becomes the
     * inviting text right away and is replaced by the success or failure text when the listener
     * fires.
     */
    protected void inviteAtPosition(int where) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(where)) {
            String school = cursor.getString(cursor.getColumnIndex("_school_name"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            final String userId = cursor.getString(cursor.getColumnIndex("_id"));
            List<UserEntity> users = new ArrayList<UserEntity>();
            users.add(new UserEntity(userId, school != null ? school : name));
            String platform = LoginTask.platformName(inviteType);
            DefaultShareManager.getInstance();
            DefaultShareManager.getHandler(platform).inviteFriends(getContext(), users, new AccountSelectListener() {
                @Override
                public void onAccountResult(Object object, int code) {
                    inviteStatus.put(userId, getContext().getString(R.string.already_invite_list));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void onAccountError(final int errorCode, final String strResult) {
                    inviteStatus.put(userId, getContext().getString(R.string.invite_friend_fail));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            // Error codes -1 and -11 show a generic network-error toast; any other
                            // code shows the text returned with the error.
                            if (errorCode == -1 || errorCode == -11) {
                                ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                            } else {
                                ToastHelper.showToast(getContext(), strResult, Toast.LENGTH_SHORT, 1);
                            }
                        }
                    });
                }
            });

            inviteStatus.put(userId, getContext().getString(R.string.inviting_list));
            notifyDataSetChanged();
        }
    }

    /**
     * Static, so it needs no adapter instance and resolves resources through
     * BaseApplication.getInstance(). A blank reason clears text and background; otherwise reason
     * must be a decimal integer, because parseInt throws on anything else. Codes 3 to 5 give white
     * text on a colored badge, 2 shows the common-friend count (count 4 fills the
     * friend_common_count format with 4), 1 shows the contact label, and any other number clears
     * the label.
     */
    public static void setReasonLabel(TextView ref, String reason, int count) {
        if (StringUtils.allBlank(new String[]{reason})) {
            ref.setText("");
            ref.setBackgroundDrawable(null);
        } else {
            Context context = BaseApplication.getInstance();
            switch (Integer.parseInt(reason)) {
                case 3:
                    ref.setText(R.string.str_campus_recommend_school);
                    ref.setTextColor(context.getResources().getColor(android.R.color.white));
                    ref.setBackgroundResource(R.drawable.bg_message_unread_new);
                    break;
                case 4:
                    ref.setText(R.string.str_campus_recommend_college);
                    ref.setTextColor(context.getResources().getColor(android.R.color.white));
                    ref.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_college);
                    break;
                case 5:
                    ref.setText(R.string.str_campus_recommend_city);
                    ref.setTextColor(context.getResources().getColor(android.R.color.white));
                    ref.setBackgroundResource(R.drawable.ic_campus_recommend_reason_bg_townee);
                    break;
                case 2:
                    ref.setText(context.getResources().getString(R.string.friend_common_count, count));
                    ref.setTextColor(context.getResources().getColor(R.color.plain_text));
                    ref.setBackgroundDrawable(null);
                    break;
                case 1:
                    ref.setText(context.getResources().getString(R.string.friend_contact));
                    ref.setTextColor(context.getResources().getColor(R.color.plain_text));
                    ref.setBackgroundDrawable(null);
                    break;
                default:
                    ref.setText("");
                    ref.setBackgroundDrawable(null);
                    break;
            }
        }
    }

    /**
     * Creates the dialog once and reuses it; registering this adapter as its dismiss listener is
     * what routes the user's choice into onDismiss.
     */
    private AddFriendWithVoiceDialog getAddFriendDialog() {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(context);
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (taskRunning) {
            return;
        }
        switch (getAddFriendDialog().getResult()) {
            case 1:
                AddFriendTask addFriendTask = new AddFriendTask(selectedUserId, 0, getAddFriendDialog().getMessage(), getAddFriendDialog().getVoiceItems());
                // The argument array is empty because the target id was already given to the
                // constructor.
                addFriendTask.executeFriendRequest(new Integer[]{});
                break;
            case 3:
                new CloseFriendRequestTask(getAddFriendDialog().getVoiceItems()).executeCloseFriendRequest(new String[]{selectedUserId});
                break;
            default:
                break;
        }
    }

    /**
     * Built once on first use with style 0 and the please-wait message; AddFriendTask shows and
     * hides it.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(context.getString(R.string.please_wait));
        }
        return progressDialog;
    }

    /**
     * Extends FriendRequestTask to show the progress dialog and hold taskRunning for the length of
     * the request; as an inner class it reaches those adapter fields directly.
     */
    public class AddFriendTask extends FriendRequestTask {
        public AddFriendTask(String id, int responseCode, String message, ArrayList<Object> friendTags) {
            super(id, responseCode, message, friendTags);
        }

        @Override
        protected void onPreExecute(){
            taskRunning = true;
            getProgressDialog().show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The base result handling runs first, and only then does the dialog close and
            // taskRunning clear to let new requests through.
            super.onPostExecute(result);
            getProgressDialog().dismiss();
            taskRunning = false;
        }
    }

    public void setInviteSource(String inviteSource) {
        this.inviteSource = inviteSource;
    }
}
