/*
 * Keeps topic messages in the _topic table and fetches them from the server in pages. Page
 * requests go through enqueueQuery or return cache beans, with paging state held in
 * SyncTimesManager or dataHelper under keys built from the type or message id. Row updates read
 * the stored row into a TopicMessageCache, change one part and write the row back by _id.
 * TopicCommentProcessor calls saveMessageWithState to store a message's latest comments, and
 * hasData notifies observers of topicUri after writes.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.cachebean.CacheSpaceRealtime;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.UserDatabase;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.campus.TopicMessage;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ContentValuesSaveTask;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.provider.processor.conversation.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Casts each SpaceMessageBase it maps to TopicMessage.
 */
public class TopicMessageProcessor extends SpaceMessageProcessor implements SpaceMessageBaseDao {



	@Override
	protected ContentValues toContentValues(SpaceMessageBase minfo) {
		return this.toContentValues((TopicMessage)minfo);
	}
	
	@Override
	public SpaceMessageBase fetchMessage(String messageId, String curtTime)
			throws ResponseCodeException, ServerResponseException, ConnectException {
		// Always asks the server, and the result is not stored here.
		return  fetchMessageFromServer(messageId,curtTime);
	}
	protected ContentValues toContentValues(TopicMessage minfo){
		ContentValues out = new ContentValues();
		return (new TopicMessageCache()).toContentValues(out, minfo);
	}
	@Override
	public int countByType(String start, int mId) throws ResponseCodeException, ServerResponseException,
			ConnectException {
		String uid =LoochaSettings.getLoginUserId();
		// Every request in this method sends message_type 15 and version 2.
		String messageType = String.valueOf(15);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id",uid);
		params.put("message_type",messageType);
		// Paging state for each type is stored under topic_query_ plus mId.
		String tag = "topic_query_" + mId;
		Pair<String,String> happening =  SyncTimesManager.getInstance().parseKey(tag);
		String after = null;
		String before = null;
		// A start of "0" asks for the newest page with after=0, and any other start continues from
		// the stored before value.
		if ("0".equals(start)) {
			after = "0";
		} else {
			if (happening != null) {
				before=happening.second;
			}
			// With no stored before value, or a before of "0", there is no older page, so 0 is
			// returned without a request.
			if (TextUtils.isEmpty(before)||"0".equals(before)){
				return 0;
			}
		}
		List<FormField>formFieldList = new ArrayList<FormField>();
		FormField typeFormField = new StringFormField();
		typeFormField.setName("type");
		typeFormField.setBody(String.valueOf(mId));
		formFieldList.add(typeFormField);
		// Exactly one of after and before is sent, since each branch above sets only one of them.
		if (!TextUtils.isEmpty(after)){
			FormField formField = new StringFormField();
			formField.setName("after");
			formField.setBody(after);
			formFieldList.add(formField);
		}
		if (!TextUtils.isEmpty(before)){
			FormField formField = new StringFormField();
			formField.setName("before");
			formField.setBody(before);
			formFieldList.add(formField);
		}
		FormField limitFormField = new StringFormField();
		limitFormField.setName("limit");
		limitFormField.setBody(String.valueOf(smallPageSize));
		formFieldList.add(limitFormField);

		FormField versionFormField = new StringFormField();
		versionFormField.setName("version");
		versionFormField.setBody(String.valueOf(2));
		formFieldList.add(versionFormField);

		List<TopicMessage> messages = null;
		ServerResponseCampusSpace spaceResponse = requestWithParams(params, ApiEndpoint.CampusMyspaceTypeHomeQuery, formFieldList, ServerResponseCampusSpace.class);
		if (spaceResponse != null && spaceResponse.homePage != null && spaceResponse.homePage.getList() != null) {
			for (TopicMessage message : spaceResponse.homePage.getList()) {
				// Every returned message is given the requested type before it is queued, so the
				// saved rows carry mId.
				message.setType(mId);
			}
			// Integer.valueOf throws NumberFormatException if start is not a number.
			this.enqueueQuery(spaceResponse.homePage, tag, Integer.valueOf(start), SyncTimesManager.getInstance(), "1=1", SpaceMessageBaseDao.class);
			messages = spaceResponse.homePage.getList();
			// Returns the page size, or 0 when the response or its list is missing.
			return messages.size();
		}
		return 0;
	}
	@Override
	public List fetchMessageList(String messageId,
			List tags, String start, int mId)
			throws ResponseCodeException, ServerResponseException,
			ConnectException {
		List<TopicMessageCache> cacheList =null;
		// Plain and tagged requests on the same message keep separate paging state.
		String tag = "topic_relative_" + messageId;
		if (tags != null)
			tag = tag + "_tags";
		String index;
		if ("0".equals(start)) {
			index = "0";
		}else{
			 index = null;
			 Pair<String,String> pair = dataHelper.parseKey(tag);
			if (pair != null) {
				index = pair.first;
			}
			String returnAll = null;
			if (pair != null) {
				returnAll = pair.second;
			}
			// Here a missing all flag counts as "true", so with no stored state no further page is
			// fetched.
			if (TextUtils.isEmpty(returnAll)) {
				returnAll = "true";
			}
			// Returns null, not an empty list, when paging has finished or no index is stored.
			if (TextUtils.isEmpty(index) || "true".equals(returnAll)){
				return cacheList;
			}
		}
		// Integer.parseInt throws NumberFormatException if the stored index is not a number.
		ServerResponseCampusSpace spaceResponse = (ServerResponseCampusSpace) requestMessagePage(messageId, Integer.parseInt(index), mId, tags, ServerResponseCampusSpace.class);
		cacheList = new ArrayList<TopicMessageCache>();
		if (spaceResponse != null && spaceResponse.myspace != null) {
			for (TopicMessage message : spaceResponse.myspace.getList()) {
				TopicMessageCache cache = new TopicMessageCache();
				// Messages are converted to cache beans and returned without being written to the
				// database.
				cache.loadFrom(message);
				cacheList.add(cache);
			}
			dataHelper.put(tag, spaceResponse.myspace.getIndex(), spaceResponse.myspace.getAll());
		} else {
			// A missing response stores nulls, so the next paging call returns null without a
			// request.
			dataHelper.put(tag, null, null);
		}
		return cacheList;
	}
	@Override
	public boolean hasData() {
		BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.topicUri, null);
		return true;
	}
	@Override
	protected String getTableName() {
		return "_topic";
	}
	@Override
	protected Class<TopicMessage> getElementClass() {
		return TopicMessage.class;
	}

	public TopicMessage fetchMessageFromServer(String messageId,String action) throws ResponseCodeException, ServerResponseException, ConnectException{
		ServerResponseCampusSpace spaceResponse = (ServerResponseCampusSpace) this.requestMessage(messageId, action, ServerResponseCampusSpace.class);
		// Returns null when the response or its message is missing.
		if (spaceResponse != null && spaceResponse.spacemessage != null) {
			return spaceResponse.spacemessage;
		}
		return null;
	}
	@Override
	public int countReplies(String msgId) throws ResponseCodeException, ServerResponseException, ConnectException  {
		int count = super.countReplies(msgId);
		// A zero count writes nothing. A positive count marks the row commended and stores the
		// count, both as strings, on the database thread.
		if(count > 0){
			ContentValues cv = new ContentValues();
			cv.put("_commended", String.valueOf(true));
			cv.put("_commendation_count", String.valueOf(count));
			this.runOnDbThread(new ContentValuesSaveTask(cv, BaseColumns._ID + " =? ", new String[]{msgId}, (Class<ProcessorMarker>) (Class) SpaceMessageBaseDao.class, 1));
		}
		return count;
	}
	@Override
	public long saveMessageWithState(final String messageId, final TopicCommentCache.CommentList comments) {
		// If no row with this id exists, the method returns messageId parsed as a long instead of
		// an update count.
		long rows = ValueParser.parseLong(messageId);
		String sql = "select * from " + getTableName() + " where "+BaseColumns._ID+" = "+DatabaseUtils.sqlEscapeString(messageId);
		DatabaseHelper2 db = UserDatabase.getInstance();
		Cursor cursor = db.queryRaw(sql);
		if(cursor != null) {
			if(cursor.moveToFirst()){
				TopicMessageCache cache = new TopicMessageCache();
				cache.loadFromCursor(cursor);
				// Only the comment list changes; the rest of the row is written back from the
				// values just read.
				cache.setComments(comments);
				ContentValues cv = cache.toContentValues(null, null);
				rows = db.getWritableDatabase().update(getTableName(), cv, BaseColumns._ID + "=?", new String[]{messageId});
			}
		}
		if(cursor != null)
			cursor.close();
		return rows;
    }
	@Override
	public long saveMessage(final String messageId) throws Exception{
		long rows = ValueParser.parseLong(messageId);
		String sql = "select * from " + getTableName() + " where "+BaseColumns._ID+" = "+DatabaseUtils.sqlEscapeString(messageId);
		DatabaseHelper2 db = UserDatabase.getInstance();
		Cursor cursor = db.queryRaw(sql);
		if(cursor != null) {
			if(cursor.moveToFirst()){
				TopicMessageCache cache = new TopicMessageCache();
				cache.loadFromCursor(cursor);
				CacheSpaceRealtime realtime = cache.getRealtimeInfo();
				if (realtime != null) {
					// Adds one to the share count. A row without realtime info is still written
					// back, unchanged.
					realtime.setShareCount(realtime.getShareCount() + 1);
				}
				ContentValues cv = cache.toContentValues(null, null);
				rows = db.getWritableDatabase().update(getTableName(), cv, BaseColumns._ID+"=?", new String[]{messageId});
				// Observers are notified only when a row was found and updated.
				hasData();
			}
		}
		if(cursor != null)
			cursor.close();
		return rows;
    }
	@Override
	public int countMessages(final String start) throws ResponseCodeException, ServerResponseException, ConnectException {
		String uid =LoochaSettings.getLoginUserId();
		String messageType = String.valueOf(15);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id",uid);
		params.put("message_type",messageType);
		// One fixed key holds the paging state for this list.
		String tag = "topic_query_by_comment";
		Pair<String,String> happening = SyncTimesManager.getInstance().parseKey(tag);
		String index = null;
		// A start of "0" requests index 0; otherwise the stored index is sent, which is null when
		// no state is stored.
		if ("0".equals(start)) {
			index = "0";
		} else {
			if (happening != null) {
				index=happening.first;
			}
		}
		List<FormField>formFieldList = new ArrayList<FormField>();
		FormField indexFormField = new StringFormField();
		indexFormField.setName("index");
		indexFormField.setBody(index);
		formFieldList.add(indexFormField);
		FormField limitFormField = new StringFormField();
		limitFormField.setName("limit");
		limitFormField.setBody(String.valueOf(smallPageSize));
		formFieldList.add(limitFormField);

		FormField versionFormField = new StringFormField();
		versionFormField.setName("version");
		versionFormField.setBody(2 + "");
		formFieldList.add(versionFormField);

		List<TopicMessage> messages = null;

		ServerResponseCampusSpace spaceResponse  = requestWithParams(params, ApiEndpoint.CampusMyspaceMessageCommentQuery, formFieldList, ServerResponseCampusSpace.class);
		if (spaceResponse != null && spaceResponse.homePage != null && spaceResponse.homePage.getList() != null) {
			enqueueQuery(spaceResponse.homePage, tag, Integer.valueOf(start), SyncTimesManager.getInstance(), "1=1", SpaceMessageBaseDao.class);
			messages = spaceResponse.homePage.getList();
			// Returns the page size, or 0 when no list came back.
			return messages.size();
		}
		return 0;
	}


	@Override
	public void deleteMessage(final String messageId){
		// Increments the message's click counter in the background.
		TaskExecutor.DatabaseTask task = new TaskExecutor.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
				// The id is bound as a parameter, and an id that matches no row changes nothing.
				db.execSQL("UPDATE "+getTableName()+" SET _clickcount = _clickcount + 1 WHERE _id =?", new String[]{messageId});
				// Notifies topicUri observers from inside the background task, after the update
				// has run.
				hasData();
				return false;
			}
		};
		task.setPriority(-2);
		DatabaseHelper2.runInBackground(task);
	}
}
