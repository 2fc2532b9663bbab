/*
 * Renders notice rows from a cursor in three layouts chosen by the row's _type: invite rows (types
 * 11, 13 and 14), campus rows (types 0 to 9 and 100 to 200), and default group rows for every
 * other type. newView picks the layout and builds a view holder, and bindView tags the view with
 * its cursor position and hands off to one of three bind methods. Clicks and long clicks move the
 * cursor back to the tagged position, then open the matching screen, show the join-response
 * dialog, or build a delete menu. Read state is kept locally. Clicked group notices have their
 * flag cleared in the database and are queued in pendingNotices, which onDataLoaded submits.
 * Clicked campus notices go into readNotices, which hides their new icon until flushReadNotices
 * submits and empties it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCollection;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserMe;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.PieceNotice;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.waterfall.DrawableSet;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridCell;
import com.teltano.loochadroid.ui.dialog.JoinGroupResponseDialog;
import com.teltano.loochadroid.ui.widget.StationeryLinearLayout;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.database.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息通知适配器：群通知、群邀请通知和校园通知三种条目布局
 */
public class AdapterGroupNotices extends AbstractCampusAdapter implements DialogInterface.OnDismissListener {

	/**
	 * Log tag for the cursor-positioning warnings and the onDataLoaded info line.
	 */
	private static final String TAG = AdapterGroupNotices.class.getSimpleName();

	/**
	 * Created on the thread that builds the adapter, so toasts posted from JoinResponseTask's
	 * background thread run on that thread instead.
	 */
	private Handler handler = new Handler();
    /**
     * When true, onDataLoaded submits nothing from pendingNotices.
     */
    private boolean suppressSave = false;
    /**
     * Filled by cacheNotice each time a group or invite notice is clicked, and submitted as a
     * batch in onDataLoaded.
     */
    private ArrayList<NoticeCacheBean> pendingNotices = new ArrayList<NoticeCacheBean>();
    /**
     * Campus notices opened in this session, keyed by the _id column; a notice is added at most
     * once. bindCampusView hides the new icon for any id held here, even while the row's
     * _unread_flag is still 1.
     */
    private Map<String, NoticeCacheBean> readNotices = new HashMap<String, NoticeCacheBean>();
    /**
     * Default message colour and size, used when a row has no stationery or its stationery values
     * fail to parse; the size is applied in dip units.
     */
    private int textColor;
    private int textSize;
    /**
     * Starts with the default item layout; newView switches the layout resource for each row
     * before inflating.
     */
    public AdapterGroupNotices(Context context) {
        super(context,R.layout.layout_group_notice_default_item);

        textColor = context.getResources().getColor(
                R.color.space_plain_text_color);
        textSize = context.getResources().getInteger(
                R.integer.space_plain_text_size);
    }

    /**
     * Sets the layout resource before calling super.newView, so the view that is built matches
     * this row's item type; campus rows go through newCampusView instead.
     */
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// getItemViewType moves the adapter cursor to this same position and reads _type there.
		final int itemType = getItemViewType(cursor.getPosition());

		if (itemType == item_extend) {
			setViewResource(R.layout.layout_group_notice_extend_item);
		} else if (itemType == item_default) {
			setViewResource(R.layout.layout_group_notice_default_item);
		} else if (itemType == item_campus) {
            // Campus rows return early with their own holder and listeners, so they never get a
            // GroupViewHolder.
            return newCampusView(context, cursor, parent);
		}
        View view = super.newView(context, cursor, parent);

		// The position is read from the view's tag on each click rather than captured here,
		// because a recycled view is rebound to other rows and bindView updates the tag every
		// time.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
				openGroupNotice(position);
			}
		});

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return prepareDialog(view);
            }
        });

		GroupViewHolder holder = new GroupViewHolder();
		holder.userAvatar = (UserAvatarView) view.findViewById(R.id.id_space_message_item_user_avatar);
		holder.name = (TextView) view.findViewById(R.id.id_space_message_item_name);
		holder.desc = (TextView) view.findViewById(R.id.id_space_message_item_desc);
		holder.time = (TextView) view.findViewById(R.id.id_space_message_item_time);
		holder.newIcon = view.findViewById(R.id.id_item_new_icon);

		// Only the default layout has a group avatar, and only the extend layout has the extra
		// message line. The other field stays null, so each bind method touches only the fields of
		// its own layout.
		if (itemType == item_default) {
			holder.groupAvatar = (UserAvatarView) view.findViewById(R.id.id_space_message_item_group_avatar);
		} else if (itemType == item_extend) {
			holder.extendMessage = (TextView) view.findViewById(R.id.id_space_message_item_extend_message);
		}

		// The holder goes in the untagged slot and the position in the keyed R.id.position slot,
		// so both can live on the same view.
		view.setTag(holder);
		return view;
	}

    private View newCampusView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout resource is switched before inflation, just as for the other two types.
        setViewResource(R.layout.layout_campus_notices);
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCampusNotice(v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return prepareDialog(v);
            }
        });

        // Finds each child once, so bindCampusView can reach it later without a findViewById
        // lookup.
        CampusViewHolder holder = new CampusViewHolder();
        holder.avatar = new AvatarHolder(R.id.id_item_avatar, view);
        holder.name = (TextView) view.findViewById(R.id.id_item_name);
        holder.newIcon = view.findViewById(R.id.id_item_new_icon);
        holder.tips = (TextView) view.findViewById(R.id.id_item_tips);
        holder.time = (TextView) view.findViewById(R.id.id_item_time);
        holder.message = (TextView) view.findViewById(R.id.id_item_message);
        holder.photo = (LoadableImageView) view.findViewById(R.id.id_item_photo);
        holder.photoPairBall = (ImageView) view.findViewById(R.id.id_item_photo_pair_ball);
        holder.realInfo = view.findViewById(R.id.id_space_message_realinfo);
        holder.prefer = (TextView) view.findViewById(R.id.id_space_message_item_prefer);
        holder.comment = (TextView) view.findViewById(R.id.id_space_message_item_comment);
        holder.forward = (TextView) view.findViewById(R.id.id_space_message_item_forward);
        //league compete
        holder.winScore = (TextView) view.findViewById(R.id.id_compete_win_score);
        holder.thumb1 = (LoadableImageView) view.findViewById(R.id.id_message_item_thumb_1);
        holder.thumb2 = (LoadableImageView) view.findViewById(R.id.id_message_item_thumb_2);
        holder.pkStatus = (TextView) view.findViewById(R.id.id_message_item_pk_status);
        holder.pkStatusGroup = view.findViewById(R.id.id_message_item_pk_status_group);
        holder.pairBallDouble = (ImageView) view.findViewById(R.id.id_item_photo_pair_ball_double);
        holder.competeGroup = view.findViewById(R.id.id_message_item_compete_group);

        holder.stationery = (StationeryLinearLayout) view.findViewById(R.id.id_item_stationery_linearLayout);


        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {

        // Refreshed on every bind, so the click and long-click handlers read the row this view
        // currently shows.
        view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());

        // Must agree with the choice made in newView, because each bind method casts the tag to
        // the holder class of its own layout. getViewTypeCount returning 3 keeps recycled views
        // within their own type.
        int itemType = getItemViewType(cursor.getPosition());

        if (itemType == item_default) {
            bindGroupView(view, ctx, cursor);
        } else if (itemType == item_extend) {
            bindInviteView(view, ctx, cursor);
        } else if (itemType == item_campus) {
            bindCampusView(view, ctx, cursor);
        }
    }

    /**
     * Fills a campus row. It resets every optional part, turns parts back on according to _type
     * and _message_obj_type, picks the message content per type, and then applies the stationery
     * background, padding, font size and colour.
     */
    public void bindCampusView(View view, Context ctx, Cursor cursor) {
        CampusViewHolder holder = (CampusViewHolder) view.getTag();

        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        String avatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String user_name = cursor.getString(cursor.getColumnIndex("_user_name"));
        String mTime = cursor.getString(cursor.getColumnIndex("_time"));
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String mMessage = cursor.getString(cursor.getColumnIndex("_message"));
        int isNew = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        String owner_pic = cursor.getString(cursor.getColumnIndex("_owner_pic"));
        String other_pic = cursor.getString(cursor.getColumnIndex("_other_pic"));

        // The new icon needs both conditions. For example, a row with _unread_flag 1 that was
        // clicked this session is in readNotices, so the rebind after notifyDataSetChanged hides
        // the icon while the database still holds 1.
        if (isNew == 1 && !readNotices.containsKey(id)) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        holder.avatar.setUser(avatar, user_name, user_id);
        FriendCache friendCache = new FriendCache(user_id, user_name, avatar);
        holder.name.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(holder.name, user_id);
        // _time must be a decimal number here, because a null or non-numeric value makes
        // Long.valueOf throw.
        holder.time.setText(DateUtils2.formatRelativeTime(getContext(), Long.valueOf(mTime)));
        // The title is shown as a tip unless it is empty or equals the localized verify-success
        // text; in both of those cases the tip is hidden.
        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, ctx.getString(com.teltano.loochadroid.R.string.type_space_verify_state_successful))) {
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText(title);
        } else {
            holder.tips.setVisibility(View.GONE);
        }

        int type = cursor.getInt(cursor.getColumnIndex("_type"));

        // Every optional part is hidden and the message cleared first, because a recycled view
        // would otherwise keep what an earlier row turned on.
        holder.realInfo.setVisibility(View.GONE);
        holder.photo.setVisibility(View.GONE);
        holder.photoPairBall.setVisibility(View.GONE);
        holder.competeGroup.setVisibility(View.GONE);
        holder.pkStatusGroup.setVisibility(View.GONE);
        holder.pairBallDouble.setVisibility(View.GONE);
        holder.winScore.setVisibility(View.GONE);
        holder.message.setVisibility(View.GONE);
        holder.message.setText("");
        holder.message.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        // Stays true unless a non-zero type carries message object type 3 or 5, in which case the
        // message is loaded as an image source instead of shown as text.
        boolean messageIsText = true;
        // Type 0 skips both the counters and the message-object handling, so its message is always
        // treated as text.
        if (type != 0) {
            // The like, comment and share counts are filled in only for types 1, 4, 115, 119 and
            // 127.
            if (type == 1 || type == 4 || type == 115 || type == 119 || type == 127) {
                int mPrefer = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
                int mComment = cursor.getInt(cursor.getColumnIndex("_comment_count"));
                int mForward = cursor.getInt(cursor.getColumnIndex("_share_count"));
                holder.prefer.setText(mPrefer + "");//点赞数
                holder.comment.setText(mComment + "");//评论数
                holder.forward.setText(mForward + "");//分享数
            } else if (type == 2) {
                holder.message.setBackgroundResource(R.drawable.bg_remind_comment);
            } else if (type == 103 || type == 110) {
                holder.competeGroup.setVisibility(View.VISIBLE);
                holder.winScore.setVisibility(View.VISIBLE);
                holder.pkStatusGroup.setVisibility(View.VISIBLE);
            } else if (type == 100 || type == 101 || type == 102 || type == 104) {
                holder.competeGroup.setVisibility(View.VISIBLE);
                holder.pkStatusGroup.setVisibility(View.VISIBLE);
            } else if (type == 116 || type == 117) {
                holder.competeGroup.setVisibility(View.VISIBLE);
                holder.pairBallDouble.setVisibility(View.VISIBLE);
            }
            // For object types 4 and 6 the message text is replaced by a fixed localized label;
            // other object types keep the stored message.
            switch (cursor.getInt(cursor.getColumnIndex("_message_obj_type"))) {
                case 3:
                case 5:
                    // shown as a picture instead of text
                    messageIsText = false;
                    break;
                case 4:
                    mMessage = getContext().getString(R.string.notice_audio);
                    break;
                case 6:
                    mMessage = getContext().getString(R.string.notice_voice);
                    break;
                default:

                    break;
            }
        }
        // Type 118 gets the pair-ball image here even though it is not in the counter branch
        // above.
        if (type == 115 || type == 118) {
            holder.photoPairBall.setVisibility(View.VISIBLE);
        }

        // Decides what the message area shows for each type. The compete types hide the message
        // and load the two thumbnails instead.
        switch (type) {
            case 100:
            case 104:
                // waiting for a challenger
                holder.message.setVisibility(View.GONE);

                holder.pkStatus.setText(ctx.getResources().getString(R.string.wait_challenger));
                // Each thumbnail loads only when its picture column is non-empty; otherwise it
                // keeps whatever image it held before.
                if (!TextUtils.isEmpty(owner_pic)) {
                    holder.thumb1.loadImage(owner_pic);
                }
                // In the waiting state the second thumbnail always shows the disabled
                // accept-challenge icon.
                holder.thumb2.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
                break;
            case 101:
            case 102:
                // pk in progress
                holder.message.setVisibility(View.GONE);

                holder.pkStatus.setText(ctx.getResources().getString(R.string.pk_now));
                if (!TextUtils.isEmpty(owner_pic)) {
                    holder.thumb1.loadImage(owner_pic);
                }
                if (!TextUtils.isEmpty(other_pic)) {
                    holder.thumb2.loadImage(other_pic);
                }
                break;

            case 103:
            case 110:
                // pk over, the message holds the score
                holder.message.setVisibility(View.GONE);
                // For these types the message column holds the score text. Type 103 shows it with
                // the gain colour and icon, and type 110 with the miss colour and icon.
                holder.winScore.setText(mMessage);
                Resources res = getContext().getResources();
                if (type == 103) {
                    holder.winScore.setTextColor(res.getColor(R.color.bet_score_color));
                    Drawable drawable1 = res.getDrawable(R.drawable.ic_credit_get);
                    holder.winScore.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                } else {
                    holder.winScore.setTextColor(res.getColor(R.color.bet_score_color_miss));
                    Drawable drawable1 = res.getDrawable(R.drawable.ic_credit_miss);
                    holder.winScore.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                }

                holder.pkStatus.setText(ctx.getResources().getString(R.string.pk_over));
                if (!TextUtils.isEmpty(owner_pic)) {
                    holder.thumb1.loadImage(owner_pic);
                }
                if (!TextUtils.isEmpty(other_pic)) {
                    holder.thumb2.loadImage(other_pic);
                }
                break;

            case 116:
            case 117:
                holder.message.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(owner_pic)) {
                    holder.thumb1.loadImage(owner_pic);
                }
                if (!TextUtils.isEmpty(other_pic)) {
                    holder.thumb2.loadImage(other_pic);
                }
                break;

            case 121:
            case 122:
                // Square brackets are stripped before the emoji and mention parsing. For example,
                // "[abc]" is shown as "abc". A notice without a message keeps it null, which hides it.
                mMessage = mMessage == null ? null : mMessage.replace("[","").replace("]", "");
                // After the brackets are removed, this text also goes through mention and emoji
                // parsing; the owner picture is shown beside it only when one is present.
                setMessageText(holder.message, mMessage);
                if (!TextUtils.isEmpty(owner_pic)) {
                    holder.photo.loadImage(owner_pic);
                    holder.photo.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (messageIsText) {
                    // A text message is allowed up to 100 lines. In the picture case the message
                    // string itself is handed to loadImage as the image source.
                    holder.message.setMaxLines(100);
                    setMessageText(holder.message,mMessage);
                } else {
                    holder.message.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.photo.loadImage(mMessage);
                }
                break;
        }

        // Only type 124 hides the stationery container. The styling below still runs for it, so a
        // later reuse of the view starts from consistent padding.
        if (type == 124) {
            holder.stationery.setVisibility(View.GONE);
        } else {
            holder.stationery.setVisibility(View.VISIBLE);
        }
        int font_size = textSize;
        int font_color = textColor;

        String stationeryName = cursor.getString(cursor.getColumnIndex("_stationery_name"));
        // The left and right padding are kept from the layout, while the top and bottom padding
        // are replaced below according to the stationery.
        int leftPadding = holder.stationery.getPaddingLeft();
        int topPadding;
        int rightPadding = holder.stationery.getPaddingRight();
        int bottomPadding;
        int topCurrentPadding = holder.stationery.getPaddingTop();
        int bottomCurrentPadding = holder.stationery.getPaddingBottom();
        if (StringUtils.isNotBlank(stationeryName)){
            Stationery stationery = new Stationery(stationeryName);
            String fontSize = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_font_size"));
            // This local textColor hides the field of the same name inside this block. font_color
            // already holds the field's default, so a blank or unparsable value keeps it.
            String textColor = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_text_color"));
            if (StringUtils.isNotBlank(fontSize)) {
                try {
                    // For example, "16" gives a 16 dip message. "abc" throws
                    // NumberFormatException, which is printed, and the default textSize stays in
                    // place.
                    font_size = Integer.parseInt(fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (StringUtils.isNotBlank(textColor)) {
                try {
                    font_color = CampusHelper.parseColorHex(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The padding comes from the cell height, using integer division. With cellHeight 30,
            // cells 1, 3 and 4 get top 30 and bottom 20, and every other cell gets top 20 and
            // bottom 30. With cellHeight 31, the two-thirds side is 62 / 3 = 20.
            DrawableSet drawableSet = DrawableSet.get(stationeryName);
            switch (drawableSet.cellIndex) {
                case 1:
                case 3:
                case 4:
                    topPadding = drawableSet.cellHeight;
                    bottomPadding = drawableSet.cellHeight * 2 / 3;
                    break;
                default:
                    topPadding = drawableSet.cellHeight * 2 / 3;
                    bottomPadding = drawableSet.cellHeight;
                    break;
            }
            holder.stationery.setStationery(stationery);
            // Keeps the stationery on the view under its own key, next to the holder and position
            // tags.
            holder.stationery.setTag(R.id.stationeryId, stationery);
            holder.stationery.invalidate();
        } else {
            // Without stationery both sides use the normal padding, and the tag and background are
            // cleared so a recycled view does not keep the previous row's stationery.
            bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
            topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
            holder.stationery.setTag(R.id.stationeryId, null);
            holder.stationery.setStationery(null);
            holder.stationery.invalidate();
        }
        holder.stationery.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // The size is taken as dip, whether it came from the resources or from the stationery
        // column.
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.message.setTextColor(font_color);

        view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
        // The final visibility follows the message text and overrides the branches above. For
        // example, setMessageText with "" first makes the view visible, and this check then hides
        // it again.
        if (TextUtils.isEmpty(holder.message.getText())) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds mention spans first and then passes them, with the raw text, to the emoji parser. If
     * that yields null, the plain text is used. A null message sets "" and hides the view, and any
     * non-null message shows it.
     */
    private void setMessageText(TextView messageView, String mMessage) {
        SpannableString spannableString = EmojiSpanParser.parse(MentionParser.toSpannable(mMessage), mMessage, getContext());
        if (spannableString != null) {
            messageView.setText(spannableString);
            messageView.setVisibility(View.VISIBLE);
        } else {
            if(mMessage != null){
                messageView.setVisibility(View.VISIBLE);
            }else{
                messageView.setVisibility(View.GONE);
            }
            messageView.setText(mMessage == null ? "" : mMessage);
        }
    }

    /**
     * Fills a default group row: avatar and title by type, the title with the current user name
     * swapped in, relative time, and the new icon.
     */
    private void bindGroupView(View view, Context ctx, Cursor cursor) {
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String user_name = cursor.getString(cursor.getColumnIndex("_user_name"));
        String group_name = cursor.getString(cursor.getColumnIndex("_group_name"));
        String user_icon = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String group_icon = cursor.getString(cursor.getColumnIndex("_group_logo"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String desc = cursor.getString(cursor.getColumnIndex("_title"));
        String before_user_name = cursor.getString(cursor.getColumnIndex("_raw_name"));
        String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        int isNew = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        // Turned into "" so the equals check below always has a receiver.
        if (user_name == null)
            user_name = "";
        // the title was built with the old user name
        if (before_user_name != null
                && !user_name.equals(before_user_name) && desc != null) {
            // For example, with _raw_name "Tom", _user_name "Tommy" and title "Tom joined the
            // group", the shown title becomes "Tommy joined the group"; every occurrence is
            // replaced.
            desc = desc.replace(before_user_name, user_name);
        }
        setGroupAvatar(holder, type, user_icon, group_icon);
        setGroupTitle(holder, type, user_name, group_name, user_id);

        // If _time is null or not a number, the exception is printed and the time field is left
        // empty.
        String convertTime = "";

        try {
            long longTime = Long.parseLong(time);
            convertTime = DateUtils2.formatRelativeTime(getContext(), longTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.time.setText(convertTime);
        holder.desc.setText(desc);
        // Group rows take the new icon from the database flag alone. readNotices is not consulted
        // here, because clicking a group row clears the flag in the database through cacheNotice.
        if (isNew != 1) {
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For types 10, 19 and 20 it reads the user id and name from getCursor(), which relies on the
     * cursor still sitting on the row being bound. Types 12, 15 to 18, 22, 23 and 31 show the
     * group logo instead. Any other type leaves both avatars as the recycled view had them.
     */
    private void setGroupAvatar(GroupViewHolder holder, int type, String user_icon, String group_icon) {

        switch (type) {
            case 10:
            case 19:
            case 20:
                String user_id = getCursor().getString(getCursor().getColumnIndex("_user_id"));
                String user_name = getCursor().getString(getCursor().getColumnIndex("_user_name"));
                holder.userAvatar.setAvatar(user_icon);
                holder.userAvatar.setCacheUser(new FriendCache(user_id, user_name, user_icon));
                holder.userAvatar.setVisibility(View.VISIBLE);
                holder.groupAvatar.setVisibility(View.GONE);
                break;
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 23:
            case 31:
                holder.userAvatar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(group_icon)) {
                    // The group placeholder is set before setAvatar, so an empty logo falls back
                    // to it.
                    holder.groupAvatar.setDefaultImage(com.teltano.loochashareutil.R.drawable.ic_group_default);
                }
                holder.groupAvatar.setAvatar(group_icon);

                holder.groupAvatar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Types 10, 19 and 20 show the user's display name with verify styling, and type 16 shows a
     * fixed label instead of the group name. Any type not listed leaves the previous text.
     */
    private void setGroupTitle(GroupViewHolder holder, int type, String user_name, String group_name, String uid) {
        switch (type) {
            case 10:
            case 19:
            case 20:
                FriendCache friendCache = new FriendCache(uid, user_name, "");
                holder.name.setText(friendCache.getDisplayName());
                CampusHelper.applyVerifyName(holder.name, uid);
                break;
            case 12:
            case 15:
            case 17:
            case 18:
            case 22:
            case 23:
            case 31:
                holder.name.setText(group_name);
                break;
            case 16:
                holder.name.setText(R.string.str_notice_alert_group_name);
                break;
            default:
                break;
        }
    }

    private void bindInviteView(View view, Context ctx, Cursor cursor) {
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String user_name = cursor.getString(cursor
                .getColumnIndex("_user_name"));
        String user_icon = cursor.getString(cursor
                .getColumnIndex("_user_avatar"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String desc = cursor.getString(cursor.getColumnIndex("_title"));
        String extendMsg = cursor.getString(cursor.getColumnIndex("_message"));
        String before_user_name = cursor.getString(cursor
                .getColumnIndex("_raw_name"));
        String uid = cursor.getString(cursor.getColumnIndex("_user_id"));
        int isNew = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        // As in bindGroupView, a notice that came without a name (_raw_name null, and then
        // _user_name too unless a friend's name stands in) keeps its title as stored.
        if (before_user_name != null
                && !user_name.equals(before_user_name) && desc != null) {
            desc = desc.replace(before_user_name, user_name);
        }
        // The avatar view gets the row's user name for its cache entry, while the title below may
        // use a friend name instead.
        holder.userAvatar.setAvatar(user_icon);
        FriendCache friendCache = new FriendCache(uid, user_name, user_icon);
        holder.userAvatar.setCacheUser(friendCache);
        // A non-empty friend name for this user id takes precedence over the row's user name in
        // the title.
        FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        String showName = friendProcessor.getFriendName(uid);
        setInviteText(holder, type, TextUtils.isEmpty(showName) ? user_name
                : showName, uid);

        String convertTime = "";

        try {
            long longTime = Long.parseLong(time);
            convertTime = DateUtils2.formatRelativeTime(getContext(), longTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.time.setText(convertTime);
        holder.desc.setText(desc);
        // The extra message text is always set, and the view is switched to visible when that text
        // is non-empty.
        holder.extendMessage.setText(extendMsg);
        if (!TextUtils.isEmpty(extendMsg)) {
            holder.extendMessage.setVisibility(View.VISIBLE);
        }

        if (isNew != 1) {
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 11 shows the plain display name with verify styling. Types 13 and 14 put the name into
     * the owner-invite or member-invite string. Any other type leaves the title unchanged.
     */
    private void setInviteText(GroupViewHolder holder, int type, String user_name, String user_id) {
        FriendCache friendCache = new FriendCache(user_id, user_name, "");
        switch (type) {
            case 11:
                holder.name.setText(friendCache.getDisplayName());
                CampusHelper.applyVerifyName(holder.name, user_id);
                break;
            case 13:
                holder.name.setText(getContext().getResources().getString(
                        R.string.str_notice_owner_invite,
                        friendCache.getDisplayName()));
                break;
            case 14:
                holder.name.setText(getContext().getResources().getString(
                        R.string.str_notice_member_invite,
                        friendCache.getDisplayName()));
                break;
            default:
                break;
        }
    }

    /**
     * Calls the base class first. In any list choice mode it returns false, so the long click is
     * not consumed and no menu appears.
     */
    @Override
    public boolean prepareDialog(View view) {
        super.prepareDialog(view);
        int choiceMode = getChoiceMode();
        if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
            return false;
        }
        // The view type is worked out again from the tagged position, so the menu matches the row
        // the view shows right now.
        final int itemType = getItemViewType((Integer) view.getTag(com.teltano.loochadroid.R.id.position));
        if (itemType != item_campus) {
            return showGroupNoticeMenu(view);
        }
        return showCampusNoticeMenu(view);
    }

    /**
     * Copies the row into a NoticeCacheBean and passes it in the "notice" extra of the intent
     * given to the shared dialog, with the single-delete entry always offered.
     */
    private boolean showGroupNoticeMenu(View v) {
        final int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
        Cursor c = getCursor();

        // If the position is past the end of the cursor, a warning is logged and false returned,
        // so the long click is not consumed.
        if (!c.moveToPosition(position)) {
            AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            return false;
        }

        c = getCursor();

        final int type = c.getInt(c.getColumnIndex("_type"));
        final String user_Id = c.getString(c.getColumnIndex("_user_id"));
        final String object_data = c.getString(c.getColumnIndex("_object_json"));
        final String group_id = c.getString(c.getColumnIndex("_group_id"));
        final String avatar = c.getString(c.getColumnIndex("_user_avatar"));
        final String user_name = c.getString(c.getColumnIndex("_user_name"));
        final String id = c.getString(c.getColumnIndex("_id"));

        final NoticeCacheBean noticeCacheBean = new NoticeCacheBean();
        noticeCacheBean.groupId = group_id;
        noticeCacheBean.setUser_id(user_Id);
        noticeCacheBean.setType(String.valueOf(type));
        noticeCacheBean.setObject_data(object_data);
        int isRead = c.getInt(c.getColumnIndex("_unread_flag"));
        noticeCacheBean.setId(id);
        noticeCacheBean.setRead(String.valueOf(isRead));
        noticeCacheBean.setAvatar(avatar);
        noticeCacheBean.setUser_name(user_name);
        Intent it = new Intent();
        it.putExtra("notice", noticeCacheBean);

        final ArrayList<Integer> menus = new ArrayList<Integer>();
        menus.add(R.string.menu_group_notice_delete);
        // Delete-all is offered only when there is more than one row and the first row has a time.
        // notifySelectionChanged moves the cursor to the first row, which is why every field of
        // the clicked row is read above.
        if (getCount() > 1) {
            String latestNoticeTime = notifySelectionChanged();
            if (latestNoticeTime != null) {
                it.putExtra("latestNoticeTime", latestNoticeTime);
                // Only the group menu sends conversation_category, with the value 2; the campus
                // menu leaves it out.
                it.putExtra("conversation_category", 2);
                menus.add(R.string.menu_group_notice_delete_all);
            }
        }

        // The dialog title is the name shown in the row, which works because only non-campus rows,
        // which carry a GroupViewHolder, reach this method.
        String name = ((GroupViewHolder) v.getTag()).name.getText().toString();
        dialog.show(getContext(), menus, name, it);
        return true;
    }

    /**
     * @return the time of the first notice, or null if there is none
     */
    public String notifySelectionChanged() {
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("_time"));
        }
        return null;
    }

    /**
     * Rebuilds a Notice from the clicked row, starts the screen or dialog for its type, and always
     * ends in cacheNotice. Types 12 and 18, and any branch whose condition fails, open nothing but
     * still reach cacheNotice.
     */
    private void openGroupNotice(int position) {
        Cursor cursor = getCursor();

        if (!cursor.moveToPosition(position)) {
            AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            return;
        }

        final int type = cursor.getInt(cursor.getColumnIndex("_type"));
        final String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        final String object_data = cursor.getString(cursor.getColumnIndex("_object_json"));
        final String group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
        final String avatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        final String desc = cursor.getString(cursor.getColumnIndex("_message"));
        final String user_name = cursor.getString(cursor.getColumnIndex("_user_name"));
        final String group_name = cursor.getString(cursor.getColumnIndex("_group_name"));
        final String id = cursor.getString(cursor.getColumnIndex("_id"));
        final String message_obj_type = cursor.getString(cursor.getColumnIndex("_message_obj_type"));

        final Notice notice = new Notice();
        notice.setUser_id(user_id);
        notice.setType(String.valueOf(type));
        notice.setObject_data(object_data);

        int isRead = cursor.getInt(cursor.getColumnIndex("_unread_flag"));
        notice.setId(id);
        notice.setRead(String.valueOf(isRead));
        notice.setAvatar(avatar);
        notice.setUser_name(user_name);

        // A type 19 notice with a message and _unread_flag 1 dispatches that message as an event
        // on TaskExecutor, followed by an event carrying the login user's credit sum.
        if (19 == type && !TextUtils.isEmpty(desc) && isRead == 1) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AppConfig.dispatchEvent(desc, null);
                    //更新个人总积分
                    AppUtil.dispatchEvent(1, new Object[]{StudentProcessor.getInstance().getRealtimeInfo(LoochaSettings.getLoginUserId()).credit_sum});
                }
            });
        }
        // For type 22, a login user listed in the "group_set" members of this group goes to the
        // group space. Anyone else gets the announce screen, started for a result with request
        // code 36, which needs the context to be an Activity.
        if (22 == type) {
            if (LoochaSettings.containsGroupMember("group_set", group_id, LoochaSettings.getLoginUserId())) {
                Intent intent = new Intent(getContext(), ActCampusNewGroupSpace.class);
                intent.putExtra("group_Id", group_id);
                CampusActivityManager.startIfAllowed(getContext(), intent);
            } else {
                Intent intent = new Intent(getContext(), ActCampusGroupAnnounce.class);
                intent.putExtra("league_verify_code", getContext().getString(R.string.group));
                intent.putExtra("space_owner_id", group_id);
                intent.putExtra("from_notice", true);
                CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 36);
            }
        } else if (23 == type) {
            // Type 23 opens the group detail only when the group is found; otherwise the click
            // opens nothing.
            Group group = GroupProcessor.getInstance().findGroup(group_id);
            if (group != null) {
                Intent intent = new Intent(getContext(), ActNewGroupGroupDetail.class);
                intent.putExtra("group", group);
                intent.putExtra("group_Id", group_id);
                intent.putExtra("add_position", true);
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        } else if (18 != type) {
            // Type 12 maps to TYPE_AS_READ and lands in the default case, so it opens nothing.
            // Default rows open the group only when the message object type equals
            // LEAGUE_VERIFY_GROUP.
            switch (getNoticeGroupType(position)) {
                case TYPE_DEFAULT_VIEW:
                    if (TextUtils.equals(message_obj_type, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                        AdapterNewGroup.openGroup(getContext(), null, group_id, notice, false, 0);
                    }
                    break;
                case TYPE_INVITE_VIEW:
                    switch (type) {
                        case 11:
                            // The answer chosen in this dialog is handled in onDismiss.
                            getJoinGroupDialog().showResponse(notice, desc, group_name, group_id); // 显示应答对话框
                            break;
                        case 13:
                            if (TextUtils.equals(message_obj_type, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                // Owner invites (type 13) pass true to openGroup and member
                                // invites (type 14) pass false, both only for LEAGUE_VERIFY_GROUP.
                                AdapterNewGroup.openGroup(getContext(), null, group_id, notice, true, 0);
                            }
                            break;
                        case 14:
                            if (TextUtils.equals(message_obj_type, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                AdapterNewGroup.openGroup(getContext(), null, group_id, notice, false, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
        cacheNotice(notice, group_id);
    }

    /**
     * Every notice gets markAsRead, except type 12 and reject notices. The database flag is set to
     * 0 at once and a change is announced, and any failure there is printed without stopping the
     * entity from being queued.
     */
    private void cacheNotice(Notice noticeBean, String threadId) {
        NoticeCacheBean entity = new NoticeCacheBean(noticeBean);
        entity.groupId = threadId;
        if (!String.valueOf(12).equals(noticeBean.getType()) && !noticeBean.isRejectNotice())
            entity.markAsRead = true;
        try {
            NoticesProcessor noticesProcessor = NoticesProcessor.getInstance();
            noticesProcessor.setUnreadFlagById(noticeBean.getId(), 0);
            noticesProcessor.notifyNoticeChanged((Notice) null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Entries are queued here and leave only through onDataLoaded.
        pendingNotices.add(entity);
    }

    /**
     * These values must stay within 0 to getViewTypeCount() - 1, because the list uses them to
     * choose which recycled view to reuse.
     */
    private static final int item_default = 0;
    private static final int item_extend = 1;
    private static final int item_campus = 2;
    /**
     * Returned by getNoticeGroupType for type 12; openGroupNotice has no case for it, so it falls
     * to the default case.
     */
    private static final int TYPE_AS_READ = -1;
    private static final int TYPE_DEFAULT_VIEW = 0;
    private static final int TYPE_INVITE_VIEW = 1;

    /**
     * Moves the adapter cursor as a side effect. For example, type 13 gives item_extend, 5 and 150
     * give item_campus, and 10, 201, a negative type or a null cursor give item_default.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            if (11 == type
                    || 14 == type
                    || 13 == type) {
                return item_extend;
            } else if ((0 <= type && type <= 9)
                    || (100 <= type && type <= 200)) {
                return item_campus;
            }
        }
        return item_default;
    }

    /**
     * Invite types 11, 13 and 14 give TYPE_INVITE_VIEW and type 12 gives TYPE_AS_READ. Any other
     * type, or a position that cannot be reached, gives TYPE_DEFAULT_VIEW.
     */
    public int getNoticeGroupType(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            if (11 == type
                    || 14 == type
                    || 13 == type) {
                return TYPE_INVITE_VIEW;
            } else if (12 == type) {
                return TYPE_AS_READ;
            }
        }
        return TYPE_DEFAULT_VIEW;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of item constants, 0 to 2, used by getItemViewType.
        return 3;
    }

    /**
     * Answers a join request with params[0] (true to agree, false to refuse), using the notice and
     * groupId fields that onDismiss sets just before execute. Any failure yields false.
     */
    private class JoinResponseTask extends
            AsyncTask<Boolean, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            Boolean result;
            try {
                result = GroupProcessor.getInstance().respondGroupNotice(groupId, notice.getId(), notice.getUser_id(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();

                // A ServerResponseException with status message "107" posts the group_member_full
                // toast, and any other server response posts operation_fail. Other exception types
                // show no toast.
                if (e instanceof ServerResponseException) {
                    ServerResponseException e1 = (ServerResponseException) e;
                    if (String.valueOf(107).equals(e1.getStatusMessage())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(getContext(), getContext().getString(R.string.group_member_full), Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(getContext(),
                                        getContext().getString(R.string.operation_fail), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
                result = false;
            }
            return result;
        }
    }

    /**
     * groupAvatar is found only in the default layout and extendMessage only in the extend layout;
     * the other field stays null.
     */
    public class GroupViewHolder {
        public UserAvatarView groupAvatar, userAvatar;
        public TextView name, desc, time, extendMessage;
        public View newIcon;
    }

    /**
     * Filled once per campus view in newCampusView, and every bind starts by resetting its
     * optional parts.
     */
    public class CampusViewHolder {
        public TextView name, time, tips, prefer, comment, forward, message;
        public LoadableImageView photo;
        public View newIcon;
        public View realInfo;
        public ImageView photoPairBall;
        public AvatarHolder avatar;
        public View competeGroup;
        public TextView winScore;
        public LoadableImageView thumb1, thumb2;

        public View pkStatusGroup;
        public ImageView pairBallDouble;
        public TextView pkStatus;

        public StationeryLinearLayout stationery;
    }

    /**
     * Set in onDismiss from the join dialog and read by JoinResponseTask on its background thread.
     */
    private Notice notice;
    private String groupId;// group_id
    private JoinGroupResponseDialog joinGroupDialog;

    /**
     * A DEFAULT action means the dialog closed without a choice, and nothing happens. Otherwise
     * the agree or refuse response starts, and a notice whose read string parses to 1 is submitted
     * once. An unparsable string is printed and counts as 0, so nothing is submitted.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        JoinGroupResponseDialog.ResponseAction result = getJoinGroupDialog().getResponseAction();
        notice = getJoinGroupDialog().getNotice();
        groupId =  getJoinGroupDialog().getExtraInfo();
        if (result != JoinGroupResponseDialog.ResponseAction.DEFAULT) {
            if (result == JoinGroupResponseDialog.ResponseAction.AGREE) {
                new JoinResponseTask().execute(true);
            } else if (result == JoinGroupResponseDialog.ResponseAction.REFUSE) {
                new JoinResponseTask().execute(false);
            }
            int unread = 0;
            try {
                unread = Integer.parseInt(notice.getRead());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unread == 1) {
                final NoticeCacheBean bean = new NoticeCacheBean(notice);
                bean.groupId = groupId;
                final List<Object> notices = new ArrayList<Object>();
                notices.add(bean);
                UploadManager.getInstance().submit(notices);
            }
        }
    }

    /**
     * Builds the dialog only once, and registers this adapter as its dismiss listener so onDismiss
     * receives the user's choice.
     */
    private JoinGroupResponseDialog getJoinGroupDialog() {
        if (joinGroupDialog == null) {
            joinGroupDialog = new JoinGroupResponseDialog(getContext());
            joinGroupDialog.setOnDismissListener(this);
        }
        return joinGroupDialog;
    }

    /**
     * Submits a copy of every entry queued in pendingNotices unless suppressSave is set; each call
     * submits everything queued so far.
     */
    @Override
    public void onDataLoaded() {

        AppLogger.info(TAG, "onDestory");

        if (pendingNotices != null && !pendingNotices.isEmpty() && !suppressSave) {
            List<Object> cached = new ArrayList<Object>();
            for (NoticeCacheBean bean : pendingNotices) {
                cached.add(bean);
            }
            UploadManager.getInstance().submit(cached);
        }
    }

    /**
     * Does nothing in selection mode. Otherwise it parses the row's _object_json through
     * Notice.getBase and casts the result to the notice class that matches _type, so that JSON
     * must match its type. It then starts the screen for that type.
     */
    private void openCampusNotice(View v) {
        if (!selectionMode) {
            int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);

            Cursor cursor = getCursor();

            if (!cursor.moveToPosition(position)) {
                AppLogger.warn(TAG, "couldn't move cursor to position ", position);
                return;
            }

            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String uid = cursor.getString(cursor.getColumnIndex("_user_id"));
            String mMessageID = cursor.getString(cursor.getColumnIndex("_messageid"));
            final String object_data = cursor.getString(cursor.getColumnIndex("_object_json"));
            final Notice notice = new Notice();
            notice.setId(id);
            notice.setUser_id(uid);
            notice.setType(String.valueOf(type));
            notice.setObject_data(object_data);

            // For space notices the checks run in a fixed order: youth space, topic, challenge
            // message types 4000 and 4001, single photo type 1603, pair double, web link, and
            // finally the plain space detail. The first match wins.
            if (1 == type || 2 == type || 4 == type || 115 == type
                    || 118 == type || 119 == type || 120 == type || 127 == type) {

                SpaceNotice spaceNotice = (SpaceNotice) notice.getBase();
                Intent intent = new Intent();
                if (String.valueOf(4).equals(spaceNotice.space_type) && WaterFallGridCell.isYouthTypeStr(spaceNotice.message_type)) {
                    intent.setClass(getContext(), ActCampusYoungPre.class);
                    intent.putExtra("group_Id", spaceNotice.space_owner_id);
                } else if (SpaceMessage.isTopicMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                    intent.setClass(getContext(), ActTopicDetail.class);
                    intent.putExtra("space_owner_id", spaceNotice.space_owner_id);
                    intent.putExtra("message_id", spaceNotice.message_id);
                } else if (String.valueOf(4000).equals(spaceNotice.message_type) || String.valueOf(4001).equals(spaceNotice.message_type)) {
                    intent.setClass(getContext(), ActCampusSpaceChallenge.class);
                    intent.putExtra("pk_user_id", spaceNotice.space_owner_id);
                    intent.putExtra("pk_compete_id", spaceNotice.message_id);
                } else if (String.valueOf(1603).equals(spaceNotice.message_type)) {
                    // The gallery gets one placeholder message with state "1" and zero counts,
                    // plus one empty file entry, and is told there is no cached data.
                    ArrayList<CacheSpaceMessage> spaceMessagePhotoList = new ArrayList<CacheSpaceMessage>();
                    CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
                    spaceMessage.ownerId = spaceNotice.space_owner_id;
                    spaceMessage.messageId = spaceNotice.message_id;
                    spaceMessage.spaceType = spaceNotice.space_type;
                    spaceMessage.messageType = spaceNotice.message_type;
                    spaceMessage.state = "1";
                    spaceMessage.commendationCount = 0;
                    spaceMessage.commentCount = 0;
                    spaceMessage.commended = false;
                    spaceMessage.shareCount = 0;
                    spaceMessagePhotoList.add(spaceMessage);

                    ArrayList<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
                    SyncFileCache fileCache = new SyncFileCache();
                    cacheFileList.add(fileCache);

                    intent.setClass(getContext(), GalleryBrowserMe.class);
                    intent.putExtra("cacheFileList",
                            cacheFileList);
                    intent.putExtra("mediaSetId", 1L);
                    intent.putExtra("pic_index", 0);
                    intent.putExtra("spacemessage_photo_list",
                            spaceMessagePhotoList);
                    intent.putExtra("space_publisher_id", spaceNotice.space_owner_id);
                    intent.putExtra("no_cache_data", true);
                    intent.putExtra("show_comments", true);
                } else if (SpaceMessage.isPairDoubleMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                    intent.setClass(getContext(), ActCampusSpaceDouble.class);
                    intent.putExtra("space_id", spaceNotice.message_id);
                    intent.putExtra("space_owner_id", spaceNotice.space_owner_id);
                    intent.putExtra("title", getContext().getString(R.string.double_space));
                    intent.putExtra("FROM", "not_waterfall");
                } else if (!StringUtils.isBlank(spaceNotice.web_link)) {
                    CacheContent entity = new CacheContent(spaceNotice.message_id, spaceNotice.space_owner_id, null
                            , spaceNotice.space_type, spaceNotice.message_type, null, null, null);
                    entity.webLink = spaceNotice.web_link;
                    intent.setClass(getContext(), ActCampusWebSpaceDetail.class);
                    intent.putExtra("cacheContent", entity);
                    intent.putExtra("title", entity.title);
                    intent.putExtra("intent_url", entity.webLink);
                    intent.putExtra("back", true);
                } else {
                    intent.setClass(getContext(), ActCampusSpaceDetail.class);
                    // Unlike bindCampusView, the stationery font size and colour are passed on as
                    // the raw column strings, without parsing.
                    String stationeryName = cursor.getString(cursor.getColumnIndex("_stationery_name"));
                    if (StringUtils.isNotBlank(stationeryName)){
                        Stationery stationery = new Stationery(stationeryName);
                        String fontSize = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_font_size"));
                        String textColor = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_text_color"));
                        stationery.fontSize = fontSize;//字号
                        stationery.textColor = textColor;//颜色
                        intent.putExtra("stationery", stationery);
                    }
                    // Types 115 and 118 get the message_boll title; other space types get no title
                    // extra.
                    if (115 == type || 118 == type) {
                        intent.putExtra("title", getContext().getString(R.string.message_boll));
                    }
                    intent.putExtra("is_home_space", String.valueOf(true).equals(spaceNotice.home));
                    intent.putExtra("space_owner_id", spaceNotice.space_owner_id);
                    intent.putExtra("space_id", spaceNotice.message_id);
                    intent.putExtra("FROM", "not_waterfall");
                }
                getContext().startActivity(intent);
            } else if (112 == type || 113 == type) {

                // For types 112 and 113 the notice opens as a web page when it has a web link, and
                // otherwise as a space detail with the leave_message title.
                SpaceNotice spaceNotice = (SpaceNotice) notice.getBase();
                Intent intent = new Intent();
                if (!StringUtils.isBlank(spaceNotice.web_link)) {
                    CacheContent entity = new CacheContent(spaceNotice.message_id, spaceNotice.space_owner_id, null
                            , spaceNotice.space_type, spaceNotice.message_type, null, null, null);
                    entity.webLink = spaceNotice.web_link;
                    intent.setClass(getContext(), ActCampusWebSpaceDetail.class);
                    intent.putExtra("cacheContent", entity);
                    intent.putExtra("title", entity.title);
                    intent.putExtra("intent_url", entity.webLink);
                    intent.putExtra("back", true);
                } else {
                    intent.setClass(getContext(), ActCampusSpaceDetail.class);
                    intent.putExtra("is_home_space", String.valueOf(true).equals(spaceNotice.home));
                    intent.putExtra("space_owner_id", spaceNotice.space_owner_id);
                    intent.putExtra("space_id", spaceNotice.message_id);
                    intent.putExtra("title", getContext().getString(R.string.leave_message));
                    intent.putExtra("FROM", "not_waterfall");
                }
                getContext().startActivity(intent);
            } else if (116 == type || 117 == type) {

                // Types 116 and 117 carry a CompeteNotice, and its owner and compete ids open the
                // double space.
                CompeteNotice competeNotice = (CompeteNotice) notice.getBase();
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusSpaceDouble.class);
                intent.putExtra("space_owner_id", competeNotice.owner_id);
                intent.putExtra("space_id", competeNotice.compete_id);
                intent.putExtra("title", getContext().getString(R.string.pair_space_message));
                intent.putExtra("FROM", "not_waterfall");
                getContext().startActivity(intent);
            } else if (3 == type) {

                // Type 3 carries an InfoNotice, which is shown through the content detail screen
                // with code "3" and a flowId of -1.
                InfoNotice infoNotice = (InfoNotice) notice.getBase();
                Intent intent = new Intent(getContext(), ActCampusContentInfoDetail.class);
                intent.putExtra("is_home_space", false);
                intent.putExtra("code", "3");
                intent.putExtra("infoId", infoNotice.message_id);
                intent.putExtra("type", infoNotice.catalog_id);
                intent.putExtra("flowId", -1);
                getContext().startActivity(intent);
            } else if (103 == type || 110 == type || 100 == type
                    || 101 == type || 102 == type || 104 == type) {

                Intent intent = new Intent();
                // For example, type 103 or 110 gives status 3, type 100 or 104 gives 1, and type
                // 101 or 102 gives 2. The compete id comes from the _messageid column, not from
                // the object JSON.
                int pk_status = (103 == type || 110 == type) ? 3 :
                        (100 == type || 104 == type) ? 1 : 2;
                intent.setClass(getContext(), ActCampusSpaceChallenge.class);
                intent.putExtra("pk_status", pk_status);
                intent.putExtra("pk_compete_id", mMessageID);
                getContext().startActivity(intent);
            } else if (122 == type || 121 == type) {

                PieceNotice pieceNotice = (PieceNotice) notice.getBase();
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusCollection.class);
                // The GRAPH_ID extra is added only when piece_id is non-blank, and its value is
                // the notice's graph_id.
                if (!StringUtils.isBlank(pieceNotice.piece_id)) {
                    intent.putExtra("GRAPH_ID", pieceNotice.graph_id);
                }

                CampusActivityManager.startIfAllowed(getContext(), intent);
            } else if (123 == type || 124 == type || 125 == type || 126 == type) {

                TelecomActivityNotice activityNotice = (TelecomActivityNotice) notice.getBase();
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusTemplatePre.class);
                intent.putExtra("from_activity_home", false);
                intent.putExtra("_activities_info", activityNotice.activity_id);

                // Types 124 and 126 pass the login user's id, while 123 and 125 pass the notice
                // sender's id.
                if (123 != type && 125 != type) {
                    intent.putExtra("userId", LoochaSettings.getLoginUserId());
                } else {
                    intent.putExtra("userId", notice.getUser_id());
                }
                intent.putExtra("group_Id", activityNotice.activity_group_id);
                intent.putExtra("record_id", activityNotice.activity_record_id);
                intent.putExtra("activity_type", String.valueOf(type));
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }


            // Reached for every campus type, including ones that open no screen, such as type 0 or
            // 5. Keeping only the first entry for an id means a second click adds nothing.
            if (!readNotices.containsKey(id)) {
                NoticeCacheBean cacheNotice = new NoticeCacheBean(notice);
                cacheNotice.messageId = mMessageID;
                cacheNotice.markAsRead = true;
                readNotices.put(id, cacheNotice);
            }

            // Rebinds the visible rows so the clicked row's new icon disappears at once.
            notifyDataSetChanged();
        }
    }

    /**
     * Works like the group menu, except that the bean also carries the _messageid value, no
     * conversation_category is sent, and the dialog has no title.
     */
    public boolean showCampusNoticeMenu(View v) {
        final int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
        Cursor c = getCursor();

        if (!c.moveToPosition(position)) {
            AppLogger.warn(TAG, "couldn't move cursor to position ", position);
            return false;
        }

        c = getCursor();

        final String id = c.getString(c.getColumnIndex("_id"));
        final int type = c.getInt(c.getColumnIndex("_type"));
        final String user_Id = c.getString(c.getColumnIndex("_user_id"));
        final String mMessageID = c.getString(c.getColumnIndex("_messageid"));

        final NoticeCacheBean noticeCacheBean = new NoticeCacheBean();

        noticeCacheBean.setUser_id(user_Id);
        noticeCacheBean.setType(String.valueOf(type));
        noticeCacheBean.setId(id);
        noticeCacheBean.messageId = mMessageID;

        Intent it = new Intent();
        it.putExtra("notice", noticeCacheBean);

        final ArrayList<Integer> menus = new ArrayList<Integer>();
        menus.add(R.string.menu_group_notice_delete);
        if (getCount() > 1) {
            String latestNoticeTime = notifySelectionChanged();
            if (latestNoticeTime != null) {
                it.putExtra("latestNoticeTime", latestNoticeTime);
                menus.add(R.string.menu_group_notice_delete_all);
            }
        }
        dialog.show(getContext(), menus, null, it);

        return true;
    }


    /**
     * Copies all locally read campus notices into a list and clears the map before submitting, so
     * from then on the new icon follows _unread_flag alone. An empty map submits nothing.
     */
    public void flushReadNotices() {
        Iterator<NoticeCacheBean> it = readNotices.values().iterator();
        List<Object> list = new ArrayList<Object>();
        while (it.hasNext()) {
            NoticeCacheBean cacheNotice = it.next();
            list.add(cacheNotice);
        }
        readNotices.clear();
        if (!list.isEmpty()) {
            UploadManager.getInstance().submit(list);
        }
    }
}
