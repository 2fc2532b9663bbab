package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.utils.StringUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpaceMessageProcessor extends BaseEntityProcessor{

	protected int defaultPageSize = 24;


	/**
	 * Deletes a comment off the caller's thread through the shared processor instance, then
	 * signals a campus change with no argument.
	 */
	private static class DeleteCommentTask extends DatabaseTask {

		private String spaceId;
		private String commentId;

		public DeleteCommentTask(String spaceId, String commentId) {
			this.spaceId = spaceId;
			this.commentId = commentId;
		}

		@Override
		public int getPriority() {
			// Priority -1 is returned for every instance of this task.
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().deleteSpaceComment(spaceId,commentId, db);
			getInstance().notifyCampusChanged(null);
			// The result is false even after a successful delete.
			return false;
		}

	}

	/**
	 * Carries the unrecognised code only in toString as "Unknown(code)". getMessage stays null
	 * because super() gets no text.
	 */
	public class UnknownCodeException extends Exception {

		private int code = 0;

		public UnknownCodeException(int code) {
			super();
			this.code = code;
		}

		@Override
		public String toString(){
			return "Unknown("+code+")";
		}

	}

	/**
	 * Writes one space message and its comments into db. Publisher and commenter verification
	 * failures are logged and do not stop the save. Comments are saved before the message row.
	 * Nothing is inserted for the message itself when content or its MContent list is null.
	 */
	public void saveSpaceMessage(SpaceMessage space,SQLiteDatabase db) throws Exception{
		Content content = space.getContent();

		if(content != null){
			try {
				VerifiedUserProcessor.getInstance().verifyUser(content.publisher, content.verifyState, db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		String id = space.getMessage();
		String owner = space.getOwner();
		String spaceType = space.getSpace_type();

		//save comments
		List<Comment> comments = space.getComments();
		if(comments != null){
			for(int i = 0;i<comments.size();i++){
				Comment comment = comments.get(i);
				try {
					VerifiedUserProcessor.getInstance().verifyUser(comment.publisher, comment.verifyState, db);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each comment goes through saveComment, so a comment flagged for deletion is
				// removed here rather than inserted.
				this.saveComment(id, owner, comment, db);
			}
		}



		if (content != null) {
			int contentFlag = content.flag;
			List<MContent> mcontents = content.content;
			if (mcontents != null) {
				//save space message
				String message = id;
				String message_type = space.getMessage_type();
				String publisher = content.publisher;
				String name = content.name;
				String avatar = content.avatar;
				String count = String.valueOf(content.count);
				String time = space.isTopicMessage() ? content.time : content.time;
				String update = content.update;

				String name_message_text = null;
				String name_message_title = null;
				String name_voice_url = null;
				String name_voice_duration = null;
				String name_music_count = null;
				String name_music_name = null;
				String map_name_music_size = null;
				String name_contact_count = null;
				String name_photo_count = null;
				String name_video_count = null;
				String name_thumb_1 = null;
				String name_thumb_2 = null;
				String name_file_count = null;
				String name_web_link = null;

				String _college = null;
				String _college_faculty = null;
				String _thumb_url_3 = null;
				String _thumb_1_width = null;
				String _thumb_1_height = null;
				String _commendation_count = null;
				String _commendationed = null;
				String _share_count = null;
				String _shared = null;
				String _enterprise_id = space.getEnterprise_id();
				String _home = content.home;
				String _challenge_champion_id = null;
				String _challenge_photo_count = null;
				String _challenge_text = null;
				String _thumb_2_width = null;
				String _thumb_2_height = null;
				String _status = String.valueOf(space.getStatus());
				String _comment_count = null;
				String _message_medal = "0";
				String _music_name = null;
				String _voice_url = null;
				String _challenge_extra_type = null;
				String _level = null;
				String _honorary_title = null;
				String _has_medal = "0";
				int _flag = contentFlag;
				String _stationery_name = null;
				String _stationery_font_size = null;
				String _stationery_text_color = null;

				String _pair_number = null;
				String _reply_user_ids = null;
				
				String _shared_message = null;
				String _share_attach_text = null;
				String _register_text = null;

				SpaceMessageContent _spaceMessageContent = null;
				String _group_id = null;
				_group_id = space.group !=null?JsonSerializer.toJson(space.group):null;

				CreditInfo creditInfo = new CreditInfo();
				if (space.getMessageInfo() != null) {
					// These positional keys (1, 2, 9, 10, 12, 19, 21) are read straight from the
					// server map. A missing key yields null, which replaces the "0" defaults for
					// the medal fields.
					_comment_count = space.getMessageInfo().get(1);
					_message_medal = space.getMessageInfo().get(2);
					creditInfo.level = space.getMessageInfo().get(9);
					creditInfo.honorary_title = space.getMessageInfo().get(10);
					_has_medal = space.getMessageInfo().get(12);
					_reply_user_ids = space.getMessageInfo().get(19);
					_register_text = space.getMessageInfo().get(21);
					_spaceMessageContent = new SpaceMessageContent(space.getMessageInfo());
					// Key 41 of messageInfo, when present and numeric, overrides the content flag.
					// A blank or unparsable value silently keeps content.flag.
					String strFlag = space.getMessageInfo().get(41);
					if(!StringUtils.isBlank(strFlag)){
						try {
							_flag = Integer.parseInt(strFlag);
						} catch (Exception e) {
						}
					}
				} else if (TextUtils.equals(message_type, String.valueOf(4000))) {
					_message_medal = String.valueOf(space.getBet_score());
				}
				if(creditInfo != null){
					_level = creditInfo.level;
					_honorary_title = creditInfo.honorary_title;
				}

				// The school and realtime info feed the content map, and every column below is
				// read from it by key. A key absent from the map stores null.
				HashMap<String, String> mContentValue = buildPublishParams(id, mcontents, message_type,content.school, space.getRealtimeInfo(),db);
				name_message_text = mContentValue.get("name_message_text");
				name_message_title = mContentValue.get("name_message_title");
				name_voice_url = mContentValue.get("name_voice_url");
				name_voice_duration = mContentValue.get("name_voice_duration");
				name_music_count = mContentValue.get("name_music_count");
				name_music_name = mContentValue.get("name_music_name");
				map_name_music_size = mContentValue.get("map_name_music_size");
				name_contact_count = mContentValue.get("name_contact_count");
				name_photo_count = mContentValue.get("name_photo_count");
				name_video_count = mContentValue.get("name_video_count");
				name_thumb_1 = mContentValue.get("name_thumb_1");
				name_thumb_2 = mContentValue.get("name_thumb_2");
				name_file_count = mContentValue.get("name_file_count");
				_college = mContentValue.get("_college");
				_college_faculty = mContentValue.get("_college_faculty");
				_thumb_url_3 = mContentValue.get("_thumb_url_3");
				// A non-empty _thumb_url_3 from the content replaces the group id built from
				// space.group. The stored group column then holds that URL rather than the JSON.
				if(!TextUtils.isEmpty(_thumb_url_3)){
					_group_id = _thumb_url_3;
				}
				_thumb_1_width = mContentValue.get("_thumb_1_width");
				_thumb_1_height = mContentValue.get("_thumb_1_height");
				_commendation_count = mContentValue.get("_commendation_count");
				_commendationed = mContentValue.get("_commendationed");
				_share_count = mContentValue.get("_share_count");
				_shared = mContentValue.get("_shared");
				// The home value is taken from content a second time after the map is built. The
				// content map never overrides it.
				_home = content.home;
				_challenge_champion_id = mContentValue.get("_challenge_champion_id");
				_challenge_photo_count = mContentValue.get("_challenge_photo_count");
				_challenge_text = mContentValue.get("_challenge_text");
				_thumb_2_width = mContentValue.get("_thumb_2_width");
				_thumb_2_height = mContentValue.get("_thumb_2_height");
				_music_name = mContentValue.get("_challenge_music_name");
				_voice_url = mContentValue.get("_challenge_voice_url");
				_challenge_extra_type = mContentValue.get("_challenge_extra_type");
				_stationery_name = mContentValue.get("_stationery_name");
				_stationery_font_size = mContentValue.get("_stationery_font_size");
				_stationery_text_color = mContentValue.get("_stationery_text_color");

				_pair_number = mContentValue.get("_pair_number");
				_shared_message = mContentValue.get("_shared_message");
				_share_attach_text = mContentValue.get("_share_attach_text");
				_pair_number = StringUtils.isBlank(_pair_number)?space.getRandomNumber():_pair_number;
				name_web_link = mContentValue.get("_web_link");
				insertSpaceMessage(message, owner, spaceType, message_type,
						publisher, name, avatar, count, time, update, name_message_text,
						name_message_title,
						name_voice_url,
						name_voice_duration,
						name_music_count,
						name_music_name,
						map_name_music_size,name_contact_count,
						name_photo_count,
						name_video_count,
						name_thumb_1,
						name_thumb_2,
						_group_id,
						name_file_count,
						_enterprise_id,
						_status,
						_college,
						_college_faculty,
						_thumb_1_width,
						_thumb_1_height,
						_commendation_count,
						_commendationed,
						_share_count,
						_shared,
						_home,
						_challenge_champion_id,
						_challenge_photo_count,
						_challenge_text,
						_thumb_2_width,
						_thumb_2_height,
						_comment_count, _message_medal,
						_music_name,
						_voice_url,
						_challenge_extra_type,
						_level,
						_honorary_title,
						_has_medal,
						_flag,
						_stationery_name,
						_stationery_font_size,
						_stationery_text_color,
						_pair_number,
						_reply_user_ids,
						_register_text,
						_shared_message,
						_share_attach_text,
						_spaceMessageContent,
						name_web_link,
						db);
			}
		}
	}

	public void saveMessage(SpaceMessage space, String pageId,SQLiteDatabase db)throws Exception{
		boolean messageExists = isMessageExists(space);
		// Rows are rewritten when the message is new, has a nonzero status, or has message type
		// 4000. An existing message with status 0 and any other type goes to the delete branch
		// instead.
		if(!messageExists || space.getStatus() != 0 || String.valueOf(4000).equals(space.getMessage_type())){
			Content content = space.getContent();
			// Content is read without a null check here, so a SpaceMessage with no content throws
			// on the write path.
			int contentFlag = content.flag;
			String publisher_name = content.name;
			String publisher_avatar = content.avatar;
			String homeCount = String.valueOf(content.count);
			String lastHomeTime = content.update;
			List<MContent> mcontents = content.content;
			// MContents are replaced under the server message id with pageId passed alongside.
			// This happens before the message fields are written, so the content rows exist when
			// the message row is inserted.
			this.replaceMContents(space.getMessage(),pageId,mcontents,true,db);

			String publisher_college = null;
			String publisher_faculty = null;
			String publisher = content.publisher;
			if(content.school != null){
				publisher_college = content.school.school_name;
				publisher_faculty = content.school.depart_name;
			}
			String _level = null;
			String _honorary_title = null;
			CreditInfo creditInfo = new CreditInfo();
			Map<Integer, String> messageInfo = space.getMessageInfo();

			if(messageInfo != null){
				creditInfo.level = messageInfo.get(9);
				creditInfo.honorary_title = messageInfo.get(10);
			}
			
			if(creditInfo != null){
				_level = creditInfo.level;
				_honorary_title = creditInfo.honorary_title;
			}
			HashMap<String,String> mContentValue = this.buildPublishParams(space.getMessage(), space.getContent().content, space.getMessage_type(), space.getContent().school, space.getRealtimeInfo(), db);
			String name_thumb_1 = mContentValue.get("name_thumb_1");
			String _thumb_1_width = mContentValue.get("_thumb_1_width");
			String _thumb_1_height = mContentValue.get("_thumb_1_height");
			String name_thumb_2 = mContentValue.get("name_thumb_2");
			String _thumb_2_width = mContentValue.get("_thumb_2_width");
			String _thumb_2_height = mContentValue.get("_thumb_2_height");
			String _challenge_champion_id = mContentValue.get("_challenge_champion_id");
			String _challenge_photo_count = mContentValue.get("_challenge_photo_count");
			String _challenge_text = mContentValue.get("_challenge_text");
			String _music_name = mContentValue.get("_challenge_music_name");
			String _voice_url = mContentValue.get("_challenge_voice_url");
			String _challenge_extra_type = mContentValue.get("_challenge_extra_type");

			String _pair_number = mContentValue.get("_pair_number");
			String _shared_message = mContentValue.get("_shared_message");
			String _share_attach_text = mContentValue.get("_share_attach_text");
			// A blank pair number from the content falls back to the space's random number. The
			// same rule applies in saveSpaceMessage, so both write paths store the same value.
			_pair_number = StringUtils.isBlank(_pair_number)?space.getRandomNumber():_pair_number;
			String _comment_count = null;
			String _message_medal = "0";
			String _has_medal = "0";
			String _reply_user_ids = null;
			String _register_text = null;
			String _thumb_url_3 = null;
			SpaceMessageContent _spaceMessageContent = null;
			if (space.getMessageInfo() != null) {
				_comment_count = space.getMessageInfo().get(1);
				_message_medal = space.getMessageInfo().get(2);
				_has_medal = space.getMessageInfo().get(12);
				_reply_user_ids = space.getMessageInfo().get(19);
				_register_text = space.getMessageInfo().get(21);
				_spaceMessageContent = new SpaceMessageContent(space.getMessageInfo());
			}else if (TextUtils.equals(space.getMessage_type(), String.valueOf(4000))) {
				_message_medal = String.valueOf(space.getBet_score());
			}
			// For message type 13, a non-blank pair message replaces whatever reply user ids came
			// from messageInfo key 19.
			if(String.valueOf(13).equals(space.getMessage_type()) && !StringUtils.isBlank(space.getPairMessage())){
				_reply_user_ids = space.getPairMessage();
			}

			String _web_link = mContentValue.get("_web_link");
			_thumb_url_3 = mContentValue.get("_thumb_url_3");
			insertMessageFields(space.getMessage(), space.getOwner(), publisher,
					publisher_name, publisher_avatar, homeCount, content.time, lastHomeTime,String.valueOf(space.getStatus()),
					publisher_college,
					publisher_faculty,
					pageId,
					null,
					String.valueOf(space.isForHomePage()),
					_comment_count,
					_message_medal,
					_level,
					_honorary_title,
					name_thumb_1,
					_thumb_1_width,
					_thumb_1_height,
					name_thumb_2,
					_challenge_champion_id,
					_challenge_photo_count,
					_challenge_text,
					_thumb_2_width,
					_thumb_2_height,
					_music_name,
					_voice_url,
					_challenge_extra_type,
					_has_medal,
					contentFlag,
					_pair_number,
					_reply_user_ids,
					_register_text,
					_shared_message,
					_share_attach_text,
					_spaceMessageContent,
					_web_link,
					db,
					_thumb_url_3
					);
		}else{
			// The message id is overwritten with pageId before deleting, so both the space message
			// and its MContents are removed under pageId, not under the server id. Callers that
			// reuse the SpaceMessage afterwards see the changed id.
			space.setMessage(pageId);
			this.deleteSpaceMessage(space, db);
			this.deleteMContents(pageId, db);
		}

	}

	/**
	 * A delete flag of exactly "true" removes the comment row and its MContents and stops there.
	 * Otherwise the comment is inserted if its id is unknown, or updated if it already exists.
	 */
	public void saveComment(String messageId,String messageOwner, Comment comment,SQLiteDatabase db)throws Exception{
		String delete = comment.delete;
		if("true".equals(delete)){
			this.deleteSpaceComment(messageId, comment.getId(), db);
			this.deleteMContents(comment.getId(), db);
			return;
		}
		// The lookup passes a null message id, so existence is checked by comment id alone.
		boolean commentExists = hasComment(null, comment.getId());
		if(!commentExists){
			saveCommentContent(messageId, messageOwner, comment,db);
		}else{
			updateSpaceComment(messageId,messageOwner, comment, comment.getId(),db);
		}
	}

	/**
	 * Builds the comment's column values from its MContents, with no realtime info, and inserts
	 * one space comment row. The replied-user fields come only from the content map.
	 */
	public void saveCommentContent(String messageId,String messageOwner, Comment comment,SQLiteDatabase db)throws Exception{
		String message_type = comment.messageType;
		HashMap<String,String> map = new HashMap<String,String>();

		map = buildPublishParams(comment.getId(), comment.comment, message_type,comment.school, null, db);
		String name_message_text = map.get("name_message_text");
		String name_voice_url = map.get("name_voice_url");
		String name_voice_duration = map.get("name_voice_duration");
		String name_music_count = map.get("name_music_count");
		String name_music_name = map.get("name_music_name");
		String map_name_music_size = map.get("map_name_music_size");

		String name_contact_count = map.get("name_contact_count");
		String name_photo_count = map.get("name_photo_count");
		String name_video_count = map.get("name_video_count");
		String name_thumb_1 = map.get("name_thumb_1");
		String name_thumb_2= map.get("name_thumb_2");
		String name_file_count = map.get("name_file_count");
		String commenter_college = map.get("_college");
		String commenter_faculty = map.get("_college_faculty");
		String comment_replied_user_id = map.get("_replied_user_id");
		String comment_replied_user_name = map.get("_replied_user_name");
		this.insertSpaceComment(messageId,
				name_message_text,
				name_voice_url,
				name_voice_duration,
				name_music_count,
				name_music_name,
				map_name_music_size,
				name_contact_count,
				name_photo_count,
				name_video_count,
				name_thumb_1,
				name_thumb_2,
				name_file_count,
				comment,commenter_college,commenter_faculty,comment_replied_user_id,comment_replied_user_name,messageOwner,db);
	}

	public void updateSpaceComment(String spaceId,String spaceOwner, Comment comment,String commentId,SQLiteDatabase db){
		// Unlike saveComment, this check is scoped to spaceId. An existing comment with status 0
		// is deleted together with its contents.
		boolean commentExists = this.hasComment(spaceId, comment.getId());
		if(commentExists && comment.status == 0){
			this.deleteSpaceComment(spaceId, commentId, db);
			this.deleteMContents(commentId, db);
		}else{
			List<MContent> commentContents = comment.comment;
			this.replaceMContents(comment.getId(), commentId, commentContents, false,db);
			saveCommentReply(spaceId, spaceOwner, comment, commentId,db);
			int count = getCommentCount(spaceId, spaceOwner);
			// The stored count is bumped by one only when status is 0. That can only happen when
			// the comment was not found under spaceId. It covers a comment that getCommentCount
			// does not yet include.
			if (comment.status == 0)
				count++;
			// spaceId is passed twice: once as the message key and once in the last message-id
			// slot.
			updateMessageFields(spaceId, spaceOwner, String.valueOf(count), comment.time, spaceId,db);
			// The change event fires only for a positive count, so a message left with zero
			// comments sends no event.
			if (count > 0) {
				AppUtil.dispatchEvent(5, spaceId, String.valueOf(count), db);
			}
		}
	}

	/**
	 * Returns the item of the first MContent whose type parses to 25, or null if the list is null
	 * or has no such entry. A non-numeric type is logged and treated as 0, so it never matches.
	 */
	public String getItemByType(List<MContent> mcontents){
		int contentType = 0;
		String data = null;
		if(mcontents != null){
			Iterator<MContent> itera = mcontents.iterator();
			while(itera.hasNext()){
				MContent mcontent = itera.next();
				try {
					contentType = Integer.parseInt(mcontent.getType());
				} catch (Exception e) {
					e.printStackTrace();
					contentType = 0;
				}
				if(contentType == 25){
					data = mcontent.getItem();
					break;
				}
			}
		}
		return data;
	}
}
