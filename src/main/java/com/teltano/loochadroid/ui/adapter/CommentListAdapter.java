/*
 * Adapts a cursor of comment rows to list items, with reply and long-press option menus. newView
 * builds a CommentViewHolder, stores it in the view tag and wires the long-press and reply click
 * listeners once per created view. bindView reads each row, rewrites reply-prefixed text, sets
 * status, floor and background, and stores the row position on the item group. Clicks go onClick →
 * onCommentClick, which either calls replyComment or opens the same option dialog as a long press.
 * Both handlers move the shared cursor back to the stored position before reading the row. Music
 * playback state from MusicService is cached in fields and passed to each content holder on
 * rebind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheRecord;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;

public class CommentListAdapter extends AbstractCampusAdapter implements View.OnClickListener, MusicService.MusicStateChangeListener {

    private static final String TAG = CommentListAdapter.class.getSimpleName();
    protected String topicType;
    protected String topicId;
    /**
     * Placeholder until setTopicOwnerId is called; buildMenuItems compares it with the login user
     * id to grant the delete option.
     */
    protected String topicOwnerId = "-1";
    private String originalOwnerId = "-1";

    /**
     * A callback that returns true takes over the reply, and replyComment then starts no activity.
     */
    public interface OnCommentActionListener {
        public boolean onReply(String topicOwnerId, String topicId, String spaceId, String spaceType, String commentId, String replyerId,
                               String replyerName, String replyerAvatarUrl, String content);
    }

    private Context context2;
    protected OnCommentActionListener stateListener;
    protected boolean clickable = true;
    protected boolean longClickable = true;
    /**
     * Extra user ids, set through setUserIds, whose match with the login user also grants the
     * delete option.
     */
    private String[] userIds;
    private String ownerId;
    /**
     * Only forwarded into the option dialog's CacheRecord as thumbUrl.
     */
    private String spaceId;

    /**
     * Latest playback state from onStateChanged, handed to every content holder in bindView so
     * music items can show it.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale locale;
    protected SyncFileCache musicInfo;

    /**
     * When true, bindView shows each row's divider except on the last row; notifySelectionChanged
     * only sets it to true.
     */
    private boolean dividerVisible = false;

    /**
     * Views looked up once in newView and kept in the item view's tag, so bindView avoids repeated
     * findViewById calls.
     */
    public static final class CommentViewHolder {
        public View group;
        public View messageHolder;
        public TextView nameView;
        public TextView timeView;
        public TextView floorView;
        public View replyView;
        public MessageItemHolder content;
        public AvatarHolder avatarHolder;
    }

    public CommentListAdapter(Context context, String topicType, String topicId) {
        super(context, R.layout.layout_topic_comment_item);
        this.context2 = context;
        this.topicType = topicType;
        this.topicId = topicId;
    }

    /**
     * Takes effect on the next bind, because only bindView reads the flag.
     */
    public void notifySelectionChanged() {
        dividerVisible = true;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setContentListener(OnCommentActionListener listener) {
        this.stateListener = listener;
    }

    /**
     * Creates the shared option dialog lazily, so this must run before prepareDialog shows
     * options.
     */
    public void setSelectionListener(OptionListDialog.OptionDeletedListener listener) {
        if (dialog == null)
            dialog = new OptionListDialog();

        dialog.setDeleteListener(listener);
    }

    public void setUserIds(String... userIds) {
        this.userIds = userIds;
    }

    /**
     * Reply is off when clicks are disabled, for type "204", or for topic id "0" with type "12" or
     * "202". For example, topic "0" with type "12" gives false, and topic "5" with type "12" gives
     * true if clickable is set.
     */
    private boolean canReply() {
        return clickable && !(String.valueOf(0).equals(topicId) && (String.valueOf(12).equals(topicType) || String.valueOf(202).equals(topicType)))
                && !String.valueOf(204).equals(topicType);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        CommentViewHolder holder = new CommentViewHolder();
        holder.group = view.findViewById(R.id.id_space_comment_item_group);
        holder.messageHolder = view.findViewById(R.id.id_layout_message_holder);
        holder.group.setLongClickable(longClickable);
        holder.group.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return prepareDialog(v);
            }
        });
        holder.replyView = view.findViewById(R.id.id_space_comment_reply);
        holder.nameView = (TextView) view.findViewById(R.id.id_space_comment_item_name);
        holder.timeView = (TextView) view.findViewById(R.id.id_space_comment_item_time);
        holder.floorView = (TextView) view.findViewById(R.id.id_space_comment_item_floor);

        // The content holder mode is chosen by SpaceMessageUploader.isPermanentError for the topic
        // type: 4 when it returns true, else 2.
        if (SpaceMessageUploader.isPermanentError(topicType)) {
            holder.content = new MessageItemHolder(4, view, getContext());
        } else {
            holder.content = new MessageItemHolder(2, view, getContext());
        }

        holder.avatarHolder = new AvatarHolder(R.id.id_space_comment_item_avatar, view);
        view.setTag(holder);

        // canReply is evaluated only when a view is created, so recycled views keep this wiring
        // even if the topic id, type or clickable flag changes later. Views without a reply button
        // get no click listener at all.
        if (holder.replyView != null) {
            if (canReply()) {
                holder.group.setOnClickListener(this);
            } else {
                holder.replyView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CommentViewHolder holder = (CommentViewHolder) view.getTag();

        String commentId = cursor.getString(cursor.getColumnIndex("_comment_id"));
        cursor.getString(cursor.getColumnIndex("_space_id"));
        String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String userName = cursor.getString(cursor.getColumnIndex("_pubilsher_name"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String cretaeTimeStr = cursor.getString(cursor.getColumnIndex("_create_time"));
        // If the create time is missing or not a number, parsing throws and the time text stays
        // empty.
        String time = "";
        try {
            time = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(cretaeTimeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String content = cursor.getString(cursor.getColumnIndex("_text_message"));
        String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
        String voiceDuration = cursor.getString(cursor.getColumnIndex("_voice_duration"));
        int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
        String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
        long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
        int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
        int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
        int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
        String thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
        String thumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
        int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
        int status = cursor.getInt(cursor.getColumnIndex("_status"));
        int floor = 0;
        int floorColumn = cursor.getColumnIndex("_floor");
        if (floorColumn > -1) {
            floor = cursor.getInt(floorColumn);
        }
        String repliedUserId = cursor.getString(cursor.getColumnIndex("_replied_user_id"));
        String repliedUserName = cursor.getString(cursor.getColumnIndex("_replied_user_name"));
        String prefReplied = getContext().getString(R.string.reply);
        String keyString = getContext().getString(R.string.str_floor);
        // Reply-prefixed text is rebuilt only when the replied user id and name are both present.
        if (content != null && content.startsWith(prefReplied) && !StringUtils.isBlank(repliedUserId) && !StringUtils.isBlank(repliedUserName)) {
            try {
                // The floor number is the text between the reply prefix and the first floor
                // keyword. For example, prefix + "3" + keyword + … + colon + "hi" gives floor 3
                // and body "hi", shown after the formatted topic_replied(3, @name) prefix. A
                // missing keyword or a non-numeric floor throws and leaves the content unchanged.
                int replyFloor = Integer.parseInt(content.substring(prefReplied.length()
                        , content.indexOf(keyString)));
                content = content.substring(content.indexOf(getContext().getString(R.string.colon)) + 1);
                content = getContext().getString(R.string.topic_replied, replyFloor,
                        getContext().getString(R.string.at_sign, repliedUserName)) + content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int flagColumn = cursor.getColumnIndex("_flag");
        if (flagColumn != -1) {
            cursor.getString(flagColumn);
        }


        holder.avatarHolder.setUser(userAvatar, userName, userId);
        FriendCache friendCache = new FriendCache(userId, userName, userAvatar);

        holder.nameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.nameView,userId);

        // Status -1 shows the posting text and 1 shows the failure text; any other value shows the
        // relative create time.
        if (status == -1) {
            holder.timeView.setText(context2.getString(R.string.sp_posting));
        } else if (status == 1) {
            holder.timeView.setText(getContext().getString(R.string.sp_post_fail));
        } else {
            holder.timeView.setText(time);
        }

        if (holder.floorView != null) {
            // The floor column is optional. Floors of 0 or less make the label INVISIBLE rather
            // than GONE, so the row layout keeps its space.
            if (floor > 0) {
                holder.floorView.setVisibility(View.VISIBLE);
                holder.floorView.setText(context2.getString(R.string.floor_number, String.valueOf(floor)));
            } else {
                holder.floorView.setVisibility(View.INVISIBLE);
            }

        }

        // Click and long-press handlers read this tag to move the shared cursor back to this row,
        // because the cursor moves as other rows bind.
        int position = cursor.getPosition();
        holder.group.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
        // The button is toggled only when replies are allowed, since newView has already hidden it
        // otherwise. It is hidden on the login user's own comments.
        if (holder.replyView != null && canReply()) {
            if (LoochaSettings.getLoginUserId().equals(userId)) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                holder.replyView.setVisibility(View.VISIBLE);
            }
        }
        // Passes the cached music state, so a state change followed by notifyDataSetChanged
        // updates playing items.
        holder.content.bindMessage(commentId, content,
                voiceUrl, voiceDuration, musicCount, musicName, musicSize, musicState,
                locale, musicInfo, contactCount, photoCount,
                videoCount, thumbUrl1, thumbUrl2, fileCount, status
                , repliedUserId, repliedUserName);
        if(repliedUserId!=null&& LoochaSettings.getLoginUserId().endsWith(repliedUserId)){
            if (holder.avatarHolder != null && holder.avatarHolder.getAvatarView() != null) {
            }
            view.setBackgroundResource(R.drawable.bg_common_reply_item);
        }else{
            if (holder.avatarHolder != null && holder.avatarHolder.getAvatarView() != null) {
            }
            view.setBackgroundResource(R.drawable.bg_common_item_space);
        }
        if (dividerVisible) {
            View divider = view.findViewById(R.id.id_divider);
            if (divider != null) {
                divider.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setTopicOwnerId(String topicOwnerId) {
        this.topicOwnerId = topicOwnerId;
    }

    public void setOriginalOwnerId(String originalOwnerId) {
        this.originalOwnerId = originalOwnerId;
    }

    /**
     * Returns false, leaving the long press unconsumed, in selection mode or when the cursor
     * cannot reach the stored position.
     */
    @Override
    public boolean prepareDialog(View view) {
        super.prepareDialog(view);
        if (selectionMode)
            return false;

        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
        if (!getCursor().moveToPosition(position)) {
            AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            return false;
        }

        Cursor cursor = getCursor();
        String commentId = cursor.getString(cursor
                .getColumnIndex("_comment_id"));
        String topicId = cursor.getString(cursor
                .getColumnIndex("_space_id"));
        String content = IconLoader.passThrough(cursor.getString(cursor
                .getColumnIndex("_text_message")));
        String userId = cursor.getString(cursor
                .getColumnIndex("_publisher_id"));
        int status = cursor.getInt(cursor
                .getColumnIndex("_status"));

        int index = cursor.getColumnIndex("_owner_id");
        String commentOwnerId = null;
        if (index > -1) {
            commentOwnerId = cursor.getString(index);
        }

        // The CacheRecord and CacheSpaceMessage carry the comment id, text, space id, status,
        // topic type and owner ids to the dialog through intent extras.
        CacheRecord record = new CacheRecord();
        record.title = commentId;
        record.summary = content;
        record.link = topicId;
        record.type = status;
        record.content = topicType;
        record.imageUrl = "1";
        record.thumbUrl = spaceId;

        CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
        spaceMessage.spaceId = topicId;
        spaceMessage.commentId = commentId;
        spaceMessage.publisherId = userId;
        spaceMessage.ownerId = commentOwnerId;

        Intent intent = new Intent();
        intent.putExtra("cache_space_comment", record);
        intent.putExtra("cache_space_message", spaceMessage);

        // The options are copy, delete and resend as buildMenuItems allows, plus the moderation
        // actions passed to toEnumSet.
        ArrayList<Integer> items = buildMenuItems(content, userId, status);
        EnumSet<ModerationAction> set = OptionListDialog.toEnumSet(ModerationAction.
                        COMMENT_DELETE,
                ModerationAction.USER_FORBID,
                ModerationAction.DEVICE_FORBID,
                ModerationAction.DELETE_USER);

        // Returns false without showing the dialog only when there are no menu items and toEnumSet
        // gives null.
        if (items.size() == 0 && set == null)
            return false;
        dialog.showOptions(getContext(), items, set, null, intent);
        return true;
    }

    /**
     * Items are added in a fixed order of copy, delete, resend. For example, with login "7",
     * author "9", topic owner "7", type "12", status 1 and non-blank text, the result is [copy,
     * delete, resend].
     */
    protected ArrayList<Integer> buildMenuItems(String content, String userId, int status) {

        ArrayList<Integer> items = new ArrayList<Integer>();

        if (!StringUtils.isBlank(content))
            items.add(Integer.valueOf(R.string.menu_space_comment_copy));

        boolean isNotificationOwner = false;
        if (userIds != null) {
            for (String id : userIds) {
                if (!StringUtils.isBlank(id) && id.equals(LoochaSettings.getLoginUserId())) {
                    isNotificationOwner = true;
                    break;
                }
            }
        }
        // Delete is allowed for the comment author, the topic owner (or the original owner for
        // type "1603"), ownerId, originalOwnerId, or any id in userIds.
        if (userId.equals(LoochaSettings.getLoginUserId())
                || (String.valueOf(1603).equals(topicType) ? LoochaSettings.getLoginUserId().equals(originalOwnerId)
                : LoochaSettings.getLoginUserId().equals(topicOwnerId))
                || (ownerId != null && ownerId.equals(LoochaSettings.getLoginUserId()))
                || LoochaSettings.getLoginUserId().equals(originalOwnerId)
                || isNotificationOwner)
            items.add(Integer.valueOf(R.string.menu_space_comment_delete));

        // Status 1 is the failed-post state, the same value that bindView labels as a failure.
        if (status == 1) {
            items.add(Integer.valueOf(R.string.menu_space_comment_resend));
        }

        return items;
    }

    /**
     * Reached from onClick and reads the row through the position tag that bindView stored.
     */
    public void onCommentClick(View view) {
        if (selectionMode) {
            return;
        }

        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
        if (!getCursor().moveToPosition(position)) {
            AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            return;
        }

        Cursor cursor = getCursor();
        String topicId = cursor.getString(cursor
                .getColumnIndex("_space_id"));
        String topicAuthorId = cursor.getString(cursor
                .getColumnIndex("_publisher_id"));
        String topicAuthor = cursor.getString(cursor
                .getColumnIndex("_pubilsher_name"));
        String topicAuthorAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));

        String commentId = cursor.getString(cursor
                .getColumnIndex("_comment_id"));
        // The reply content comes from the "_raw_name" column, not "_text_message".
        String content = cursor.getString(cursor
                .getColumnIndex("_raw_name"));

        int floor = 0;
        int floorColumn = cursor.getColumnIndex("_floor");
        if (floorColumn >= 0) {
            floor = cursor.getInt(floorColumn);
        }


        // Clicking another user's comment opens a reply; clicking your own opens the options
        // dialog instead.
        if (!LoochaSettings.getLoginUserId().equals(topicAuthorId)) {
            // The row's space id fills replyComment's topicId parameter, and the adapter's topicId
            // fills its spaceId parameter.
            replyComment(topicOwnerId, topicId, this.topicId, topicType, commentId, topicAuthorId, topicAuthor, topicAuthorAvatar, content, floor);
        } else {
            prepareDialog(view);
        }
    }

    /**
     * Caches the state, then notifyDataSetChanged rebinds visible rows so bindView hands the new
     * state to their content holders.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache media) {
        this.musicState = state;
        this.locale = locale;
        this.musicInfo = media;
        notifyDataSetChanged();
    }

    /**
     * A listener returning true consumes the reply, and no activity is started. Otherwise
     * ActCampusCCommentSend is launched.
     */
    protected void replyComment(String topicOwnerId, String topicId,
                                String spaceId, String spaceType, String commentId, String replyerId,
                                String replyerName, String replyerAvatarUrl, String content, int floor) {

        if (stateListener != null && stateListener.onReply(topicOwnerId, topicId, spaceId, spaceType, commentId,
                replyerId, replyerName, replyerAvatarUrl, content)) {
            return;
        }

        // Intent keys follow the parameters in order: space_id takes topicId, space_type takes
        // spaceId, and message_type takes spaceType.
        Intent intent = new Intent();
        intent.setClass(getContext(), ActCampusCCommentSend.class);
        intent.putExtra("space_owner_id", topicOwnerId);
        intent.putExtra("space_id", topicId);
        intent.putExtra("space_type", spaceId);
        intent.putExtra("message_type", spaceType);
        intent.putExtra("enterprise_id", "1");
        MediaResource friendCache = new MediaResource(replyerId, content, replyerAvatarUrl);
        friendCache.name = replyerName;
        intent.putExtra("chat_friend", friendCache);
        intent.putExtra("comment_id", commentId);
        String hint = replyerName;
        // With a known floor the hint is topic_replied(floor, @name); otherwise it is the
        // share-util replied string around @name.
        if (floor > 0) {
            replyerName = getContext().getString(R.string.at_sign, replyerName);
            replyerName = getContext().getString(R.string.topic_replied, floor, replyerName);
            intent.putExtra("hint_text", replyerName);
        } else {
            hint = getContext().getString(com.teltano.loochashareutil.R.string.replied, getContext().getString(R.string.at_sign, hint));
            intent.putExtra("hint_text", hint);
        }
        // startIfAllowed decides whether the compose screen actually opens.
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    public void setTopicId(String spaceId) {
        this.topicId = spaceId;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Only the item group is registered as a click target, and clickable is checked again so
     * setClickable(false) also silences views already wired.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_space_comment_item_group) {
            if (clickable)
                onCommentClick(v);
        }
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

}
