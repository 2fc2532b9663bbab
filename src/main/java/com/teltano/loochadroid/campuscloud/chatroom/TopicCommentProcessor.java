/*
 * Stores and loads comments on topic messages in the _topic_comment table and fetches comment
 * pages from the server. Server results are queued through enqueueQuery, and saves pass through
 * mergeLocalFields, which keeps some stored local values before upserting. Removing a comment
 * overwrites its row with a placeholder through replaceWithDeleted. That method then calls
 * clearCommentCache, which rebuilds the newest comments through queryLatestComments and hands them
 * to the SpaceMessageBaseDao processor. Paging state for each message is kept in dataHelper under
 * topic_comments_ plus the message id, as an index and an all flag.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.UserDatabase;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.model.server.campus.TopicMessage;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.conversation.CommentProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Casts every Comment and ServerEntity it receives to TopicComment, so passing any other subclass
 * throws ClassCastException.
 */
public class TopicCommentProcessor extends CommentProcessor implements CommentDao {

	private static final String TAG6= TopicCommentProcessor.class.getSimpleName();
	@Override
	protected ContentValues toContentValues(Comment comment) {
		return this.toContentValues((TopicComment)comment);
	}
	
	@Override
	protected void removeComment(Comment e,SQLiteDatabase db)throws Exception{
		// Removing a comment does not delete its row; the row is replaced by the deleted
		// placeholder, which keeps the id and the parent message id.
		this.replaceWithDeleted((TopicComment)e, db);
	}
	
	@Override
	public void addComment(Comment comment, String msgId){
		TopicComment topicComment =(TopicComment) comment;
		// fillRefIds sets the reply chain first and then passes the comment on to the superclass
		// add.
		this.fillRefIds(topicComment, msgId);
	}
	@Override
	protected void saveEntity(ServerEntity e,SQLiteDatabase db)throws Exception{
		TopicComment comment = (TopicComment) e;
		// Full saves and replacements share this merge, so the locally kept flag and floor survive
		// a server refresh.
		this.mergeLocalFields(comment, db);
	}
	
	@Override
	protected void replaceComment(Comment comment,SQLiteDatabase db)throws Exception{
		mergeLocalFields((TopicComment) comment, db);
	}
	
	protected void insertEntity(ServerEntity entity,SQLiteDatabase db)throws Exception{
		// Inserting an entity writes only the deleted placeholder for its id, not the entity's own
		// fields.
		replaceWithDeleted((TopicComment)entity, db);
	}
	protected void mergeLocalFields(TopicComment comment,SQLiteDatabase db)throws Exception{
		String table = getTableName();
		String id = comment.getId();
		String selection = BaseColumns._ID + "=?";
		String[] selectionArgs = { id };
		Cursor c = null;
		try{
			// Reads the existing row first, so its local values can be copied onto the incoming
			// comment before the upsert overwrites them.
			c = db.query(table,null,selection, selectionArgs, null, null, null);
			if (c != null&& c.getCount()>0 && c.moveToFirst()) {
				int fIndex = c.getColumnIndex("_flag");
				int flag = c.getInt(fIndex);
				// A stored flag of 0 wins over the incoming one, and any other stored flag is
				// dropped. For example, stored 0 and incoming 1 saves 0, while stored 2 and
				// incoming 1 saves 1.
				if (flag == 0) {
					comment.flag = flag;
				}
				int floor = c.getInt(c.getColumnIndex("_floor"));
				// A positive stored floor replaces the incoming one, so stored 7 sets the floor to
				// "7". A stored 0 leaves the incoming floor unchanged.
				if (floor > 0)
					comment.floor = floor + "";
			}
			// The upsert runs whether or not a row was found, so a new id is inserted and an
			// existing one is updated with the merged values.
			DatabaseHelper2.upsert(db, table, toContentValues(comment));
		}finally{
			if (c != null) {
				c.close();
			}
		}

	}
	public void fillRefIds(TopicComment comment, String msgId) {
		// Only comments with status 0 that reply to another comment get a chain; all others go
		// straight to the superclass.
		if (comment.status == 0 && !TextUtils.isEmpty(comment.rep_comm_id)) {
			SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
			Cursor relatedComment = db.query(getTableName(), new String[] { "_id", "_ref_ids" }, BaseColumns._ID + " =? ", new String[] { comment.rep_comm_id }, null, null,null);
			if (relatedComment != null) {
				try {
					if (relatedComment.moveToFirst()) {
						int idx_refids = relatedComment.getColumnIndex("_ref_ids");
						String refers = relatedComment.getString(idx_refids);
						String replied = comment.rep_comm_id;
						// Appends the replied-to id to that comment's own chain, so stored "5,9"
						// with rep_comm_id "12" gives "5,9,12", and an empty chain gives "12". If
						// the replied-to comment is not stored, ref_ids stays as it was.
						comment.ref_ids = !TextUtils.isEmpty(refers) ? refers + "," + replied : replied;
					}
				} finally {
					if (relatedComment != null) {
						relatedComment.close();
					}
				}
			}
		}
		super.addComment(comment, msgId);
	}
	
	protected ContentValues toContentValues(TopicComment comment) {
		ContentValues out = new ContentValues();
		// Column mapping is delegated to TopicCommentCache, which fills the fresh ContentValues.
		return new TopicCommentCache().toContentValues(out, comment);
	}
	@Override
	public void deleteComment(final String commentId){
		// Calls likeMessage on the registered SpaceMessageBaseDao processor with the comment id,
		// then rebuilds the latest-comment list keyed by that same id.
		ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).likeMessage(commentId);
		refreshLatestComments(commentId);
	}
	public void clearCommentCache(String msgId){
		// Follows the same pattern as deleteComment but calls unlikeMessage; replaceWithDeleted
		// calls it with the parent message id.
		ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).unlikeMessage(msgId);
		refreshLatestComments(msgId);
    }
	public void refreshLatestComments(final String msgId){
		TopicCommentCache.CommentList comments = queryLatestComments(msgId, 3);
		// An empty result writes nothing, so the message keeps whatever comment list it had
		// before.
		if (comments.size() > 0) {
			ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).saveMessageWithState(msgId, comments);
		}
	}
	@Override
	public boolean hasData() {
		// Always returns true after telling observers of topicCommentUri to reload.
		BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.topicCommentUri, null);
		return true;
	}


	@Override
	protected String getTableName() {
		return "_topic_comment";
	}

	@Override
	protected Class<TopicComment> getElementClass() {
		return TopicComment.class;
	}
	@Override
	public Pair<SpaceRealtimeInfo,Boolean> fetchRealtimeInfo(String messageId, String afterStr) throws ResponseCodeException,ServerResponseException, ConnectException {
		String uid =LoochaSettings.getLoginUserId();
		HashMap<String,String> params = new HashMap<>();
		params.put("user_id",uid);
		params.put("message_id",messageId);
		String index = "0";
		String all =null;
		String timestampKey =  "topic_comments_"+messageId;
		// Any afterStr other than "0" continues from the stored paging state, while "0" starts
		// again from index 0.
		if (!"0".equals(afterStr)){
			index = null;
			Pair<String,String> afterPairs = dataHelper.parseKey(timestampKey);
			if (afterPairs !=null){
				index =afterPairs.first;
			}
			if (afterPairs != null){
				all = afterPairs.second;
			}
			AppLogger.debug(TAG6,new Object[]{"queryCommentsFromServer - index: ",index," all: ",all," timestampKey: ",timestampKey});
			// A missing all flag counts as "false", meaning more pages may exist.
			if (TextUtils.isEmpty(all)){
				all ="false";
			}
			// With no stored index there is nothing to page from, so no request is made and the
			// stored all flag is returned. For example, stored (null, "true") gives (null, true).
			if (TextUtils.isEmpty(index)){
				return new Pair(null,"true".equals(all));
			}else if ("true".equals(all)){//当条件为index有值,ALL为true的时候,直接返回，不从服务器上获取
				return new Pair(null,true);
			}
		}
		// Records the index about to be requested, with null as the second value, before the
		// request is sent.
		dataHelper.put(timestampKey,index,null);
		List<FormField> formFieldList = new ArrayList<FormField>();
		FormField formField = new StringFormField();
		formField.setName("index");
		formField.setBody(String.valueOf(index));
		formFieldList.add(formField);

		FormField limitFormField = new StringFormField();
		limitFormField.setName("limit");
		limitFormField.setBody(String.valueOf(smallPageSize));
		formFieldList.add(limitFormField);

		ServerResponseCampusSpace response = requestWithParams(params, CampusApiPaths.commentList, formFieldList, ServerResponseCampusSpace.class);
		if (response != null && response.campusNewComment !=null){
			CampusNewComment newComments = response.campusNewComment;
			TopicMessage message = new TopicMessage();
			message.setMessage(newComments.message_id);
			message.setRealtimeInfo(newComments.realtimeInfo);
			SpaceRealtimeInfo realtimeInfo = newComments.realtimeInfo;
			// The message part of the response is saved through the SpaceMessageBaseDao processor,
			// so its realtime info is stored alongside the comments.
			ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).add2(message);
			// Replaces the paging state with the server's after and before values for the next
			// call.
			dataHelper.put(timestampKey,newComments.getAfter(),newComments.getBefore());
			// Queued rows are limited to those whose _replied_msg_id matches this message.
			// Integer.valueOf throws NumberFormatException when afterStr is not a number.
			this.enqueueQuery(newComments,timestampKey,Integer.valueOf(afterStr),null,"_replied_msg_id="+DatabaseUtils.sqlEscapeString(messageId),CommentDao.class);
			all =newComments.getAll();
			// The second value is the server's all flag parsed as a boolean; when no comment page
			// comes back the result is (null, false).
			return new Pair<>(realtimeInfo, ValueParser.parseBoolean(all));
		}
		return new Pair<>(null, false);
	}

	@Override
	public int countComments(String messageId ,String index,String comment) throws ResponseCodeException,ServerResponseException, ConnectException {
		int commentSize = 0;
		String uid =LoochaSettings.getLoginUserId();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("user_id",uid);
		params.put("message_id", messageId);
		// The index argument is sent as comment_id, and the comment argument is sent as reply_id.
		params.put("comment_id", index);
		List<FormField> formFields = new ArrayList<FormField>();

		FormField limitFormField = new StringFormField();
		limitFormField.setName("limit");
		limitFormField.setBody(String.valueOf(smallPageSize));
		formFields.add(limitFormField);
		FormField replyFormField = new StringFormField();
		replyFormField.setName("reply_id");
		replyFormField.setBody(comment);
		formFields.add(replyFormField);
		ServerResponseCampusSpace responseCampusSpace = requestWithParams(params,CampusApiPaths.commentDetail,formFields,ServerResponseCampusSpace.class);
		if (responseCampusSpace!=null && responseCampusSpace.campusNewComment!=null){
			CampusNewComment campusNewComment  = responseCampusSpace.campusNewComment;
			// Queued with an empty paging key, mode 1 and no selection. The result is the size of
			// the returned list, or 0 when no comment page came back.
			enqueueQuery(campusNewComment,"",1,null,null,CommentDao.class);
			commentSize = campusNewComment.getList().size();
		}
		return commentSize;
	}
	@Override
	public Cursor queryComments(final TopicCommentCache comment,boolean isLatest){
        List<String> commentIds = new ArrayList<String>();
        if (comment.refIds !=null){
            for (String refId : comment.refIds) {
                // Each id is escaped as an SQL string literal, because the ids are joined straight
                // into the IN clause.
                commentIds.add(DatabaseUtils.sqlEscapeString(String.valueOf(refId)));
            }
        }
        if (isLatest){
        	// When isLatest is set, the comment itself is added, so the cursor holds its chain
        	// plus the comment.
        	commentIds.add(DatabaseUtils.sqlEscapeString(String.valueOf(comment.id)));
        }
        String ids = TextUtils.join(",", commentIds);
        String sql = "select * from " + getTableName()+" where "+BaseColumns._ID+" in ("+ids+") order by "+BaseColumns._ID+" ASC";
        return UserDatabase.getInstance().queryRaw(sql);
	}
	protected void replaceWithDeleted(TopicComment c,SQLiteDatabase db)throws Exception{
		ContentValues cv = new ContentValues();
		// The placeholder text comes from a string resource, and the media buffer and counts are
		// cleared.
		cv.put("_text_message", BaseApplication.getInstance().getString(R.string.this_comment_is_deleted));
		cv.put("_mcontents_buf", "");
		cv.put("_photo_count", 0);
		cv.put("_video_count", 0);
		cv.put("_music_count", 0);
		cv.put("_id", c.getId());
        cv.put("_replied_msg_id", c.relatedSpaceMessageId);
		// replace writes a whole new row for this id, so columns not set here take their defaults
		// instead of the old values.
		db.replace(getTableName(), null, cv);
		// Rebuilds the parent message's latest comments so the change shows there.
		clearCommentCache(c.relatedSpaceMessageId);
	}
	@Override
	public Set<String> fetchCommentIds(String messageId){
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

		// Only comments with _status 0 for the given message are returned, and the set drops
		// duplicate ids.
		Cursor cursor = db.query(getTableName(), new String[] { "_id" }, "_replied_msg_id =? AND _status =? ", new String[] { messageId ,String.valueOf(0)},null, null, null);
		Set<String> idList = new HashSet<String>();
		if(cursor != null) {
			try { 
				while (cursor.moveToNext()) {
					idList.add(cursor.getString(cursor.getColumnIndex("_id")));
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return idList;
	}
	public TopicCommentCache.CommentList queryLatestComments(final String messageId, final int size){
		
		// Only rows with status 0 and a non-empty publisher qualify, newest first. The SQL caps
		// the result at 3 rows and does not read size.
		String sql = "select * from " + getTableName() + " where _replied_msg_id = "+ DatabaseUtils.sqlEscapeString(messageId)+" AND _status = 0 AND "
				+ "_publisher_id<>'' AND _publisher_id IS NOT NULL" + " ORDER BY _create_time DESC LIMIT 3";
		Cursor cursor = UserDatabase.getInstance().queryRaw(sql);
		TopicCommentCache.CommentList result = new TopicCommentCache.CommentList();
		// An empty cursor yields an empty list, never null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					TopicCommentCache item = new TopicCommentCache();
					item.loadFromCursor(cursor);
					result.add(item);
				} while (cursor.moveToNext());
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}
	
}
