package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.MessageCredit;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.StringUtils;
import java.util.List;

/**
 * Default page size of 24 items for queries built on this processor.
 */
public class SpaceMessageProcessor3 extends BaseEntityProcessor {
	protected int defaultPageSize = 24;

	/** Carries a result code that has no known meaning. */
	public class UnknownCodeException extends Exception {
		private int code;

		public UnknownCodeException(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			int value = code;
			return "Unknown(" + code + ")";
		}
	}

	/**
	 * Sets the credit of one message to "0" when an id is given. A null or blank id clears every
	 * stored credit instead. Either way, the my_space views are notified afterwards.
	 */
	public static class ClearCreditTask extends TaskExecutor.DatabaseTask {
		private String message_id;

		public ClearCreditTask(String id) {
			this.message_id = id;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			if (!StringUtils.isBlank(message_id)) {
				MessageCredit messageCredit = new MessageCredit();
				messageCredit.credit = "0";
				messageCredit.message_id = message_id;
				SpaceMessageProcessor3.getInstance().saveMessageCredit(messageCredit, db);
			} else {
				SpaceMessageProcessor3.getInstance().clearMessageCredits(db);
			}
			SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("my_space");
			// Returns false whatever was written; the task does not report success through this
			// value.
			return false;
		}
	}

	/**
	 * Removes one comment of a space message, then notifies the comment views.
	 */
	private static class DeleteCommentTask extends TaskExecutor.DatabaseTask {

		private String spaceId;
		private String commentId;

		public DeleteCommentTask(String spaceId, String commentId) {
			this.spaceId = spaceId;
			this.commentId = commentId;

		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			SpaceMessageProcessor3.getInstance().deleteSpaceComment(spaceId, commentId, db);
			// Only spaceCommentsUri is notified here; the message lists are not refreshed by this
			// task.
			SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
			return false;
		}

	}

	/**
	 * Each comment's contents are deleted first, because the comment ids come from
	 * _space_comments; deleting the comments before this loop would leave nothing to look up. An
	 * empty result just skips the loop.
	 */
	public void deleteMessage(SpaceMessage message, SQLiteDatabase db) throws Exception {
		String sql = " SELECT _id,_comment_id FROM _space_comments WHERE _space_id= ? ";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { message.getId() });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.deleteMContents(cursor.getString(cursor.getColumnIndex("_comment_id")), db);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// A null comment id is passed so that every comment of this message is removed. The
		// message row itself goes last, after everything that points at it.
		this.deleteSpaceComment(message.getId(), null, db);
		this.deleteSpaceMessages(message.getId(), db);
	}
	
	/**
	 * Does the same work as deleteMessage but takes the id directly, so callers without a
	 * SpaceMessage object can use it. The contents, then the comments, then the message are
	 * removed in the same order.
	 */
	public void deleteMessageById(String messageId,SQLiteDatabase db) throws Exception {
		String sql = " SELECT _id,_comment_id FROM _space_comments WHERE _space_id= ? ";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[]{messageId});
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.deleteMContents(cursor.getString(cursor.getColumnIndex("_comment_id")), db);
				cursor.moveToNext();
			}
			cursor.close();
		}
		this.deleteSpaceComment(messageId, null, db);
		this.deleteSpaceMessages(messageId, db);
	}

	/**
	 * Any count above -1 counts as existing, so a message with zero comments still exists.
	 */
	public boolean isMessageExists(SpaceMessage message) throws Exception {
		return getCommentCount(message.getId(),message.getOwner())>-1;
	}

	/**
	 * Returns false without notifying anything when there is no application context. The comments
	 * URI is notified only for a message that carries at least one comment.
	 */
	public boolean notifyMessageChanged(SpaceMessage message) {
		Context context = BaseApplication.getInstance();
		if (context != null) {
			context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
			context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyNewsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyRuleUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyAnnouncementUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingsSpaceUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingAttendantsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsHotUri, null);
			context.getContentResolver().notifyChange(ContentUris2.groupSpaceQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.spaceSignatureUri, null);
			context.getContentResolver().notifyChange(ContentUris2.campusSpaceGiftQueryUri, null);
			context.getContentResolver().notifyChange(ContentUris2.campusSchoolSpaceQueryUri, null);
			if (message != null) {
				List<Comment> comments = message.getComments();
				if (comments != null && comments.size() > 0) {
					context.getContentResolver().notifyChange(ContentUris2.spaceCommentsUri, null);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the context without a null check, unlike notifyMessageChanged.
	 */
	public boolean notifyCommentChanged(SpaceMessage message) throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.sendToHomePageUri, null);
		return true;
	}

	public boolean notifyCampusChanged(SpaceMessage message) throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.spaceCommentsUri, null);
		return true;
	}

	public boolean notifyMySpaceChanged() throws Exception {
		Context context = BaseApplication.getInstance();
		context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
		context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
		context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
		return true;
	}

	/**
	 * Only the two listed tab types cause a notification. Any other value, including a blank one,
	 * returns false and touches nothing.
	 */
	public boolean clearSpaceTable(String tab_type) throws Exception {
		boolean isNotify = false;
		if (!StringUtils.isBlank(tab_type)) {
			if (String.valueOf(1603).equals(tab_type)) {
				SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_campus_space_photo");
				isNotify = true;
			} else if (String.valueOf(0).equals(tab_type)) {
				SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_campus_space");
				isNotify = true;
			}
		}
		return isNotify;
	}

	/**
	 * Most branches fall through to the shared company and hot-topic notifications at the end. A
	 * null table name sends only those shared ones. Returns false only when there is no context.
	 */
	public boolean notifySpaceTableChanged(String table_name) {
		Context context = BaseApplication.getInstance();
		if (context != null) {
			if (table_name != null) {
				if (table_name.equals("_campus_space")) {
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceQueryUri, null);
				} else if (table_name.equals("_group_space_typed")) {
					context.getContentResolver().notifyChange(ContentUris2.groupSpaceQueryUri, null);
				} else if (table_name.equals("_campus_space_photo") || table_name.equals("_campus_photo_wall")) {
					context.getContentResolver().notifyChange(ContentUris2.campusSpacePhotoQueryUri, null);
					context.getContentResolver().notifyChange(ContentUris2.campusPhotoWallUri, null);
				} else if (table_name.equals("my_space")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceMessagesUri, null);
					context.getContentResolver().notifyChange(ContentUris2.mySpaceMessagesUri, null);
				} else if (table_name.equals("space_content")) {
					// these tables skip the shared notifications below
					context.getContentResolver().notifyChange(ContentUris2.spaceContentUri, null);
					return true;
				} else if (table_name.equals("my_message_type")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceSignatureUri, null);
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceGiftQueryUri, null);
					return true;
				} else if (table_name.equals("space_content_new")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceContentNewUri, null);
					return true;
				} else if (table_name.equals("_campus_activities")) {
					context.getContentResolver().notifyChange(ContentUris2.activityShowImageUri, null);
					return true;
				} else if (table_name.equals("_space_real_time")) {
					context.getContentResolver().notifyChange(ContentUris2.spaceRealtimeUri, null);
				}else if("_campus_space_boll".equals(table_name)){
					context.getContentResolver().notifyChange(ContentUris2.campusSpaceBollUri, null);
				}
			}
			context.getContentResolver().notifyChange(ContentUris2.companyAnnouncementUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyNewsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.companyRuleUri, null);
			context.getContentResolver().notifyChange(ContentUris2.hotTopicsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.meetingsSpaceUri, null);
			return true;
		}
		return false;
	}

	@Override
	protected Class<SpaceMessage> getElementClass() {
		return SpaceMessage.class;
	}

	/**
	 * Builds one new _space_messages row. Null or empty strings are left out, so those columns
	 * take their table defaults instead of being written as empty. Whitespace-only strings are
	 * kept, because this method checks isEmpty rather than isBlank.
	 */
	public void insertSpaceMessage(String space_id, String owner_id, String space_type, String message_type, String publisher_id, String publisher_name, String publisher_avatar, String comment_count,
								   String create_time, String update_time, String text_message, String message_title, String voice_url, String voice_duration, String music_count, String music_name,
								   String music_size, String contact_count, String photo_count, String video_count, String thumb_url_1, String thumb_url_2, String thumb_url_3, String file_count,
                                   String enterprise_id, String status, String college, String college_faculty, String thumb_1_width, String thumb_1_height, String commendation_count, String commendationed,
                                   String share_count, String shared, String is_home, String challenge_champion_id, String challenge_photo_count, String challenge_text, String thumb_2_width,
                                   String thumb_2_height, String pk_status, String total_score, String challenge_music_name, String challenge_voice_url, String challenge_extra_type,
                                   String user_level, String user_honorary_title, String message_rank_score, int flag, String stationery_name, String stationery_font_size,
								   String stationery_text_color, String pair_number, String is_pair, String can_rush_pair, String shared_message, String share_attach_text, SpaceMessageContent videoMessageInfo,
								   String weblink, SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!TextUtils.isEmpty(owner_id))
			contentValues.put("_owner_id", owner_id);
		if (!TextUtils.isEmpty(space_type))
			contentValues.put("_space_type", space_type);
		if (!TextUtils.isEmpty(message_type))
			contentValues.put("_message_type", message_type);
		if (!TextUtils.isEmpty(publisher_id))
			contentValues.put("_publisher_id", publisher_id);
		if (!TextUtils.isEmpty(publisher_name))
			contentValues.put("_publisher_name", publisher_name);
		if (!TextUtils.isEmpty(publisher_avatar))
			contentValues.put("_publisher_avatar", publisher_avatar);
		if (!TextUtils.isEmpty(comment_count))
			contentValues.put("_comment_count", comment_count);
		if (!TextUtils.isEmpty(create_time))
			contentValues.put("_create_time", create_time);
		if (!TextUtils.isEmpty(update_time))
			contentValues.put("_update_time", update_time);
		if(!TextUtils.isEmpty(text_message))
			contentValues.put("_text_message", text_message);
		if(!TextUtils.isEmpty(message_title))
			contentValues.put("_message_title", message_title);
		if(!TextUtils.isEmpty(voice_url))
			contentValues.put("_voice_url", voice_url);
		if(!TextUtils.isEmpty(voice_duration))
			contentValues.put("_voice_duration", voice_duration);
		if(!TextUtils.isEmpty(music_count))
			contentValues.put("_music_count", music_count);
		if(!TextUtils.isEmpty(music_name))
			contentValues.put("_music_name", music_name);
		if(!TextUtils.isEmpty(music_size))
			contentValues.put("_music_size", music_size);
		if(!TextUtils.isEmpty(contact_count))
			contentValues.put("_contact_count", contact_count);
		if(!TextUtils.isEmpty(photo_count))
			contentValues.put("_photo_count", photo_count);
		if(!TextUtils.isEmpty(video_count))
			contentValues.put("_video_count", video_count);
		if(!TextUtils.isEmpty(thumb_url_1))
			contentValues.put("_thumb_url_1", thumb_url_1);
		if(!TextUtils.isEmpty(thumb_url_2))
			contentValues.put("_thumb_url_2", thumb_url_2);
		if(!TextUtils.isEmpty(thumb_url_3))
			contentValues.put("_thumb_url_3", thumb_url_3);
		if(!TextUtils.isEmpty(file_count))
			contentValues.put("_file_count", file_count);
		if(!TextUtils.isEmpty(enterprise_id))
			contentValues.put("_enterprise_id", enterprise_id);
		if(!TextUtils.isEmpty(status))
			contentValues.put("_status", status);
		if(!TextUtils.isEmpty(college))
			contentValues.put("_college", college);
		if(!TextUtils.isEmpty(college_faculty))
			contentValues.put("_college_faculty", college_faculty);
		if(!TextUtils.isEmpty(thumb_1_width))
			contentValues.put("_thumb_1_width", thumb_1_width);
		if(!TextUtils.isEmpty(thumb_1_height))
			contentValues.put("_thumb_1_height", thumb_1_height);
		if(!TextUtils.isEmpty(commendation_count))
			contentValues.put("_commendation_count", commendation_count);
		if(!TextUtils.isEmpty(commendationed))
			contentValues.put("_commendationed", commendationed);
		if(!TextUtils.isEmpty(share_count))
			contentValues.put("_share_count", share_count);
		if(!TextUtils.isEmpty(shared))
			contentValues.put("_shared", shared);
		if(!TextUtils.isEmpty(is_home))
			contentValues.put("_is_home", is_home);
		if(!TextUtils.isEmpty(challenge_champion_id))
			contentValues.put("_challenge_champion_id", challenge_champion_id);
		if(!TextUtils.isEmpty(challenge_photo_count))
			contentValues.put("_challenge_photo_count", challenge_photo_count);
		if(!TextUtils.isEmpty(challenge_text))
			contentValues.put("_challenge_text", challenge_text);
		if(!TextUtils.isEmpty(thumb_2_width))
			contentValues.put("_thumb_2_width", thumb_2_width);
		if(!TextUtils.isEmpty(thumb_2_height))
			contentValues.put("_thumb_2_height", thumb_2_height);
		if(!TextUtils.isEmpty(pk_status))
			contentValues.put("_pk_status", pk_status);
		if(!TextUtils.isEmpty(total_score))
			contentValues.put("_total_score", total_score);
		if(!TextUtils.isEmpty(challenge_music_name))
			contentValues.put("_challenge_music_name", challenge_music_name);
		if(!TextUtils.isEmpty(challenge_voice_url))
			contentValues.put("_challenge_voice_url", challenge_voice_url);
		if(!TextUtils.isEmpty(challenge_extra_type))
			contentValues.put("_challenge_extra_type", challenge_extra_type);
		if(!TextUtils.isEmpty(user_level))
			contentValues.put("_user_level", user_level);
		if(!TextUtils.isEmpty(user_honorary_title))
			contentValues.put("_user_honorary_title", user_honorary_title);
		if(!TextUtils.isEmpty(message_rank_score))
			contentValues.put("_message_rank_score", message_rank_score);
		// String.valueOf of an int is never empty, so _flag is always written; a flag of 0 is
		// stored as "0".
		if(!TextUtils.isEmpty(String.valueOf(flag)))
			contentValues.put("_flag", String.valueOf(flag));
		if(!TextUtils.isEmpty(stationery_name))
			contentValues.put("_stationery_name", stationery_name);
		if(!TextUtils.isEmpty(stationery_font_size))
			contentValues.put("_stationery_font_size", stationery_font_size);
		if(!TextUtils.isEmpty(stationery_text_color))
			contentValues.put("_stationery_text_color", stationery_text_color);
		if(!TextUtils.isEmpty(pair_number))
			contentValues.put("_pair_number", pair_number);
		if(!TextUtils.isEmpty(is_pair))
			contentValues.put("_is_pair", is_pair);
		if(!TextUtils.isEmpty(can_rush_pair))
			contentValues.put("_can_rush_pair", can_rush_pair);
		if(!TextUtils.isEmpty(shared_message))
			contentValues.put("_shared_message", shared_message);
		if(!TextUtils.isEmpty(share_attach_text))
			contentValues.put("_share_attach_text", share_attach_text);
		// The content object is stored as JSON in _message_info_buf. A null object leaves the
		// column unset, and so does an empty JSON string.
		if(videoMessageInfo!=null){
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJson(videoMessageInfo));
		}
		if(!TextUtils.isEmpty(weblink)) {
			contentValues.put("_web_link", weblink);
		}
		db.insert("_space_messages", null, contentValues);
	}

	/**
	 * Leaves the key out entirely for null or empty values rather than storing an empty string.
	 */
	private void putIfNotEmpty(ContentValues contentValues, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			contentValues.put(key, value);
		}
	}

	/**
	 * The new _space_id comes from space_id, while the row is found by space_id_where. This lets a
	 * row's id be changed in place. Blank values leave their columns as they were.
	 */
	private void updateMessageFields(String space_id, String owner_id, String comment_count, String update_time, String space_id_where, SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!StringUtils.isBlank(owner_id)) {
			contentValues.put("_owner_id", owner_id);
		}
		if (!StringUtils.isBlank(comment_count)) {
			contentValues.put("_comment_count", comment_count);
		}
		if (!StringUtils.isBlank(update_time)) {
			contentValues.put("_update_time", update_time);
		}
		// owner_id is both a possible new value and part of the match, so a row is only found
		// under the owner it already has.
		db.update("_space_messages", contentValues, " _space_id=? AND _owner_id=?", new String[] { space_id_where, owner_id });
	}

	/**
	 * Partial update: every null or blank argument leaves its column unchanged, so callers pass
	 * only what changed. The row is matched by space_id_where and owner_id, as in
	 * updateMessageFields.
	 */
	private void updateMessageInfo(String space_id, String owner_id, String publisher_id, String publisher_name, String publisher_avatar, String comment_count, String create_time, String update_time,
								   String status, String college, String college_faculty, String space_id_where, SpaceRealtimeInfo spaceRealtimeInfo, String is_home,String pk_status,String total_score,
								   String user_level,String user_honorary_title,String thumb_url_1, String thumb_url_1_width, String thumb_url_1_height,
								   String thumb_url_2,String challenge_champion_id, String challenge_photo_count, String challenge_text,
								   String thumb_url_2_width,String thumb_url_2_height,String challenge_music_name,String challenge_voice_url,String challenge_extra_type,
								   String message_rank_score,Integer flag,String pair_number,String is_pair,String can_rush_pair,String shared_message, String share_attach_text, SpaceMessageContent videoMessageInfo,String weblink,SQLiteDatabase db,String thumb_url_3) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(space_id))
			contentValues.put("_space_id", space_id);
		if (!StringUtils.isBlank(publisher_name)) {
			contentValues.put("_publisher_name", publisher_name);
		}
		if (!StringUtils.isBlank(owner_id)) {
			contentValues.put("_owner_id", owner_id);
		}
		if (!StringUtils.isBlank(publisher_id)) {
			contentValues.put("_publisher_id", publisher_id);
		}
		if (!StringUtils.isBlank(publisher_avatar)) {
			contentValues.put("_publisher_avatar", publisher_avatar);
		}
		if (!StringUtils.isBlank(comment_count)) {
			contentValues.put("_comment_count", comment_count);
		}
		if (!StringUtils.isBlank(create_time)) {
			contentValues.put("_create_time", create_time);
		}
		if (!StringUtils.isBlank(update_time)) {
			contentValues.put("_update_time", update_time);
		}
		if(!StringUtils.isBlank(status))
			contentValues.put("_status", status);
		if(!StringUtils.isBlank(college))
			contentValues.put("_college", college);
		if(!StringUtils.isBlank(college_faculty))
			contentValues.put("_college_faculty", college_faculty);
		if(!StringUtils.isBlank(pk_status))
			contentValues.put("_pk_status", pk_status);
		if(!StringUtils.isBlank(total_score))
			contentValues.put("_total_score", total_score);

		if (!StringUtils.isBlank(thumb_url_1)) {
			contentValues.put("_thumb_url_1", thumb_url_1);
		}
		if (!StringUtils.isBlank(thumb_url_1_width)) {
			contentValues.put("_thumb_1_width", thumb_url_1_width);
		}
		if (!StringUtils.isBlank(thumb_url_1_height)) {
			contentValues.put("_thumb_1_height", thumb_url_1_height);
		}

		if(!StringUtils.isBlank(thumb_url_2)){
			contentValues.put("_thumb_url_2",thumb_url_2);
		}
		if (!StringUtils.isBlank(thumb_url_2_width)) {
			contentValues.put("_thumb_2_width", thumb_url_2_width);
		}
		if (!StringUtils.isBlank(thumb_url_2_height)) {
			contentValues.put("_thumb_2_height", thumb_url_2_height);
		}
		if (!StringUtils.isBlank(thumb_url_3)) {
			contentValues.put("_thumb_url_3", thumb_url_3);
		}

		if(!StringUtils.isBlank(challenge_champion_id))
			contentValues.put("_challenge_champion_id", challenge_champion_id);
		if(!StringUtils.isBlank(challenge_photo_count))
			contentValues.put("_challenge_photo_count", challenge_photo_count);
		if(!StringUtils.isBlank(challenge_text))
			contentValues.put("_challenge_text", challenge_text);
		if(!StringUtils.isBlank(challenge_music_name))
			contentValues.put("_challenge_music_name", challenge_music_name);
		if(!StringUtils.isBlank(challenge_voice_url))
			contentValues.put("_challenge_voice_url", challenge_voice_url);
		if(!StringUtils.isBlank(challenge_extra_type))
			contentValues.put("_challenge_extra_type", challenge_extra_type);
		if(!StringUtils.isBlank(message_rank_score))
			contentValues.put("_message_rank_score", message_rank_score);


		// Realtime counters are applied only when present. A null spaceRealtimeInfo leaves the
		// commendation and share columns as they were.
		if(null != spaceRealtimeInfo){
			if (!StringUtils.isBlank(spaceRealtimeInfo.getCommendation_count()))
                contentValues.put("_commendation_count", spaceRealtimeInfo.getCommendation_count());
			if (!StringUtils.isBlank(spaceRealtimeInfo.getCommendation_flag()))
                contentValues.put("_commendationed", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag()) ? 1 : 0));
			if (!StringUtils.isBlank(spaceRealtimeInfo.getShare_count()))
                contentValues.put("_share_count", spaceRealtimeInfo.getShare_count());
			if (!StringUtils.isBlank(spaceRealtimeInfo.getShare_flag()))
                contentValues.put("_shared", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ? 1 : 0));
		}
		if(!StringUtils.isBlank(user_level)){
			contentValues.put("_user_level",user_level);
		}
		if(!StringUtils.isBlank(user_honorary_title)){
			contentValues.put("_user_honorary_title",user_honorary_title);
		}
		if(!StringUtils.isBlank(is_home))
			contentValues.put("_is_home", is_home);
		// Unlike insertSpaceMessage, the flag here is boxed, so a null leaves _flag as it was.
		if(flag != null){
			contentValues.put("_flag",String.valueOf(flag));
		}
		// putIfNotEmpty also skips empty strings. Only whitespace-only values pass through here,
		// since these three fields use isEmpty rather than isBlank.
		if(pair_number != null){
			putIfNotEmpty(contentValues, "_pair_number", pair_number);
		}
		if(is_pair != null){
			putIfNotEmpty(contentValues, "_is_pair", is_pair);
		}
		if(can_rush_pair != null){
			putIfNotEmpty(contentValues, "_can_rush_pair", can_rush_pair);
		}
		if(!StringUtils.isBlank(shared_message)) {
			contentValues.put("_shared_message", shared_message);
		}
		if(!StringUtils.isBlank(share_attach_text)){
			contentValues.put("_share_attach_text", share_attach_text);
		}
		// Replaces the whole stored JSON when given; there is no merge with the earlier buffer.
		if(videoMessageInfo != null){
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJson(videoMessageInfo));
		}
		if(!StringUtils.isBlank(weblink)){
			contentValues.put("_web_link",weblink);
		}
		db.update("_space_messages", contentValues, " _space_id=? AND _owner_id=?", new String[] { space_id_where, owner_id });
	}

}
