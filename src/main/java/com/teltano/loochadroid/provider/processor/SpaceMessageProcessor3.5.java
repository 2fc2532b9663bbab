package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.CreditInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessageContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This file shows part of the class SpaceMessageProcessor3. This part holds the database
// writes and queries for space message rows, their comments and their media content.
// Members used here and declared in other parts of the class:
// public static synchronized SpaceMessageProcessor3 getInstance()
// public boolean notifyMySpaceChanged() throws Exception
// public boolean notifyCampusChanged(SpaceMessage message) throws Exception
// public boolean hasContents(String parentId)
public class SpaceMessageProcessor3 extends BaseEntityProcessor {
	protected int defaultPageSize = 24;
	public class UnknownCodeException extends Exception {

		private int code;

		public UnknownCodeException(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return "Unknown" + "(" + this.code + ")";
		}

	}

	public static class UpdateShareCountTask extends DatabaseTask {
		private String spaceId;
		private String shareCount;
		private String shared;
		public UpdateShareCountTask(String spaceId, String shareCount, String shared) {
			this.spaceId = spaceId;
			this.shareCount = shareCount;
			this.shared = shared;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute4() throws Exception {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			// Returns false after updating the row and notifying listeners of the change to the
			// own space.
			SpaceMessageProcessor3.getInstance().updateShareCount(spaceId, shareCount, shared, database);
			SpaceMessageProcessor3.getInstance().notifyMySpaceChanged();
			return false;
		}
	}

	private static class DeleteCommentTask extends DatabaseTask {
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
		public boolean execute4() throws Exception {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			SpaceMessageProcessor3.getInstance().deleteSpaceComment(spaceId, commentId, database);
			// The campus change is notified with no specific message.
			SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
			return false;
		}
	}

	// Writes the realtime counters, the publisher's credit info and the message info buffer of one space message
	private void updateSpaceMessageInfo(String spaceId,SpaceRealtimeInfo spaceRealtimeInfo,CreditInfo creditInfo,Map<Integer,String> messageInfos,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		if (spaceRealtimeInfo != null) {
			// Each field is written only when non-empty, so missing realtime values leave the
			// stored columns unchanged.
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getComment_count())) {
				putIfNotEmpty(contentValues, "_comment_count", spaceRealtimeInfo.getComment_count());
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getCommendation_count())) {
				putIfNotEmpty(contentValues, "_commendation_count", spaceRealtimeInfo.getCommendation_count());
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getCommendation_flag())) {
				// Any flag other than the text "true" is stored as 0.
				putIfNotEmpty(contentValues, "_commendationed", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag()) ? 1 : 0));
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getShare_count())) {
				putIfNotEmpty(contentValues, "_share_count", spaceRealtimeInfo.getShare_count());
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getShare_flag())) {
				putIfNotEmpty(contentValues, "_shared", String.valueOf(String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ? 1 : 0));
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getIsPair())) {
				putIfNotEmpty(contentValues, "_is_pair", spaceRealtimeInfo.getIsPair());
			}
			if (!StringUtil.isEmpty(spaceRealtimeInfo.getCanRush())){
				putIfNotEmpty(contentValues, "_can_rush_pair", spaceRealtimeInfo.getCanRush());
			}
		}
		if (creditInfo != null) {
			if (!StringUtil.isEmpty(creditInfo.level)){
				putIfNotEmpty(contentValues, "_user_level", creditInfo.level);
			}
			if (!StringUtil.isEmpty(creditInfo.honorary_title)){
				putIfNotEmpty(contentValues, "_user_honorary_title", creditInfo.honorary_title);
			}
		}
		if(messageInfos!=null){
			// A non-null map replaces the whole stored buffer, even when the map is empty.
			putIfNotEmpty(contentValues, "_message_info_buf", JsonSerializer.toJson(new SpaceMessageContent(messageInfos)));
		}
		AppLogger.debug("dana",contentValues.toString());
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}
	
	private void updateShareCount(String spaceId,String shareCount,String shared,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		putIfNotEmpty(contentValues, "_share_count", shareCount);
		// A null or missing shared value is stored as 0, clearing the flag.
		putIfNotEmpty(contentValues, "_shared", String.valueOf(String.valueOf(true).equals(shared) ? 1 : 0));
		AppLogger.debug("dana",contentValues.toString());
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}

	private void updateCommendationCount(String spaceId,String commentCount,String commendationed,SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		putIfNotEmpty(contentValues, "_space_id", spaceId);
		putIfNotEmpty(contentValues, "_commendation_count", commentCount);
		// commendationed other than "true" stores 0. The count argument is written to
		// _commendation_count.
		putIfNotEmpty(contentValues, "_commendationed", String.valueOf(String.valueOf(true).equals(commendationed) ? 1 : 0));
		AppLogger.debug("dana",contentValues.toString());
		database.update("_space_messages", contentValues, " _space_id=?", new String[] { spaceId });
	}

	// 删除空间内容
	// 删除空间内具体信息；
	public void deleteSpaceMessages( String spaceId,SQLiteDatabase database) {
		database.execSQL("DELETE FROM _space_messages WHERE _space_id=?", new String[] { spaceId });
	}

	public void deletePhotoSpace(SQLiteDatabase database) {
		database.execSQL("DELETE FROM _photo_space");
	}

	/**
	 * Rows with message type 4000 are kept even when ranked. Only rows with a positive rank score
	 * are removed.
	 */
	public void deleteLowRankMessages(SQLiteDatabase database) {
		//rank不要删除本地发布成功的
		database.execSQL("DELETE FROM _space_messages WHERE _message_type <> 4000 AND _message_rank_score is not null AND _message_rank_score > 0" );
	}

	public void deleteSpaceMessagesByType(String ownerId,String spaceType,String messageType,String publisherId,SQLiteDatabase database,boolean normalOnly) {
		// Nothing is deleted unless both spaceType and messageType are given, so these two filters
		// can never be skipped.
		if(!StringUtil.isEmpty(spaceType)&&!StringUtil.isEmpty(messageType)) {
			List<String> args = new ArrayList<String>();
			args.add(spaceType);
			// args already holds spaceType, so the IN placeholders are bound after it, followed by
			// ownerId and publisherId in the order their clauses are appended.
			String deleteSQL = "DELETE FROM _space_messages WHERE _space_type = ? AND  _message_type in (" + appendInArgs(messageType, args) + ")";
			if(!StringUtil.isEmpty(ownerId)){
				deleteSQL = deleteSQL + " AND _owner_id = ? ";
				args.add(ownerId);
			}
			if(!StringUtil.isEmpty(publisherId)){
				deleteSQL = deleteSQL + " AND _publisher_id = ? ";
				args.add(publisherId);
			}
			if (normalOnly) {
				// Status is compared as the text '0'.
				deleteSQL += " AND _status = '0' ";
			}
			AppLogger.warn("dana",deleteSQL);
			database.execSQL(deleteSQL, args.toArray(new String[] {}));
		}
	}

	/**
	 * Appends one "?" per comma-separated item of values and adds each trimmed item to args, in
	 * order. For "1, 2,3" it returns "?,?,?" and adds "1","2","3". A null values yields one "?"
	 * bound to an empty string. The placeholders must follow every earlier argument already in
	 * args.
	 */
	private static String appendInArgs(String values, List<String> args) {
		StringBuilder sb = new StringBuilder();
		String[] items = values == null ? new String[] { "" } : values.split(",");
		for (int i = 0; i < items.length; i++) {
			if (i > 0) sb.append(',');
			sb.append('?');
			args.add(items[i].trim());
		}
		return sb.toString();
	}
	// 获取评论数
	public int getCommentCount(String space_id, String owner_id) {
		int comment_count = -1;
		String sql = "SELECT _id,_comment_count FROM _space_messages WHERE _space_id=? AND _owner_id=?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { space_id, owner_id });
		if (cursor != null) {
			// Returns -1 when no row matches. A stored count that is not a number makes parseInt
			// throw NumberFormatException.
			if (cursor.moveToFirst()) comment_count = Integer.parseInt(cursor.getString(1));
			cursor.close();
		}
		return comment_count;
	}

	// 插入空间评论
	public void insertSpaceComment(String space_id,
                                   String text_message, String voice_url,
                                   String voice_duration, String music_count,
                                   String music_name, String music_size,
                                   String contact_count, String photo_count,
                                   String video_count, String thumb_url_1,
                                   String thumb_url_2, String file_count,
                                   Comment comment, String college,
                                   String college_faculty, String replied_user_id,
                                   String replied_user_name, String ownerId,
                                   SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("_space_comments (");
		sb.append("_comment_id,");
		sb.append("_space_id,");
		sb.append("_publisher_id,");
		sb.append("_pubilsher_name,");
		sb.append("_publisher_avatar,");
		sb.append("_create_time,");
		sb.append("_text_message,");
		sb.append("_voice_url,");
		sb.append("_voice_duration,");
		sb.append("_music_count,");
		sb.append("_music_name,");
		sb.append("_music_size,");
		sb.append("_contact_count,");
		sb.append("_photo_count,");
		sb.append("_video_count,");
		sb.append("_thumb_url_1,");
		sb.append("_thumb_url_2,");
		sb.append("_file_count,");
		sb.append(" _status,");
		sb.append(" _college,");
		sb.append(" _college_faculty,");
		sb.append(" _replied_user_id,");
		sb.append("_replied_user_name,");
		sb.append(" _owner_id,");
		sb.append(" _floor)");
		sb.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// The values are bound in the same order as the 25 columns listed above; adding a column
		// means changing the list, the placeholders and this array together. comment must be
		// non-null.
		database.execSQL(sb.toString(), new String[] { comment.getId(), space_id,
				comment.publisher, comment.name, comment.avatar, comment.time,
				text_message, voice_url, voice_duration, music_count,
				music_name, music_size, contact_count, photo_count, video_count,
				thumb_url_1, thumb_url_2, file_count, String.valueOf(comment.status), college ,college_faculty,
				replied_user_id,replied_user_name,ownerId,comment.floor });
	}

	// 更新评论
	public void updateSpaceComment(String owner_id, String space_id, Comment comment, String space_comment_id, SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		// The row is selected by space_comment_id, and _comment_id is then set to comment.getId(),
		// so this can also replace a row's comment id. owner_id and space_id are not used.
		contentValues.put("_comment_id", comment.getId());
		if (!StringUtil.isEmpty(comment.name)) contentValues.put("_pubilsher_name", comment.name);
		if (!StringUtil.isEmpty(comment.avatar)) contentValues.put("_publisher_avatar", comment.avatar);
		if (!StringUtil.isEmpty(comment.time)) contentValues.put("_create_time", comment.time);
		if (!StringUtil.isEmpty(comment.floor)) contentValues.put("_floor", comment.floor);
		contentValues.put("_status", Integer.valueOf(comment.status));
		String whereClause = "_comment_id=?";
		String[] whereArgs = new String[] { space_comment_id };
		database.update("_space_comments", contentValues, whereClause, whereArgs);
	}

	// 删除空间评论;

	public void deleteSpaceComment(String owner_id, String space_comment_id, SQLiteDatabase database) {
		String deleteSpaceCommentsSQL = "DELETE FROM _space_comments WHERE _comment_id=?";
		database.execSQL(deleteSpaceCommentsSQL, new String[] { space_comment_id });
	}

	public void deleteCommentsOfSpace(String space_id, SQLiteDatabase database) {
		String queryCommentsSQL = " SELECT _id,_comment_id" +
				" FROM _space_comments" +
				" WHERE _space_id= ? ";
		// The media contents of each comment are deleted first, because their rows are found
		// through the comment ids, which are gone once the comment rows are removed.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(queryCommentsSQL, new String[]{space_id});
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String comment_id = cursor.getString(cursor.getColumnIndex("_comment_id"));
				deleteMContents(comment_id, database);
				cursor.moveToNext();
			}
			cursor.close();
		}
		String deleteSpaceCommentsSQL = "DELETE FROM _space_comments WHERE _space_id=?";
		database.execSQL(deleteSpaceCommentsSQL, new String[] { space_id });
	}

	public boolean hasComment(String owner_id, String space_comment_id) {
		boolean flag = false;
		String querySpaceSQL = "SELECT _id FROM _space_comments WHERE 1=1";
		List<String> conditionValuesList = new ArrayList<String>();
		String[] conditionValues = null;
		// owner_id is matched against _space_id here. With both arguments empty the query has no
		// condition, so the result is true whenever any comment row exists.
		if(!StringUtil.isEmpty(owner_id)) {
			querySpaceSQL += " AND _space_id= ? ";
			conditionValuesList.add(owner_id);
		}
		if(!StringUtil.isEmpty(space_comment_id)) {
			querySpaceSQL += " AND _comment_id= ?";
			conditionValuesList.add(space_comment_id);
		}
		conditionValues = conditionValuesList.toArray(new String[] {});
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, conditionValues);
		if (cursor != null) {
			flag = cursor.moveToFirst();
			cursor.close();
		}
		return flag;
	}

	// 插入空间内容
	public void insertMContent(String parentId, MContent content,String fileType, String fileLocalUri, SQLiteDatabase database) {
		String parent_id = parentId;
		String item_id = content.getItem();
		String type = content.getType();
		String file_type=fileType;
		String file_local_uri = fileLocalUri;
		String contentMessage = content.getMessage();
		String objectData = content.getObject_data();
		// Contents of type 7 carry a SyncFile whose user id is stored as the owner
		boolean isFileContent = String.valueOf(7).equals(type);
		String extended = " ";
		String[] strArr = null;
		String ownerId=" ";
		if (isFileContent) {
			ownerId = ((SyncFile)content.getBase()).user_id;
			strArr = new String[]{parent_id, item_id, type, file_type,file_local_uri, contentMessage, objectData, extended,ownerId};
		} else {
			strArr = new String[]{parent_id, item_id, type, file_type, file_local_uri, contentMessage, objectData, extended,ownerId};
		}
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("_space_mcontents (");
		sb.append("_parent_id,");
		sb.append("_item_id,");
		sb.append("_type,");
		sb.append("_file_type,");
		sb.append("_file_local_uri,");
		sb.append(" _text_message,");
		sb.append("_object_json,");
		sb.append("_extend,");
		sb.append(" _owner_id");
		sb.append(") values (?,?,?,?,?,?,?,?,?)");
		database.execSQL(sb.toString(), strArr);
	}

	// 更新SpaceMessage表内容部分字段
	// 用于发布成功后更新item_id和content等局部字段
	private void replaceMContents(String spaceId, String objectId, List<MContent> contents,//objectId: spaceId or commentId
							   boolean isMessage, SQLiteDatabase database) {
		// Returns without doing anything when spaceId is empty; objectId is not checked here, but
		// deleteMContents skips an empty one.
		if (StringUtil.isEmpty(spaceId) || StringUtil.isEmpty(spaceId)) return;
		// The existing content rows under objectId are removed before the publish fields are
		// rebuilt from contents.
		deleteMContents(objectId, database);
		try {
			// A failure while building or writing the challenge fields is only logged, so the
			// file-row updates below still run.
			HashMap<String,String> challengeFields = buildPublishParams(spaceId, contents, String.valueOf(4000), null, null, database);
			updateChallengeFields(spaceId, challengeFields, database);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		String voiceUrl = null;
		for (MContent content : contents) {
			if (String.valueOf(7).equals(content.getType()) && content.getBase() != null) {
				SyncFile file = (SyncFile)content.getBase();
				String fileLocalPath = file.local_uri;
				//已经上传成功的
				database.execSQL("UPDATE _space_mcontents SET _item_id = ?, _object_json = ? WHERE _parent_id = ? AND _file_local_uri = ? AND (_item_id = ? OR _item_id is null)",new String[]{content.getItem(),content.getObject_data(),spaceId,fileLocalPath,""});
				// Only the first file of type 6 supplies the voice url; later ones are ignored.
				if (String.valueOf(6).equals(file.type)) {
					if (voiceUrl == null) voiceUrl = file.uri;
				}
			}
		}
		// 同步保存实体的文件上传状态（最多选一个）
		if (voiceUrl != null) {
			// isMessage decides whether objectId is matched as a space id in _space_messages or as
			// a comment id in _space_comments.
			if (isMessage) {
				database.execSQL("UPDATE _space_messages SET _voice_url = ? WHERE _space_id = ?",new String[]{voiceUrl,objectId});//objectId == spaceId
			} else {
				database.execSQL("UPDATE _space_comments SET _voice_url = ? WHERE _comment_id = ?",new String[]{voiceUrl,objectId});//objectId == commentId
			}
		}

	}

	private void updateChallengeFields(String spaceId,HashMap<String,String> params,SQLiteDatabase database){
		if(params!=null){
			String championId = params.get("_challenge_champion_id");
			// Nothing is written unless a champion id is present. Every other key is then written
			// as given, so a key missing from params sets its column to null; only _thumb_url_3 is
			// skipped when empty.
			if(StringUtil.isEmpty(championId)){
				return;
			}
			ContentValues values = new ContentValues();
			String thumb3 = params.get("_thumb_url_3");
			if(!TextUtils.isEmpty(thumb3)) {
				values.put("_thumb_url_3", thumb3);
			}
			values.put("_challenge_champion_id",championId);
			// The value for _thumb_url_2 is read from the key "name_thumb_2", not "_thumb_url_2".
			values.put("_thumb_url_2",params.get("name_thumb_2"));
			values.put("_thumb_2_height",params.get("_thumb_2_height"));
			values.put("_thumb_2_width",params.get("_thumb_2_width"));
			values.put("_challenge_photo_count",params.get("_challenge_photo_count"));
			values.put("_challenge_text",params.get("_challenge_text"));
			values.put("_challenge_music_name", params.get("_challenge_music_name"));
			values.put("_challenge_voice_url", params.get("_challenge_voice_url"));
			values.put("_challenge_extra_type", params.get("_challenge_extra_type"));
			database.update("_space_messages",values,"_space_id = ?",new String[] { spaceId });
		}
	}
	// 删除附件
	public void deleteMContents(String mObjectId, SQLiteDatabase database) {
		if (StringUtil.isEmpty(mObjectId)) {
			return;
		}
		// The delete runs only when hasContents reports rows for this parent.
		if (hasContents(mObjectId)) {
			String deleteMContentsSQL = "DELETE FROM _space_mcontents WHERE 1=1 AND _parent_id=?";
			database.execSQL(deleteMContentsSQL, new String[] { mObjectId });
		}
	}

	// Returns the space ids of the matching messages, or null when the query fails
	public List<String> getSpaceIds(String ownerId,String spaceType,String messageType,String publisherId,SQLiteDatabase database,boolean normalOnly) {
		List<String> spaceIds = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		args.add(spaceType);
		String querySpaceSQL = "SELECT * FROM _space_messages WHERE 1=1 AND _space_type=? AND _message_type in ("+appendInArgs(messageType, args)+")";
		if(!StringUtil.isEmpty(ownerId)){
			querySpaceSQL = querySpaceSQL + " AND _owner_id = ? ";
			args.add(ownerId);
		}
		if(!StringUtil.isEmpty(publisherId)){
			querySpaceSQL = querySpaceSQL + " AND _publisher_id = ? ";
			args.add(publisherId);
		}
		if (normalOnly) {
			querySpaceSQL += " AND _status = '0' ";
		}
		String space_id;
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, args.toArray(new String[] {}));
			if (cursor == null) return null;
			if (cursor.moveToFirst()) {
				do {
					space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
					spaceIds.add(space_id);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return spaceIds;
	}

	// 查询空间内容
	/**
	 * 获取所有附件 分类：1.全部附件；2.某一类型的附件；3.某一范围的附件
	 */

	public List<MContent> getMContents(String mObjectId, String type) {
		return getMContentsByType(mObjectId, type, 0);
	}

	public List<MContent> getMContentsByType(String mObjectId, String type, int privateType) {
		return getMContentsByRange(mObjectId, type, privateType, privateType);
	}

	public List<MContent> getMContentsByRange(String mObjectId, String type, int privateTypeFrom,int privateTypeTo) {
		return getMContentsByTypes(mObjectId, type, type, privateTypeFrom,privateTypeTo);
	}

	public List<MContent> getMContentsByTypes(String mObjectId, String type, String typeTo, int privateTypeFrom,int privateTypeTo) {
		List<MContent> contents = new ArrayList<MContent>();
		Cursor cursor = queryMContents(mObjectId, type,typeTo, privateTypeFrom,privateTypeTo);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contents.add(cursorToContent(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		
		return contents;
	}

	public Cursor queryMContents(String mObjectId, String type,String typeTo,int privateTypeFrom,int privateTypeTo) {
		Cursor cursor = null;
		if (StringUtil.isEmpty(mObjectId)) return null;
		// Both IN lists always get two bound values, so passing the same value twice turns the
		// test into plain equality.
		String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? and _type in(?,?) and _file_type in(?,?)";
		cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId,type,typeTo,String.valueOf(privateTypeFrom),String.valueOf(privateTypeTo)});
		return cursor;
	}

	/**
	 * Returns null when either id is empty, and an empty list when nothing matches.
	 */
	public List<MContent> getMContentsByOwner(String mObjectId, String ownerId, String type, int privateType) {
		List<MContent> contents = null;
		if (!StringUtil.isEmpty(mObjectId) && !StringUtil.isEmpty(ownerId)) {
			contents = new ArrayList<MContent>();
			String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? AND _owner_id=? and _type =? and _file_type =?";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId,ownerId,type,String.valueOf(privateType)});
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contents.add(cursorToContent(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return contents;
	}

	public List<MContent> getMediaMContents(String mObjectId) {
		List<MContent> contentList = null;
		if (StringUtil.isEmpty(mObjectId)) {
			AppLogger.warn("SpaceMessageProcessor", "Parameters empty.");
		} else {
			contentList = new ArrayList<MContent>();
			String querySpaceSQL = "SELECT * FROM _space_mcontents WHERE _parent_id=? AND ( _type = ? OR _type = ?)";
			// Both placeholders are bound to 7, so this returns only type 7 rows. An empty id logs
			// a warning and returns null rather than an empty list.
			Cursor cursor = DatabaseHelper.getInstance().rawQuery2(querySpaceSQL, new String[]{mObjectId, String.valueOf(7), String.valueOf(7)});
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contentList.add(cursorToContent(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return contentList;
	}

}
