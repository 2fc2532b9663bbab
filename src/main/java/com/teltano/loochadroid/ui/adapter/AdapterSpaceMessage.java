/*
 * Binds cursor rows of space messages into list item views, and turns taps and long presses on an
 * item into screens or option menus. newView builds a ViewHolder once per created view and wires
 * that view's group view to this adapter for clicks and long clicks. bindView runs each time a row
 * is shown; it reads the row's columns and stores the row position in two tags on the group view.
 * onClick and prepareDialog read those tags back and move the shared cursor to that position. A
 * click then builds a CacheContent and starts one of three activities, while a long press builds a
 * CacheSpaceMessage and a menu list for the inherited dialog; music playback state from
 * onStateChanged is kept in fields and passed into every content bind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.ui.widget.StationeryLinearLayout;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;

public class AdapterSpaceMessage extends AbstractCampusAdapter implements View.OnClickListener, MusicService.MusicStateChangeListener {
    /**
     * When true, rows whose _contact_count is 61 also pass their _thumb_url_3 to the content
     * holder; every other row passes null as that last argument.
     */
    protected boolean thumbOverlayEnabled;
    /**
     * This field and the two below hold the last values from onStateChanged, start as null before
     * the first callback, and are passed unchanged into every bindMessage call.
     */
    protected SyncFileCache musicInfo;
    protected MusicService.State musicState;
    protected MusicService.Locale locale;
    private static final String logTag = AdapterSpaceMessage.class.getSimpleName();
    /**
     * Copied into each CacheContent built on click; it does not drive the row checkbox, whose
     * visibility follows the inherited selectionMode in bindView.
     */
    private boolean showCheckbox;

    /**
     * 为 true 时第一个条目不提供删除菜单
     */
    boolean firstItemLocked = false;

    /**
     * The layout passed to the base adapter must contain id_space_message_item_group, because
     * newView attaches listeners to that view without a null check.
     */
    public AdapterSpaceMessage(Context context) {
        super(context, R.layout.layout_space_message_item);
    }

    /**
     * Same view-id requirements as the default constructor, for a caller-chosen layout.
     */
    public AdapterSpaceMessage(Context context, int layout) {
        super(context, layout);
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setThumbOverlayEnabled(boolean thumbOverlayEnabled) {
        this.thumbOverlayEnabled = thumbOverlayEnabled;
    }

    @Override
    public void onClick(View v) {
        // The tag is the cursor position written by bindView; when moveToPosition fails for that
        // position the tap is ignored.
        Integer pos = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
        if (getCursor().moveToPosition(pos)) {
            handleItemClick(getCursor(), pos.intValue());
        }
    }

    /**
     * Only rows with _status 0 open anything; rows that bindView shows as posting (-1) or failed
     * (1) do nothing on tap. All columns read without a -1 check must exist in the cursor, while
     * the optional ones below are checked first.
     */
    protected void handleItemClick(Cursor cursor, int position) {
        if (cursor == null || cursor.getInt(cursor.getColumnIndex("_status")) != 0) {
            return;
        }
        String space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
        String owner_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
        String space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
        String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
        String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String publisher_name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
        String publisher_avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String create_time = cursor.getString(cursor.getColumnIndex("_create_time"));
        String update_time = cursor.getString(cursor.getColumnIndex("_update_time"));
        String comment_count = cursor.getString(cursor.getColumnIndex("_comment_count"));
        String text_message = cursor.getString(cursor.getColumnIndex("_text_message"));

        String voice_url = cursor.getString(cursor.getColumnIndex("_voice_url"));
        String voice_len = cursor.getString(cursor.getColumnIndex("_voice_duration"));
        int music_count = cursor.getInt(cursor.getColumnIndex("_music_count"));
        String music_name = cursor.getString(cursor.getColumnIndex("_music_name"));
        long music_size = cursor.getLong(cursor.getColumnIndex("_music_size"));

        int contact_count = cursor.getInt(cursor.getColumnIndex("_contact_count"));
        int photo_count = cursor.getInt(cursor.getColumnIndex("_photo_count"));
        int video_count = cursor.getInt(cursor.getColumnIndex("_video_count"));
        String thumb_url_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
        String thumb_url_2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
        int file_count = cursor.getInt(cursor.getColumnIndex("_file_count"));
        int thumb_1_width = cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
        int thumb_1_height = cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));
        int pair_number = cursor.getInt(cursor.getColumnIndex("_pair_number"));
        int commendation_count = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
        // Any nonzero stored integer becomes true, for example 0 gives false and 1 or 2 gives
        // true; _shared below follows the same rule.
        boolean commendationed = cursor.getInt(cursor.getColumnIndex("_commendationed")) != 0;
        int share_count = cursor.getInt(cursor.getColumnIndex("_share_count"));
        boolean shared = cursor.getInt(cursor.getColumnIndex("_shared")) != 0;
        String isHome = cursor.getString(cursor.getColumnIndex("_is_home"));
        String stationeryName = cursor.getString(cursor.getColumnIndex("_stationery_name"));
        String stationeryFontSize = cursor.getString(cursor.getColumnIndex("_stationery_font_size"));
        String stationeryTextColor = cursor.getString(cursor.getColumnIndex("_stationery_text_color"));
        // A Stationery is built only for a non-blank name; font size and text color are copied as
        // raw strings and may be null.
        Stationery stationery = null;
        if (StringUtils.isNotBlank(stationeryName)) {
            stationery = new Stationery(stationeryName);
            stationery.fontSize = stationeryFontSize;
            stationery.textColor = stationeryTextColor;
        }

        // The school id argument is fixed at "1", the same value buildCacheMessage puts in
        // schoolId.
        CacheContent cacheContent = new CacheContent(space_id, owner_id,
                publisher_id,
                space_type,
                message_type,
                publisher_name,
                publisher_avatar,
                comment_count,
                update_time,
                text_message,
                voice_url,
                voice_len,
                music_count,
                music_name,
                music_size,
                contact_count,
                photo_count,
                video_count,
                thumb_url_1,
                thumb_url_2,
                file_count,
                "1",
                create_time,
                commendation_count, commendationed, share_count, shared, stationery);

        // getColumnIndex returns -1 when the cursor lacks the column, and in that case the field
        // keeps whatever the constructor left in it.
        int index = cursor.getColumnIndex("_shared_message");
        if (index != -1) {
            cacheContent.sourceId = cursor.getString(index);
        }
        int index_share_attach_text = cursor.getColumnIndex("_share_attach_text");
        if (index_share_attach_text != -1) {
            cacheContent.shareAttachText = cursor.getString(index_share_attach_text);
        }
        // Blank JSON leaves sourceMessage unset, and a parse exception is caught and printed so
        // the click still goes on to open a screen.
        int index_message_info_buf = cursor.getColumnIndex("_message_info_buf");
        if (index_message_info_buf != -1) {
            String info_buf = cursor.getString(index_message_info_buf);
            if (StringUtils.isBlank(info_buf) == false) {
                try {
                    cacheContent.sourceMessage = JsonSerializer.fromJsonString(info_buf, SpaceMessageContent.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        // Only the exact string "true" counts; "TRUE", "1" or null all give false.
        cacheContent.isHome = String.valueOf(true).equals(isHome);
        cacheContent.showCheckbox = showCheckbox;
        cacheContent.imageWidth = thumb_1_width;
        cacheContent.imageHeight = thumb_1_height;
        cacheContent.pairNumber = pair_number;

        int index_web_link = cursor.getColumnIndex("_web_link");
        if (index_web_link != -1) {
            cacheContent.webLink = cursor.getString(index_web_link);
        }

        // Dispatch order matters: types "13" and "4000" go to their own activities first, and only
        // other types reach CampusHelper.openWebSpaceDetail, with the detail activity opened just
        // when that call returns false.
        if (String.valueOf(13).equals(message_type)) {
            openDoubleSpace(cacheContent);
        } else if (String.valueOf(4000).equals(message_type)) {
            // These challenge columns are read only in this branch, so they need to exist only in
            // cursors that can hold "4000" rows.
            int pk_status = cursor.getInt(cursor.getColumnIndex("_pk_status"));
            int pk_extra_type = cursor.getInt(cursor.getColumnIndex("_challenge_extra_type"));
            // The publisher id is sent as pk_user_id and the space id as pk_compete_id.
            openChallenge(cacheContent, pk_status, publisher_id, space_id, pk_extra_type);
        } else if (!CampusHelper.openWebSpaceDetail(getContext(), cacheContent)) {
            openSpaceDetail(cacheContent, position);
        }
    }

    /**
     * The position is used to re-read _challenge_extra_type from the cursor, since CacheContent
     * does not carry that value.
     */
    protected void openSpaceDetail(CacheContent cacheContent, int position) {
        Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
        intent.putExtra("cacheContent", cacheContent);
        String title = getItemTitle(cacheContent);
        if (!StringUtils.isBlank(title)) {
            intent.putExtra("title", title);
        }
        if (cacheContent != null && cacheContent.stationery != null) {
            intent.putExtra("stationery", cacheContent.stationery);
        }
        // Putting "title" again replaces any title added above, because Intent extras keep one
        // value per key.
        if (SpaceMessage.isPairBollMessage(cacheContent.spaceType, cacheContent.gameType)) {
            intent.putExtra("title", getContext().getString(R.string.message_boll));
        }
        if (getCursor().moveToPosition(position)) {
            Cursor cursor = getCursor();
            int index = cursor.getColumnIndex("_challenge_extra_type");
            if (index != -1) {
                int pk_extra_type = cursor.getInt(index);
                // Extra type 9 adds image_gif true; any other value, or a missing column, adds
                // nothing.
                if (9 == pk_extra_type) {
                    intent.putExtra("image_gif", true);
                }
            }
        }
        intent.putExtra("is_home_space", cacheContent.isHome);
        // Both the detail and challenge intents carry this same FROM marker.
        intent.putExtra("FROM", "not_waterfall");
        getContext().startActivity(intent);
    }

    /**
     * Only id, owner, image size and home flag are passed here, not the whole CacheContent.
     */
    protected void openDoubleSpace(CacheContent cacheContent) {
        Intent intent = new Intent(getContext(), ActCampusSpaceDouble.class);
        intent.putExtra("space_id", cacheContent.id);
        intent.putExtra("space_owner_id", cacheContent.ownerId);
        intent.putExtra("image_width", cacheContent.imageWidth);
        intent.putExtra("image_height", cacheContent.imageHeight);
        intent.putExtra("is_home_space", cacheContent.isHome);
        getContext().startActivity(intent);
    }

    protected void openChallenge(CacheContent cacheContent, int pk_status, String pk_user_id, String pk_compete_id, int pk_extra_type) {
        Intent intent = new Intent(getContext(), ActCampusSpaceChallenge.class);
        intent.putExtra("pk_status", pk_status);
        intent.putExtra("pk_user_id", pk_user_id);
        intent.putExtra("pk_compete_id", pk_compete_id);
        intent.putExtra("pk_extra_type", pk_extra_type);
        intent.putExtra("image_width", cacheContent.imageWidth);
        intent.putExtra("image_height", cacheContent.imageHeight);
        String title = getItemTitle(cacheContent);
        if (!StringUtils.isBlank(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("FROM", "not_waterfall");
        getContext().startActivity(intent);
    }

    /**
     * Returns null in this class, so the title extra is added only when an override returns
     * non-blank text; the pair-ball title in openSpaceDetail does not depend on it.
     */
    protected String getItemTitle(CacheContent cacheContent) {
        String title = null;
        return title;
    }

    /**
     * Hook for creating the raw item view; newView still performs all id lookups on whatever view
     * this returns.
     */
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = createItemView(context, cursor, parent);
        // Lookups happen once per created view; ids missing from the layout leave their holder
        // fields null, and bindView null-checks only the comment, prefer, forward and checkbox
        // views.
        ViewHolder holder = new ViewHolder();
        holder.groupView = view.findViewById(R.id.id_space_message_item_group);
        holder.messageLayout = view.findViewById(R.id.id_layout_message_holder);
        // The same view is also kept as stationeryLayout only when it is a StationeryLinearLayout;
        // otherwise stationeryLayout stays null.
        if (holder.messageLayout != null) {
            if (holder.messageLayout instanceof StationeryLinearLayout) {
                holder.stationeryLayout = (StationeryLinearLayout) holder.messageLayout;
            }
        }
        // One listener, this adapter, serves every row; the row is identified by the position tag
        // rather than by the view itself.
        holder.groupView.setOnClickListener(this);
        holder.groupView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only when prepareDialog returns true.
                return prepareDialog(v);
            }
        });

        holder.avatarHolder = new AvatarHolder(R.id.id_space_message_item_avatar, view);
        holder.nameView = (TextView) view.findViewById(R.id.id_space_message_item_name);
        holder.timeView = (TextView) view.findViewById(R.id.id_space_message_item_time);
        // Link support, the five-line limit and text size 14 are applied once per created view,
        // not on each bind.
        holder.contentHolder = createMessageHolder(view);
        holder.contentHolder.setLinkEnabled(true);
        holder.contentHolder.textView.setMaxLines(5);
        holder.contentHolder.setTextSize(14);

        holder.commentView = (TextView) view.findViewById(R.id.id_space_message_item_comment);
        holder.preferView = (TextView) view.findViewById(R.id.id_space_message_item_prefer);
        holder.forwardView = (TextView) view.findViewById(R.id.id_space_message_item_forward);

        holder.checkBox = (CheckBox) view.findViewById(R.id.id_space_message_item_checkbox);

        holder.collegeView = (TextView) view.findViewById(R.id.id_space_message_item_college);
        holder.facultyView = (TextView) view.findViewById(R.id.id_space_message_item_faculty);
        holder.descView = (TextView) view.findViewById(R.id.id_space_message_item_desc);
        holder.nameDrawableView = (ImageView) view.findViewById(R.id.id_space_message_item_name_drawable);
        holder.pkStatusView = (TextView) view.findViewById(R.id.id_message_item_pk_status);
        holder.pkLabelView = view.findViewById(R.id.id_message_item_pk_label);

        holder.bollView = view.findViewById(R.id.id_message_item_boll);
        holder.doubleView = view.findViewById(R.id.id_message_item_double);
        holder.plainTitleView = (TextView) view.findViewById(R.id.id_message_item_plain_title);
        view.setTag(holder);
        return view;
    }

    /**
     * Hook that lets a subclass supply a different content holder for the item view.
     */
    protected MessageItemHolder createMessageHolder(View holderView) {
        return new MessageItemHolder(1, holderView, getContext());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
        String create_time = cursor.getString(cursor.getColumnIndex("_create_time"));

        // _create_time must be a numeric string; null or text such as "abc" throws, is caught, and
        // leaves the time text empty.
        try {
            long timestamp = Long.parseLong(create_time);
            create_time = formatTime(timestamp, cursor);
        } catch (Exception ex) {
            create_time = "";
            ex.printStackTrace();
        }
        String comment_count = cursor.getString(cursor.getColumnIndex("_comment_count"));
        String text_message = cursor.getString(cursor.getColumnIndex("_text_message"));
        String voice_url = cursor.getString(cursor.getColumnIndex("_voice_url"));
        String voice_len = cursor.getString(cursor.getColumnIndex("_voice_duration"));
        int music_count = cursor.getInt(cursor.getColumnIndex("_music_count"));
        String music_name = cursor.getString(cursor.getColumnIndex("_music_name"));
        long music_size = cursor.getLong(cursor.getColumnIndex("_music_size"));

        int contact_count = cursor.getInt(cursor.getColumnIndex("_contact_count"));
        int photo_count = cursor.getInt(cursor.getColumnIndex("_photo_count"));
        int video_count = cursor.getInt(cursor.getColumnIndex("_video_count"));
        String thumb_url_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
        String thumb_url_2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
        int file_count = cursor.getInt(cursor.getColumnIndex("_file_count"));

        // _status is optional here; when the column is absent it counts as 0, so the formatted
        // time is shown.
        int status = 0;
        int index = cursor.getColumnIndex("_status");
        if (index != -1) {
            status = cursor.getInt(index);
        }
        int commendation_count = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
        int share_count = cursor.getInt(cursor.getColumnIndex("_share_count"));

        // Both tags hold the same position: indexPosition is read by onClick and position by
        // prepareDialog. They are rewritten on every bind because views are reused for other rows.
        holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, Integer.valueOf(cursor.getPosition()));
        int currentPosition = cursor.getPosition();
        holder.groupView.setTag(com.teltano.loochadroid.R.id.position, currentPosition);
        bindPublisher(holder, cursor);

        // Status -1 shows the sp_posting text, 1 shows sp_post_fail, and any other value shows the
        // formatted time.
        if (status == -1) {
            holder.timeView.setText(getContext().getString(R.string.sp_posting));
        } else if (status == 1) {
            holder.timeView.setText(getContext().getString(R.string.sp_post_fail));
        } else {
            holder.timeView.setText(create_time);
        }

        String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
        // For "4000" rows the text is rebuilt: the main text loses line breaks, is trimmed and
        // gets the pk_champion prefix, then the challenge text is appended on a new line with the
        // pk_challenger prefix. For example, empty main text with challenge text "x" becomes just
        // the challenger prefix plus "x".
        if (String.valueOf(4000).equals(message_type)) {
            if (!TextUtils.isEmpty(text_message)) {
                String msg = StringUtils.removeLineBreaks(text_message);
                msg = msg.trim();
                text_message = context.getString(R.string.pk_champion) + msg;
            }

            String pk_compete_message = cursor.getString(cursor.getColumnIndex("_challenge_text"));
            if (!TextUtils.isEmpty(pk_compete_message)) {
                String msg = StringUtils.removeLineBreaks(pk_compete_message);
                msg = msg.trim();
                if (!TextUtils.isEmpty(text_message)) {
                    text_message = text_message + "\n" + context.getString(R.string.pk_challenger) + msg;
                } else {
                    text_message = context.getString(R.string.pk_challenger) + msg;
                }
            }
        }

        // The two bindMessage calls differ only in the last argument, the third thumbnail URL or
        // null.
        if (thumbOverlayEnabled && 61 == contact_count) {
            String thumb_url_3 = cursor.getString(cursor.getColumnIndex("_thumb_url_3"));
            holder.contentHolder.bindMessage(
                    space_id,
                    text_message,
                    voice_url,
                    voice_len,
                    music_count,
                    music_name,
                    music_size,
                    musicState, locale, musicInfo,
                    contact_count,
                    photo_count,
                    video_count,
                    thumb_url_1,
                    thumb_url_2,
                    file_count,
                    status, thumb_url_3);
        } else {
            holder.contentHolder.bindMessage(
                    space_id,
                    text_message,
                    voice_url,
                    voice_len,
                    music_count,
                    music_name,
                    music_size,
                    musicState, locale, musicInfo,
                    contact_count,
                    photo_count,
                    video_count,
                    thumb_url_1,
                    thumb_url_2,
                    file_count,
                    status, null);
        }
        if (holder.commentView != null) {
            holder.commentView.setText(comment_count);
        }
        if (holder.preferView != null) {
            holder.preferView.setText(String.valueOf(commendation_count));
            // The like icon is set again on every bind, since the view may have been reused.
            setLeftDrawable(R.drawable.icon_like, holder.preferView);
        }
        if (holder.forwardView != null) {
            holder.forwardView.setText(String.valueOf(share_count));
        }
        if (holder.checkBox != null) {
            // Visibility follows selectionMode alone, so the checkbox is hidden outside selection
            // mode even when showCheckbox is true.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws using the
     * bounds already on the drawable.
     */
    private void setLeftDrawable(int resId, TextView tv) {
        Resources resources = getContext().getResources();
        Drawable drawable = resources.getDrawable(resId);
        if (drawable != null && tv != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * The cursor is unused here but passed so an override can format the time from other row data.
     */
    protected String formatTime(long timestamp, Cursor cursor) {
        return DateUtils2.formatRelativeTime(getContext(), timestamp);
    }

    /**
     * Avatar and name come from the publisher columns; the name view shows FriendCache's display
     * name, which CampusHelper.applyVerifyName then adjusts by publisher id.
     */
    protected void bindPublisher(ViewHolder holder, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
        String avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
        String id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
        if (holder.avatarHolder != null) {
            String flag = null;
            int index = cursor.getColumnIndex("_flag");
            if (index != -1) {
                flag = cursor.getString(index);
            }
            holder.avatarHolder.setUser(avatar,
                    name,
                    id);
        }
        FriendCache user = new FriendCache(id, name, avatar);
        if (holder.nameView != null) {
            holder.nameView.setText(user.getDisplayName());
            CampusHelper.applyVerifyName(holder.nameView, id);
        }

    }

    @Override
    public boolean prepareDialog(View view) {
        // The base dialog preparation runs first, even in selection mode; selection mode then
        // returns false so the long click is not consumed.
        super.prepareDialog(view);
        if (selectionMode)
            return false;
        // The position tag comes from bindView and is the row this view was last bound to.
        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
        if (getCursor().moveToPosition(position)) {
            Cursor cursor = getCursor();
            CacheSpaceMessage cacheSpaceMessage = buildCacheMessage(cursor);
            int pk_status = 0;
            int pk_status_index = cursor.getColumnIndex("_pk_status");
            if (pk_status_index != -1) {
                pk_status = cursor.getInt(pk_status_index);
            }
            Intent intent = new Intent();
            intent.putExtra("cache_space_message", cacheSpaceMessage);
            ArrayList<Integer> list = buildMenuItems(cacheSpaceMessage.text, cacheSpaceMessage.publisher, cacheSpaceMessage.owner, cacheSpaceMessage.status, pk_status);
            // Passing Integer.valueOf makes remove match by value; a plain int would remove by
            // index instead.
            if (firstItemLocked) {
                if (position == 0) {
                    list.remove(Integer.valueOf(R.string.menu_space_message_delete));
                }
            }

            // && binds tighter than ||, so delete is removed for rows with space type "0" and
            // message type "4000", and for every message type "14" row whatever its space type.
            if (String.valueOf(0).equals(cacheSpaceMessage.spaceType) &&
                    String.valueOf(4000).equals(cacheSpaceMessage.messageType)
                    || TextUtils.equals(cacheSpaceMessage.messageType, String.valueOf(14))) {
                list.remove(Integer.valueOf(R.string.menu_space_message_delete));
            }
            // The dialog is shown when the menu list has entries or this moderation set is
            // non-null, and the intent holding the CacheSpaceMessage is handed to it.
            EnumSet<ModerationAction> moderationMenus = OptionListDialog.toEnumSet(ModerationAction.SPACE_DELETE, ModerationAction.USER_FORBID, ModerationAction.DEVICE_FORBID
                    , ModerationAction.DELETE_USER);
            if (list.size() != 0 || moderationMenus != null) {
                dialog.showOptions(getContext(), list, moderationMenus, null, intent);
                return true;
            }
        } else {
            // When the cursor cannot reach the tagged position, the failure is logged and no menu
            // is shown.
            AppLogger.warn(logTag, "couldn't move cursor to position ", position);
        }
        return false;
    }

    /**
     * Reads the cursor's current row without moving it, so callers must position it first.
     * _total_score and _is_pair are read for every row, so those columns must exist even when the
     * type does not use them. Type "14" stores pairNumber as a string, "13" stores isPair, "4000"
     * stores totalScore, and other types leave all three unset.
     */
    public static CacheSpaceMessage buildCacheMessage(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_space_id"));
        String space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
        String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));
        String original_text = cursor.getString(cursor.getColumnIndex("_text_message"));
        String totalScore = cursor.getString(cursor.getColumnIndex("_total_score"));
        String text = IconLoader.passThrough(original_text);
        String user_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
        String space_user_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
        int status = cursor.getInt(cursor.getColumnIndex("_status"));
        String isHome = cursor.getString(cursor.getColumnIndex("_is_home"));
        int pair_number = cursor.getInt(cursor.getColumnIndex("_pair_number"));
        String is_pair = cursor.getString(cursor.getColumnIndex("_is_pair"));

        CacheSpaceMessage msg = new CacheSpaceMessage();
        msg.messageId = id;
        msg.spaceType = space_type;
        msg.messageType = message_type;
        msg.text = text;
        msg.schoolId = "1";
        msg.status = status;
        msg.owner = space_user_id;
        msg.publisher = user_id;
        msg.isHome = String.valueOf(true).equals(isHome);
        if (String.valueOf(14).equals(message_type)) {
            msg.pairNumber = String.valueOf(pair_number);
        } else if (String.valueOf(13).equals(message_type)) {
            msg.isPair = is_pair;
        } else if (String.valueOf(4000).equals(message_type)) {
            msg.totalScore = totalScore;
        }
        return msg;
    }

    /**
     * Items are added in the order copy, delete, resend. For example, non-blank text, a login user
     * who is the publisher and status 1 give copy, delete, resend, while blank text, another user
     * and status 0 give an empty list.
     */
    protected ArrayList<Integer> buildMenuItems(String msg, String user_id, String space_user_id, int status, int pk_status) {
        final ArrayList<Integer> list = new ArrayList<>();
        if (!StringUtils.isBlank(msg))
            list.add(R.string.menu_space_message_copy);
        addDeleteMenu(user_id, space_user_id, pk_status, list);
        if (status == 1)
            list.add(R.string.menu_space_message_resend);
        return list;
    }

    /**
     * With no login id nothing is added; otherwise delete is added once when the login user is the
     * publisher, the space owner, or both.
     */
    protected void addDeleteMenu(String user_id, String space_user_id, int pk_status, ArrayList<Integer> list) {
        if (StringUtils.isBlank(LoochaSettings.getLoginUserId()))
            return;
        if (LoochaSettings.getLoginUserId().equals(user_id) || LoochaSettings.getLoginUserId().equals(space_user_id)) {
            list.add(R.string.menu_space_message_delete);
        }
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache fileCache) {
        // notifyDataSetChanged rebinds every visible row, so each content holder receives the new
        // state, locale and file info whichever message is playing.
        musicState = state;
        this.locale = locale;
        this.musicInfo = fileCache;
        notifyDataSetChanged();
    }

    public void setFirstItemLocked(boolean firstItemLocked) {
        this.firstItemLocked = firstItemLocked;
    }

    /**
     * Stored as the item view's tag in newView and read back in bindView; newView fills only the
     * fields it looks up, and those whose ids are missing from the layout stay null.
     */
    public static class ViewHolder {
        public View groupView;
        public View messageLayout;
        public StationeryLinearLayout stationeryLayout;
        public AvatarHolder avatarHolder;
        public MessageItemHolder contentHolder;
        public TextView nameView;
        public TextView timeView;
        public TextView commentView;
        public TextView preferView;
        public TextView forwardView;
        public CheckBox checkBox;

        public View headerView;
        public TextView collegeView;
        public TextView facultyView;
        public TextView descView;

        public View monthHeaderView;
        public TextView yearView;
        public TextView monthView;

        public TextView refreshToTopView;

        public TextView labelView;

        public TextView creditView;

        public TextView arrowView;

        public View nameDrawableView;
        public TextView pkStatusView;
        public View pkLabelView;

        public View bollView;
        public View doubleView;

        public TextView plainTitleView;
    }
}
