/*
 * Turns rows of a notice cursor into list items and sends taps and long presses on those items to
 * the matching screens or to a delete menu. newView builds each row once, attaches the click
 * handlers and stores its child views in a NoticeViewHolder. bindView reads the row's columns,
 * resets every optional widget, then shows the widgets and text styling that suit the notice type
 * and the optional stationery columns. bindView also stores the row position on the view, so
 * onItemClick and prepareDialog can move the shared cursor back to that row. Tapped notices
 * collect in readNotices until submitReadNotices hands them to UploadManager as one batch.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCollection;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserMe;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.PieceNotice;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.waterfall.DrawableSet;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridCell;
import com.teltano.loochadroid.ui.widget.StationeryLinearLayout;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdapterNotices extends AbstractCampusAdapter {

	private static final String TAG = AdapterNotices.class.getSimpleName();

	/**
	 * Default message text color and size, used whenever a row has no stationery or its stationery
	 * values fail to parse.
	 */
	private int textColor;
	private int textSize;
	/**
	 * Reads the default color and integer text size from resources once, not on each bind.
	 */
	public AdapterNotices(Context pContext) {
		super(pContext, R.layout.layout_campus_notices);
		Resources resources = pContext.getResources();
		textColor = resources.getColor(R.color.space_plain_text_color);
		textSize = resources.getInteger(R.integer.space_plain_text_size);
	}

	/**
	 * Notices tapped since the last submitReadNotices, keyed by notice id. A key here hides the
	 * row's new badge even while the cursor still reports the row as unread.
	 */
	private Map<String, NoticeCacheBean> readNotices = new HashMap<String, NoticeCacheBean>();

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The listeners below are attached only when a view is created, not on each bind. They
		// read the position tag that bindView refreshes, so a recycled view always acts on the row
		// it currently shows.
		View convertView = super.newView(context,cursor,parent);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return prepareDialog(v);
			}
		});
		// The holder caches every child lookup, so bindView never has to call findViewById.
		NoticeViewHolder noticeViewHolder = new NoticeViewHolder();
		noticeViewHolder.avatar = new AvatarHolder(R.id.id_item_avatar,convertView);
		noticeViewHolder.name = (TextView) convertView.findViewById(R.id.id_item_name);
		noticeViewHolder.newIcon = convertView.findViewById(R.id.id_item_new_icon);
		noticeViewHolder.tips = (TextView)convertView.findViewById(R.id.id_item_tips);
		noticeViewHolder.time = (TextView) convertView.findViewById(R.id.id_item_time);
		noticeViewHolder.message = (TextView) convertView.findViewById(R.id.id_item_message);
		noticeViewHolder.photo = (LoadableImageView) convertView.findViewById(R.id.id_item_photo);
		noticeViewHolder.photoPairBall = (ImageView) convertView.findViewById(R.id.id_item_photo_pair_ball);
		noticeViewHolder.realInfo = convertView.findViewById(R.id.id_space_message_realinfo);
		noticeViewHolder.preferText = (TextView) convertView.findViewById(R.id.id_space_message_item_prefer);
		noticeViewHolder.commentText = (TextView) convertView.findViewById(R.id.id_space_message_item_comment);
		noticeViewHolder.forwardText = (TextView) convertView.findViewById(R.id.id_space_message_item_forward);

		noticeViewHolder.competeScore = (TextView) convertView.findViewById(R.id.id_compete_win_score);

		noticeViewHolder.thumbLeft = (LoadableImageView) convertView.findViewById(R.id.id_message_item_thumb_1);
		noticeViewHolder.thumbRight = (LoadableImageView) convertView.findViewById(R.id.id_message_item_thumb_2);
		noticeViewHolder.pkStatus = (TextView) convertView.findViewById(R.id.id_message_item_pk_status);
		noticeViewHolder.pkStatusGroup = convertView.findViewById(R.id.id_message_item_pk_status_group);
		noticeViewHolder.photoPairBallDouble = (ImageView) convertView.findViewById(R.id.id_item_photo_pair_ball_double);
		noticeViewHolder.competeGroup = convertView.findViewById(R.id.id_message_item_compete_group);

		noticeViewHolder.stationeryLayout = (StationeryLinearLayout) convertView.findViewById(R.id.id_item_stationery_linearLayout);
		// The holder uses the untagged slot, and bindView stores the row position under a separate
		// key, so the two never overwrite each other.
		convertView.setTag(noticeViewHolder);
		return convertView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		NoticeViewHolder noticeViewHolder = (NoticeViewHolder) convertView.getTag();
		// Columns are looked up by name on every bind, so the cursor must expose all of these
		// names.
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
		String user_avatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
		String user_name = cursor.getString(cursor.getColumnIndex("_user_name"));
		String time = cursor.getString(cursor.getColumnIndex("_time"));
		String title = cursor.getString(cursor.getColumnIndex("_title"));
		String message = cursor.getString(cursor.getColumnIndex("_message"));
		int unread_flag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));
		String ownerPic = cursor.getString(cursor.getColumnIndex("_owner_pic"));
		String otherPic = cursor.getString(cursor.getColumnIndex("_other_pic"));
		// The badge shows only when the row is unread and has not been tapped through this
		// adapter. For example, unread_flag 1 with the id already in readNotices gives GONE.
		if(1 == unread_flag && !readNotices.containsKey(id)){
			noticeViewHolder.newIcon.setVisibility(View.VISIBLE);
		}else {
			noticeViewHolder.newIcon.setVisibility(View.GONE);
		}
		noticeViewHolder.avatar.setUser(user_avatar,user_name,user_id);
		// FriendCache is built here only to compute the display name from the id, name and avatar.
		FriendCache lFriendCache = new FriendCache(user_id,user_name,user_avatar);
		noticeViewHolder.name.setText(lFriendCache.getDisplayName());
		CampusHelper.applyVerifyName(noticeViewHolder.name,user_id);
		// _time is parsed as a long, so the column must hold a plain number.
		noticeViewHolder.time.setText(DateUtils2.formatRelativeTime(getContext(), Long.valueOf(time)));
		// The tips line is hidden both when there is no title and when the title equals the
		// verify-success string.
		if(TextUtils.isEmpty(title) || TextUtils.equals(title, context.getString(com.teltano.loochadroid.R.string.type_space_verify_state_successful))){
			noticeViewHolder.tips.setVisibility(View.GONE);
		}else{
			noticeViewHolder.tips.setVisibility(View.VISIBLE);
			noticeViewHolder.tips.setText(title);
		}

		int type = cursor.getInt(cursor.getColumnIndex("_type"));
		// Stays true unless a non-zero type carries object type 3 or 5, which marks the message as
		// an image reference.
		boolean isTextMsg = true;

		// Every optional widget is reset first because views are recycled. Without this, a photo
		// or PK group from an earlier row would stay on screen.
		noticeViewHolder.realInfo.setVisibility(View.GONE);
		noticeViewHolder.photo.setVisibility(View.GONE);
		noticeViewHolder.photoPairBall.setVisibility(View.GONE);
		noticeViewHolder.competeGroup.setVisibility(View.GONE);
		noticeViewHolder.pkStatusGroup.setVisibility(View.GONE);
		noticeViewHolder.photoPairBallDouble.setVisibility(View.GONE);
		noticeViewHolder.competeScore.setVisibility(View.GONE);
		noticeViewHolder.message.setVisibility(View.GONE);
		noticeViewHolder.message.setText("");
		// Clears the bg_remind_comment background that type 2 sets, so it does not leak into other
		// rows.
		noticeViewHolder.message.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

		// Type 0 skips both the per-type layout and the object-type check, so its message is
		// always shown as text.
		if(type != 0){
			// These types only fill the count texts. The container visibility is left as set
			// above.
			if(type == 1
					|| type == 4
					|| type == 115
					|| type == 119
					|| type == 127){
				int commendation_count = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
				int comment_count = cursor.getInt(cursor.getColumnIndex("_comment_count"));
				int share_count = cursor.getInt(cursor.getColumnIndex("_share_count"));
				noticeViewHolder.preferText.setText(commendation_count+"");
				noticeViewHolder.commentText.setText(comment_count+"");
				noticeViewHolder.forwardText.setText(share_count+"");
			} else if(type == 2){
				noticeViewHolder.message.setBackgroundResource(R.drawable.bg_remind_comment);
			} else if(type == 103 || type == 110){
				noticeViewHolder.competeGroup.setVisibility(View.VISIBLE);
				noticeViewHolder.competeScore.setVisibility(View.VISIBLE);
				noticeViewHolder.pkStatusGroup.setVisibility(View.VISIBLE);
			} else if(type == 100 || type == 101 || type == 102 || type == 104){
				noticeViewHolder.competeGroup.setVisibility(View.VISIBLE);
				noticeViewHolder.pkStatusGroup.setVisibility(View.VISIBLE);
			} else if(type == 116 || type == 117){
				noticeViewHolder.competeGroup.setVisibility(View.VISIBLE);
				noticeViewHolder.photoPairBallDouble.setVisibility(View.VISIBLE);
			}

			// Object types 3 and 5 route the message to photo.loadImage in the default branch,
			// while 4 and 6 replace the message with fixed audio or voice strings. Any other value
			// leaves the message unchanged.
			int message_obj_type = cursor.getInt(cursor.getColumnIndex("_message_obj_type"));
			switch (message_obj_type) {
				case 3:
				case 5:
					isTextMsg = false;
					break;
				case 4:
					message = getContext().getString(R.string.notice_audio);
					break;
				case 6:
					message = getContext().getString(R.string.notice_voice);
					break;
			}
		}
		// Type 118 shows the pair ball without the count texts that 115 also sets.
		if(115 == type || 118 == type)
			noticeViewHolder.photoPairBall.setVisibility(View.VISIBLE);
		// Each case picks the row content. The PK and pair cases keep the message hidden and use
		// the thumbnails, while the default case covers type 0 and every type not listed.
		switch (type){
			case 100:
			case 104:
				noticeViewHolder.message.setVisibility(View.GONE);
				// A challenge that is still waiting has no opponent picture, so the right
				// thumbnail shows a disabled placeholder.
				noticeViewHolder.pkStatus.setText(context.getResources().getString(R.string.wait_challenger));
				if (!StringUtils.isBlank(ownerPic)) {
					noticeViewHolder.thumbLeft.loadImage(ownerPic);
				}
				noticeViewHolder.thumbRight.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
				break;
			case 101:
			case 102:
				noticeViewHolder.message.setVisibility(View.GONE);
				noticeViewHolder.pkStatus.setText(context.getResources().getString(R.string.pk_now));
				if (!StringUtils.isBlank(ownerPic)) {
					noticeViewHolder.thumbLeft.loadImage(ownerPic);
				}
				if (!StringUtils.isBlank(otherPic)) {
					noticeViewHolder.thumbRight.loadImage(otherPic);
				}
				break;
			case 103:
			case 110:
				noticeViewHolder.message.setVisibility(View.GONE);
				// The score view shows the raw message text. Type 103 uses the gain color and
				// icon, and 110 uses the miss ones.
				noticeViewHolder.competeScore.setText(message);
				Resources resources = getContext().getResources();
				if(type == 103){
					noticeViewHolder.competeScore.setTextColor(resources.getColor(R.color.bet_score_color));
					noticeViewHolder.competeScore.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_credit_get), null, null, null);
				}else{
					noticeViewHolder.competeScore.setTextColor(resources.getColor(R.color.bet_score_color_miss));
					noticeViewHolder.competeScore.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_credit_miss), null, null, null);
				}
				noticeViewHolder.pkStatus.setText(context.getResources().getString(R.string.pk_over));
				if (!StringUtils.isBlank(ownerPic)) {
					noticeViewHolder.thumbLeft.loadImage(ownerPic);
				}
				if (!StringUtils.isBlank(otherPic)) {
					noticeViewHolder.thumbRight.loadImage(otherPic);
				}
				break;
			case 116:
			case 117:
				noticeViewHolder.message.setVisibility(View.GONE);
				if (!StringUtils.isBlank(ownerPic)) {
					noticeViewHolder.thumbLeft.loadImage(ownerPic);
				}
				if (!StringUtils.isBlank(otherPic)) {
					noticeViewHolder.thumbRight.loadImage(otherPic);
				}
				break;
			case 121:
			case 122:
				// Square brackets are stripped before span parsing, so audit text is shown without
				// them. A notice without a message keeps it null, which hides it.
				String strAudit = message == null ? null : message.replace("[", "").replace("]", "");
				setSpannedText(noticeViewHolder.message,strAudit);
				if (!StringUtils.isBlank(ownerPic)) {
					noticeViewHolder.photo.loadImage(ownerPic);
					noticeViewHolder.photo.setVisibility(View.VISIBLE);
				}
				break;
			default:
				if(isTextMsg){
					// Only the default text case raises the line limit.
					noticeViewHolder.message.setMaxLines(100);
					setSpannedText(noticeViewHolder.message,message);
				}else{
					noticeViewHolder.message.setVisibility(View.GONE);
					noticeViewHolder.photo.setVisibility(View.VISIBLE);
					noticeViewHolder.photo.loadImage(message);
				}
				break;
		}

		// Type 124 is the only type that hides the stationery container.
		if(type == 124) {
			noticeViewHolder.stationeryLayout.setVisibility(View.GONE);
		} else {
			noticeViewHolder.stationeryLayout.setVisibility(View.VISIBLE);
		}

		// Local copies start from the defaults, and the stationery columns below may override them
		// for this row only.
		int fontSize = textSize;
		int textColor = this.textColor;
		int paddingTop,  paddingBottom;

		// A non-blank _stationery_name turns on stationery styling. The font-size and color
		// columns are then read with getColumnIndexOrThrow, so they must exist.
		String stationeryId = cursor
				.getString(cursor
						.getColumnIndex("_stationery_name"));
		int pl = noticeViewHolder.stationeryLayout.getPaddingLeft();
		int pr = noticeViewHolder.stationeryLayout.getPaddingRight();

		int ptd = noticeViewHolder.stationeryLayout.getPaddingTop();
		int ptb = noticeViewHolder.stationeryLayout.getPaddingBottom();

		if (StringUtils.isNotBlank(stationeryId)) {

			Stationery stationery = new Stationery(stationeryId);

			String textSize, textColorStr;
			textSize = cursor.getString(cursor
					.getColumnIndexOrThrow("_stationery_font_size"));
			textColorStr = cursor.getString(cursor
					.getColumnIndexOrThrow("_stationery_text_color"));
			// If the size or color does not parse, the exception is printed and the default stays
			// in place.
			if (StringUtils.isNotBlank(textSize)) {
				try {
					fontSize = Integer.parseInt(textSize);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (StringUtils.isNotBlank(textColorStr)) {
				try {
					textColor = CampusHelper.parseColorHex(textColorStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			// The cell index decides which edge gets the full cell height. For indexes 1, 3 and 4
			// the top gets it: a cellHeight of 30 gives top 30 and bottom 30*2/3 = 20. Other
			// indexes swap the two. Integer division rounds down, so 31 gives 20.
			DrawableSet ds = DrawableSet.get(stationeryId);
			switch (ds.cellIndex) {
				case 1:
				case 3:
				case 4: {
					paddingTop = ds.cellHeight;
					paddingBottom = ds.cellHeight * 2 / 3;
					break;
				}
				default: {
					paddingBottom = ds.cellHeight;
					paddingTop = ds.cellHeight * 2 / 3;
					break;
				}
			}
			// The Stationery object is also stored under the stationeryId tag, and the layout is
			// redrawn.
			noticeViewHolder.stationeryLayout.setStationery(stationery);
			noticeViewHolder.stationeryLayout.setTag(R.id.stationeryId, stationery);
			noticeViewHolder.stationeryLayout.invalidate();

		} else {
			// Without stationery, both paddings use the normal dimension, and the stationery and
			// tag are cleared so a recycled view loses the previous row's background.
			paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
			paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
			noticeViewHolder.stationeryLayout.setTag(R.id.stationeryId, null);
			noticeViewHolder.stationeryLayout.setStationery(null);
			noticeViewHolder.stationeryLayout.invalidate();
		}

		// Left and right padding keep the layout's current values; only top and bottom change.
		noticeViewHolder.stationeryLayout.setPadding(pl, paddingTop, pr, paddingBottom);
		// The font size is applied in dip units, whether it came from resources or from the
		// stationery column.
		noticeViewHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		noticeViewHolder.message.setTextColor(textColor);

		// This position is what onItemClick and prepareDialog read to move the cursor back to this
		// row.
		convertView.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		// The final visibility depends only on the text. Text is cleared at the start and filled
		// only by the text branches, so image, PK and pair rows end up with the message hidden.
		if(TextUtils.isEmpty(noticeViewHolder.message.getText()))
			noticeViewHolder.message.setVisibility(View.GONE);
		else
			noticeViewHolder.message.setVisibility(View.VISIBLE);
	}

	/**
	 * Mentions are turned into spans first, and emoji parsing runs on that result together with
	 * the raw text. A non-null result is always shown.
	 */
	private void setSpannedText(TextView textView, String text){
		SpannableString spannedString = EmojiSpanParser.parse(MentionParser.toSpannable(text), text, context);
		if(spannedString != null){
			textView.setText(spannedString);
			textView.setVisibility(View.VISIBLE);
		}else{
			// When parsing gives null, the view falls back to the plain text. Null text hides the
			// view and sets an empty string instead of null.
			if(text != null)
				textView.setVisibility(View.VISIBLE);
			else if(text == null)
				textView.setVisibility(View.GONE);
			textView.setText(text == null ? "" : text);
		}
	}

	/**
	 * Tapping a row opens the screen for its notice type and records the notice as read.
	 */
	private void onItemClick(View pView) {
		// While the adapter is in selection mode, taps do nothing: no screen opens and nothing is
		// marked read.
		if (selectionMode) {
			//do nothing
		} else {
			int pos = (Integer) pView.getTag(com.teltano.loochadroid.R.id.position);
			Cursor cursor = getCursor();

			// If the stored position is no longer in the cursor, the tap is dropped before the
			// notice is recorded as read.
			if (!cursor.moveToPosition(pos)) {
				AppLogger.warn(TAG, "couldn't move cursor to position ", pos);
				return;
			}

			int type = cursor.getInt(cursor.getColumnIndex("_type"));
			String notice_id = cursor.getString(cursor.getColumnIndex("_id"));
			String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
			String messageid = cursor.getString(cursor.getColumnIndex("_messageid"));
			String object_data = cursor.getString(cursor.getColumnIndex("_object_json"));

			// The Notice is filled from the row so that getBase can parse _object_json into a
			// type-specific object. The casts below depend on each type group matching that object
			// class.
			Notice notice = new Notice();
			notice.setId(notice_id);
			notice.setUser_id(user_id);
			notice.setType(String.valueOf(type));
			notice.setObject_data(object_data);

			// Space-related types. The checks below run in order and the first match wins:
			// activity spaces of space_type 4, then topics, challenge message types 4000 and 4001,
			// gallery type 1603, pair-double messages, web links, and finally the plain space
			// detail.
			if (1 == type || 2 == type || 4 == type
					|| 115 == type || 118 == type || 119 == type
					|| 120 == type || 127 == type){

				SpaceNotice spaceNotice = (SpaceNotice)(notice.getBase());
				Intent intent = new Intent();
				if(String.valueOf(4).equals(spaceNotice.space_type) && WaterFallGridCell.isActivityTypeStr(spaceNotice.message_type)){
					intent.setClass(getContext(), ActCampusYoungPre.class);
					intent.putExtra("group_Id",spaceNotice.space_owner_id);
				} else if(SpaceMessage.isTopicMessage(spaceNotice.space_type, spaceNotice.message_type)) {
					intent.setClass(getContext(), ActTopicDetail.class);
					intent.putExtra("space_owner_id", spaceNotice.space_owner_id);
					intent.putExtra("message_id", spaceNotice.message_id);
				} else if(String.valueOf(4000).equals(spaceNotice.message_type)
						|| String.valueOf(4001).equals(spaceNotice.message_type)) {
					intent.setClass(getContext(), ActCampusSpaceChallenge.class);
					intent.putExtra("pk_user_id", spaceNotice.space_owner_id);
					intent.putExtra("pk_compete_id", spaceNotice.message_id);
				} else if(String.valueOf(1603).equals(spaceNotice.message_type)) {
					// Type 1603 opens the gallery with one CacheSpaceMessage whose counts start at
					// zero and one empty SyncFileCache, starting at index 0.
					ArrayList<CacheSpaceMessage> spaceMessagePhotoList = new ArrayList<>();
					CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
					spaceMessage.ownerId = spaceNotice.space_owner_id;
					spaceMessage.messageId = spaceNotice.message_id;
					spaceMessage.spaceType = spaceNotice.space_type;
					spaceMessage.messageType = spaceNotice.message_type;
					spaceMessage.state = "1";
					spaceMessage.praiseCount = 0;
					spaceMessage.commentCount = 0;
					spaceMessage.praised = false;
					spaceMessage.shareCount = 0;
					spaceMessagePhotoList.add(spaceMessage);
					intent.setClass(getContext(), GalleryBrowserMe.class);
					intent.putExtra("mediaSetId", 1L);
					intent.putExtra("pic_index",0);
					ArrayList<SyncFileCache> photo = new ArrayList<SyncFileCache>();
					photo.add(new SyncFileCache());
					intent.putExtra("cacheFileList",photo);
					intent.putExtra("spacemessage_photo_list",spaceMessagePhotoList);
					intent.putExtra("space_publisher_id",spaceNotice.space_owner_id);
					intent.putExtra("no_cache_data",true);  //不更新数据库缓存
					intent.putExtra("show_comments",true);
				}  else if (SpaceMessage.isPairDoubleMessage(spaceNotice.space_type, spaceNotice.message_type)){
					intent.setClass(getContext(), ActCampusSpaceDouble.class);
					intent.putExtra("space_id", spaceNotice.message_id);
					intent.putExtra("space_owner_id",spaceNotice.space_owner_id);
					intent.putExtra("title",getContext().getString(R.string.double_space));
					intent.putExtra("FROM","not_waterfall");
				} else if(!StringUtils.isBlank(spaceNotice.web_link)){
					// Web-linked content is opened in the web detail screen. The link is copied
					// into the CacheContent and also passed as intent_url.
					CacheContent cacheContent = new CacheContent(spaceNotice.message_id, spaceNotice.space_owner_id, null, spaceNotice.space_type, spaceNotice.message_type, null, null, null);
					cacheContent.webLink = spaceNotice.web_link;
					intent.setClass(getContext(), ActCampusWebSpaceDetail.class);
					intent.putExtra("cacheContent",cacheContent);
					intent.putExtra("title", cacheContent.title);
					intent.putExtra("intent_url",cacheContent.webLink);
					intent.putExtra("back", true);
				} else{
					intent.setClass(getContext(),ActCampusSpaceDetail.class);
					// The stationery size and color are passed on as raw strings here, while
					// bindView parses them.
					String stationeryId = cursor.getString(cursor
							.getColumnIndex("_stationery_name"));
					if (StringUtils.isNotBlank(stationeryId)) {
						Stationery stationery = new Stationery(stationeryId);
						String textSize, textColor;
						textSize = cursor
								.getString(cursor
										.getColumnIndexOrThrow("_stationery_font_size"));
						textColor = cursor
								.getString(cursor
										.getColumnIndexOrThrow("_stationery_text_color"));
						stationery.fontSize = textSize;
						stationery.textColor = textColor;
						intent.putExtra("stationery", stationery);
					}
					// Types 115 and 118 get the message-ball title, and the other space types keep
					// the detail screen's own title.
					if (115 == type || 118 == type)
						intent.putExtra("title", getContext().getString(R.string.message_boll));
					// The flag is true only when home equals the string "true".
					intent.putExtra("is_home_space",String.valueOf(true).equals(spaceNotice.home));
					intent.putExtra("space_owner_id",spaceNotice.space_owner_id);
					intent.putExtra("space_id", spaceNotice.message_id);
					intent.putExtra("FROM","not_waterfall");
				}
				getContext().startActivity(intent);
			} else if(121 == type || 122 == type){
				// Piece notices go through CampusActivityManager.startIfAllowed instead of a
				// direct startActivity. GRAPH_ID is added only when piece_id is not blank.
				PieceNotice pieceNotice = (PieceNotice)(notice.getBase());
				Intent intent = new Intent();
				intent.setClass(getContext() , ActCampusCollection.class);
				if(!StringUtils.isBlank(pieceNotice.piece_id)){
					intent.putExtra("GRAPH_ID",pieceNotice.graph_id);
				}
				CampusActivityManager.startIfAllowed(getContext(),intent);
			} else if(112 == type || 113 == type){
				// Types 112 and 113 use the same web-link test as above, but the non-web case gets
				// the leave-message title.
				SpaceNotice spaceNotice = (SpaceNotice)(notice.getBase());
				Intent intent = new Intent();
				if(!StringUtils.isBlank(spaceNotice.web_link)){
					CacheContent cacheContent = new CacheContent(spaceNotice.message_id, spaceNotice.space_owner_id, null, spaceNotice.space_type, spaceNotice.message_type, null, null, null);
					cacheContent.webLink = spaceNotice.web_link;
					intent.setClass(getContext(), ActCampusWebSpaceDetail.class);
					intent.putExtra("cacheContent",cacheContent);
					intent.putExtra("title", cacheContent.title);
					intent.putExtra("intent_url",cacheContent.webLink);
					intent.putExtra("back", true);
				} else{
					intent.setClass(getContext(),ActCampusSpaceDetail.class);
					intent.putExtra("is_home_space",String.valueOf(true).equals(spaceNotice.home));
					intent.putExtra("space_owner_id",spaceNotice.space_owner_id);
					intent.putExtra("space_id", spaceNotice.message_id);
					intent.putExtra("title", getContext().getString(R.string.leave_message));
					intent.putExtra("FROM","not_waterfall");
				}
				getContext().startActivity(intent);
			} else if(101 == type || 102 == type
					|| 100 == type || 104 == type
					|| 103 == type || 110 == type) {
				// pk_status: 3 finished, 1 waiting for a challenger, 2 in progress
				int pkStatus = 2;
				if(103 == type || 110 == type) {
					pkStatus = 3;
				} else if(100 == type || 104 == type) {
					pkStatus = 1;
				}
				// The compete id comes from the _messageid column, not from the parsed object
				// JSON.
				Intent intent = new Intent();
				intent.setClass(getContext(), ActCampusSpaceChallenge.class);
				intent.putExtra("pk_status",pkStatus);
				intent.putExtra("pk_compete_id",messageid);
				getContext().startActivity(intent);
			} else if(116 == type || 117 == type) {
				// Pair notices open the double-space screen using the owner and compete ids from
				// CompeteNotice.
				CompeteNotice competeNotice = (CompeteNotice)(notice.getBase());
				Intent intent = new Intent();
				intent.setClass(getContext(), ActCampusSpaceDouble.class);
				intent.putExtra("space_owner_id", competeNotice.owner_id);
				intent.putExtra("space_id",competeNotice.compete_id);
				intent.putExtra("title",getContext().getString(R.string.pair_space_message));
				intent.putExtra("FROM","not_waterfall");
				getContext().startActivity(intent);
			} else if(3 == type){
				InfoNotice infoNotice = (InfoNotice)(notice.getBase());
				// Info notices always open as a non-home space, with code "3" and flowId -1.
				Intent intent = new Intent(getContext(), ActCampusContentInfoDetail.class);
				intent.putExtra("is_home_space",false);
				intent.putExtra("code","3");
				intent.putExtra("infoId",infoNotice.message_id);
				intent.putExtra("type",infoNotice.catalog_id);
				intent.putExtra("flowId",-1);
				getContext().startActivity(intent);
			} else if(123 == type || 124 == type
					|| 125 == type || 126 == type){
				// Activity notices: for types 123 and 125 userId is the notice sender, and for 124
				// and 126 it is the logged-in user.
				TelecomActivityNotice activityNotice = (TelecomActivityNotice)(notice.getBase());
				Intent intent = new Intent();
				intent.setClass(getContext(), ActCampusTemplatePre.class);
				intent.putExtra("from_activity_home", false);
				intent.putExtra("_activities_info",activityNotice.activity_id);
				if(123 == type
						|| 125 == type) {
					intent.putExtra("userId", notice.getUser_id());
				} else {
					intent.putExtra("userId", LoochaSettings.getLoginUserId());
				}
				intent.putExtra("group_Id",activityNotice.activity_group_id);
				intent.putExtra("record_id",activityNotice.activity_record_id);
				intent.putExtra("activity_type", String.valueOf(type));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
			// Every tap that reaches this point marks the notice read, including types with no
			// matching branch, such as 0. A repeat tap keeps the first entry.
			if(!readNotices.containsKey(notice_id)){
				NoticeCacheBean noticeCacheBean = new NoticeCacheBean(notice);
				noticeCacheBean.messageId = messageid;
				noticeCacheBean.read = true;
				readNotices.put(notice_id,noticeCacheBean);
			}
			// Rebinding the list hides the new badge of the tapped row right away.
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows the delete menu for the long-pressed row and returns true to consume the long press.
	 */
	@Override
	public boolean prepareDialog(View pView) {
		// The superclass runs first. In any choice mode other than none, this returns false so the
		// long press is not consumed.
		super.prepareDialog(pView);
		if (getChoiceMode() != AbsListView.CHOICE_MODE_NONE){
			return false;
		}
		int pos = (Integer) pView.getTag(com.teltano.loochadroid.R.id.position);
		Cursor cursor = getCursor();

		if (!cursor.moveToPosition(pos)) {
			AppLogger.warn(TAG, "couldn't move cursor to position ", pos);
			return false;
		}else {
			// This is the same cursor, already moved to the pressed row.
			Cursor cur = getCursor();
			final String noticeId = cur.getString(cur.getColumnIndex("_id"));
			final int type = cur.getInt(cur.getColumnIndex("_type"));
			final String user_id = cur.getString(cur.getColumnIndex("_user_id"));
			final String messageId = cur.getString(cur.getColumnIndex("_messageid"));

			// Only the id, type, user and message id are copied into the notice handed to the
			// dialog through the intent.
			NoticeCacheBean notice = new NoticeCacheBean();
			notice.setUser_id(user_id);
			notice.setType(String.valueOf(type));
			notice.setId(noticeId);
			notice.messageId = messageId;
			Intent intent = new Intent();
			intent.putExtra("notice",notice);
			ArrayList<Integer> items = new ArrayList<Integer>();
			items.add(R.string.menu_group_notice_delete);
			// Delete-all is offered only when there are at least two rows and the first row has a
			// time. That time is passed as latestNoticeTime.
			if(getCount() > 1){
				String time = notifySelectionChanged();
				if(time != null){
					intent.putExtra("latestNoticeTime",time);
					items.add(R.string.menu_group_notice_delete_all);
				}
			}
			dialog.show(getContext(),items,null, intent);
		}
		return true;
	}

	/**
	 * Returns the _time of the first row, or null when the cursor is empty. It leaves the shared
	 * cursor on the first row, so callers that need another row must move it again.
	 */
	public String notifySelectionChanged() {
		String latestNoticeTime = null;
		Cursor cursor = getCursor();
		if(cursor.moveToFirst()){
			latestNoticeTime = cursor.getString(cursor.getColumnIndex("_time"));
		}
		return latestNoticeTime;
	}

	/**
	 * Copies the read notices into a list, clears the map, and submits the batch only when it is
	 * not empty. Clearing first means a later call never sends the same entries again. The order
	 * follows the HashMap and is not fixed.
	 */
	public void submitReadNotices(){
		Iterator<NoticeCacheBean> iterator = readNotices.values().iterator();
		List<Object> notices = new ArrayList<Object>();
		while (iterator.hasNext()) {
			NoticeCacheBean next = iterator.next();
			notices.add(next);
		}
		readNotices.clear();
		if (!notices.isEmpty()) {
			UploadManager.getInstance().submit(notices);
		}
	}

	/**
	 * Child views of one row, found once in newView and reused on every later bind of that view.
	 */
	public class NoticeViewHolder{
		public AvatarHolder avatar;
		public TextView name;
		public View newIcon;
		public TextView tips;
		public TextView time;
		public TextView message;
		public LoadableImageView photo;
		public ImageView photoPairBall;
		public View realInfo;
		public TextView preferText;
		public TextView commentText;
		public TextView forwardText;
		public View competeGroup;
		public TextView competeScore;
		public LoadableImageView thumbLeft;
		public LoadableImageView thumbRight;
		public TextView pkStatus;
		public View pkStatusGroup;
		public ImageView photoPairBallDouble;
		public StationeryLinearLayout stationeryLayout;
	}
}
