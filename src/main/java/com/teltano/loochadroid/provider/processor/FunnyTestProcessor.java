/*
 * Syncs funny-test messages from the server into the local _funny_test table and serves cursors
 * over it. fetchFunnyTests requests one page and hands the messages to SpaceMessagesSyncTask on
 * the database executor. That task clears or extends the table, upserts each message through
 * saveMessage, prunes test records, stores the paging pointers and notifies observers.
 * submitAnswer posts an answer, then queues a save of the returned message and a share-flag
 * update. The static instance and appContext are shared with the nested tasks, and notifyChanged
 * reaches the content resolver only after fetchFunnyTests has set appContext.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunnyTestProcessor extends BaseEntityProcessor {
	private static FunnyTestProcessor instance;
	/**
	 * Set only by fetchFunnyTests; while it is null, notifyChanged sends nothing.
	 */
	private static Context appContext;

	@Override
	protected Class<SpaceMessage> getElementClass() {
		return null;
	}


	@Override
	public void saveEntity(ServerEntity object, SQLiteDatabase database) throws Exception {
		saveMessage((SpaceMessage)object, database);
	}

	/**
	 * notifyChanged fires the change notifications as a side effect and always returns false, so
	 * this never reports an entity as skipped.
	 */
	@Override
	public boolean shouldSkip(ServerEntity object) throws Exception {
		return notifyChanged((SpaceMessage)object);
	}

	@Override
	public void updateEntity(ServerEntity object, SQLiteDatabase database) throws Exception {
		updateRealtimeInfo((SpaceMessage)object, database);
	}

	@Override
	public void deleteEntity(ServerEntity object, SQLiteDatabase database) throws Exception {
		deleteMessage((SpaceMessage)object, database);
	}

	/**
	 * Lazily creates the shared instance; the nested tasks reach the same object through
	 * getInstance().
	 */
	public static FunnyTestProcessor getInstance(){
		if(instance==null){
			instance = new FunnyTestProcessor();
		}
		return instance;
	}

	/**
	 * Returns the number of messages in the fetched page, 0 when nothing came back or no older
	 * page exists, and -1 on ConnectException. A fullRefresh of "0" asks for the newest page with
	 * no pointer; any other value pages backwards from the stored before pointer.
	 */
	public int fetchFunnyTests(Context context, String fullRefresh, String excellence, String limit) {
		int result = 0;
		appContext = context;
		HashMap<String, String> params = new HashMap<String ,String>();
		String userID = LoochaSettings.getLoginUserId();
		params.put("user_id", userID);
		String direction = "0";
		String pointer = null;
		if ("0".equals(fullRefresh)) {
			direction = "1";
		} else {
			// The before pointer is written by SpacesMessagesSyncTask under the same
			// "campus_funny_test" key.
			pointer = SyncTimesManager.getInstance().getBefore("campus_funny_test");
			if(StringUtils.isBlank(pointer)){
				return result;
			}
			// The sync task stores "0" once the server reports everything loaded, so there is no
			// older page left to ask for.
			if("0".equals(pointer)){
				return result;
			}
		}
		// -1 requests the maximum page size
		int limitValue = 24;
		if(!StringUtils.isBlank(limit)) {
			// This call is outside the try, so a non-numeric limit throws NumberFormatException to
			// the caller. For example, limit null gives 24, "10" gives 10 and "-1" gives 200.
			limitValue = Integer.valueOf(limit);
			if(limitValue == -1) {
				limitValue = 200;
			}
		}
		try {
			ServerResponseSpace serverResponseSpace = queryPage(params, ApiEndpoint.TestTestsQuery, direction,
					pointer, limitValue, ServerResponseSpace.class);
			if (null != serverResponseSpace && null != serverResponseSpace.myspace) {
				Myspace myspace = serverResponseSpace.myspace;
				if (null != myspace.messages) {
					int size = myspace.messages.size();
					if(size > 0) {
						// The rows are written later on the executor, so result reports the page
						// size before the table changes. Any fullRefresh other than "0" makes the
						// task incremental.
						DatabaseHelper.getInstance().runAsync(new SpaceMessagesSyncTask(myspace, "campus_funny_test",
								excellence, !"0".equals(fullRefresh)));
					}
					result = size;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Other exceptions leave result at 0, which matches an empty page.
			if (e instanceof ConnectException) {
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Sends user_id and test_id as parameters and the answer identifier as a form field. Returns
	 * the server's message, or null when the response or its spacemessage is missing or the
	 * request throws.
	 */
	public SpaceMessage submitAnswer(String test_id, String identifier) {
		SpaceMessage spacemessage = null;
		HashMap<String, String> params = new HashMap<String ,String>();
		String userID = LoochaSettings.getLoginUserId();
		params.put("user_id", userID);
		params.put("test_id", test_id);
		List<FormField> formFields = new ArrayList<FormField>();
		FormField formField = new StringFormField();
		formField.setName("answer");
		formField.setBody(identifier);
		formFields.add(formField);
		try {
			ServerResponseSpace serverResponseSpace = requestWithParams(params, ApiEndpoint.TestConclusionQuery,
					formFields, ServerResponseSpace.class);
			if (null != serverResponseSpace) {
				spacemessage = serverResponseSpace.spacemessage;
				if (null != spacemessage) {
					// Both writes run on the database executor, so the local row may not be
					// updated yet when this method returns.
					DatabaseHelper.getInstance().runAsync(new SpaceMessageProcessor3.SaveMessageTask(spacemessage, true));
					DatabaseHelper.getInstance().runAsync(new MarkSharedTask(test_id));
					UserCredit userCredit = spacemessage.getUserCredit();
					if (userCredit != null) {
						// The total credit and the current credit are dispatched separately, and
						// only when each value is not blank.
						if(!StringUtils.isBlank(userCredit.all_credit)) {
							AppUtil.dispatchEvent(1, userCredit.all_credit);
						}
						if(!StringUtils.isBlank(userCredit.now_credit)) {
							AppConfig.dispatchEvent(userCredit.now_credit, userCredit.commos);
						}
					}
					return spacemessage;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one placeholder per id and removes every _funny_test_record row whose test id is not
	 * in the list. For example, three ids give "?,?,?". A null or empty list deletes nothing.
	 */
	public void deleteStaleTests(List<String> ids, SQLiteDatabase db) throws Exception {
		StringBuilder buf = new StringBuilder();
		if(ids != null && !ids.isEmpty()) {
			for(int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				if(i == 0) {
					buf.append("?");
				} else {
					buf.append(",").append("?");
				}
			}
			String tIds = buf.toString();
			db.execSQL("DELETE FROM _funny_test_record WHERE _test_id not in(" + tIds + ")", ids.toArray(new String[ids.size()]));
		}
	}
	
	/**
	 * Upserts a message by its id: a new id is inserted, and a known id only gets its realtime
	 * counts refreshed.
	 */
	public void saveMessage(SpaceMessage msg, SQLiteDatabase database) throws Exception {
		if (!isMessageStored(msg)) {
			insertMessage(msg, database);
		} else {
			updateRealtimeInfo(msg, database);
		}
	}
	
	/**
	 * A blank testId leaves the table untouched.
	 */
	public void markShared(String testId, SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		if(!StringUtils.isBlank(testId)) {
			values.put("_share_flag", "true");
			database.update("_funny_test", values, "_test_id=?",
					new String[]{testId});
		}
	}

	/**
	 * Matches rows on _message_id using msg.getMessage(). When there is no realtime info, nothing
	 * is written.
	 */
	public void updateRealtimeInfo(SpaceMessage msg, SQLiteDatabase database) throws Exception {
		ContentValues values = new ContentValues();
		if (msg.getRealtimeInfo() != null) {
			values.put("_test_comment_count", msg.getRealtimeInfo().getComment_count());
			values.put("_test_count", msg.getRealtimeInfo().getCommendation_count());
			values.put("_share_flag", msg.getRealtimeInfo().getShare_flag());
			database.update("_funny_test", values, "_message_id=?", new String[] { msg.getMessage() });
		}
	}

	public void insertMessage(SpaceMessage msg, SQLiteDatabase database) throws Exception {
		// Every inserted row gets message type 3001. The query methods below filter on
		// _message_type.
		String testMessageType = String.valueOf(3001);
		String testId = null;
		String testTitle = null;
		String testLogo = null;
		String testCover = null;
		String testUrl = null;
		String testCommentCount = null;
		String testCount = null;
		String testShortUrl = null;
		// Stays "false" when the message carries no realtime info.
		String shareFlag = "false";

		// Only the first content item is read; its item supplies the test id and its base supplies
		// the display fields.
		if (null != msg.getContent() && !msg.getContent().content.isEmpty()) {
			TestContent test = (TestContent) msg.getContent().content.get(0).getBase();
			testId = msg.getContent().content.get(0).getItem();
			if (null != test) {
				testTitle = test.title;
				testLogo = test.logo;
				testCover = test.cover;
				testUrl = test.url;
				testShortUrl = test.short_url;
			}
		}

		if (msg.getRealtimeInfo() != null) {
			testCommentCount = msg.getRealtimeInfo().getComment_count();
			testCount = msg.getRealtimeInfo().getCommendation_count();
			shareFlag = msg.getRealtimeInfo().getShare_flag();
		}

		// The order must match the column list in the INSERT below, one value per placeholder.
		String[] selectionArgs = new String[] { msg.getId(), testId, testTitle, testLogo, testCover,
				testUrl, testCommentCount, testCount, testMessageType, msg.getOwner(), testShortUrl, shareFlag };

		database.execSQL("INSERT INTO _funny_test (_message_id, _test_id, _test_title, _test_logo, _test_cover, _test_url, _test_comment_count, _test_count, _message_type, _publisher_id, _short_url,_share_flag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				selectionArgs);
	}

	public void deleteMessage(SpaceMessage message, SQLiteDatabase database) throws Exception {
		String selectionMessage = "DELETE FROM _funny_test WHERE _message_id = ?";
		database.execSQL(selectionMessage, new String[] { message.getMessage() });
	}

	public void deleteAll(SQLiteDatabase database) throws Exception {
		String selectionMessage = "DELETE FROM _funny_test";
		database.execSQL(selectionMessage);
	}

	/**
	 * Looks up by msg.getId() through DatabaseHelper's own query rather than the database passed
	 * to saveMessage.
	 */
	public boolean isMessageStored(SpaceMessage message) throws Exception {
		boolean isExit = false;
		String selection = "SELECT _id FROM _funny_test WHERE _message_id = ?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(selection, new String[] { String.valueOf(message.getId()) });
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				isExit = true;
			}
			cursor.close();
		}
		return isExit;
	}

	/**
	 * The argument is not read. Both test list URIs are notified so any cursor over either one
	 * reloads.
	 */
	public boolean notifyChanged(SpaceMessage spaceMessage) throws Exception {
	 if (appContext != null) {
		 appContext.getContentResolver().notifyChange(CampusUris.TEST_QUERY, null);
		 appContext.getContentResolver().notifyChange(CampusUris.TEST_RECOMMEND_QUERY, null);
	   }
	return false;
	 }

	/**
	 * The newest rows come first because the highest _message_id sorts first.
	 */
	public Cursor queryByType(Context context, String testType) {
		String selection = "SELECT * FROM _funny_test WHERE 1=1 AND _message_type= ?"
				+ " ORDER BY _message_id DESC ";
		return DatabaseHelper.getInstance().rawQuery2(selection, new String[] { testType });
	}

	/**
	 * A limit of "-1" returns every matching row, and a non-numeric limit throws
	 * NumberFormatException. Rows with equal record times fall back to the newest message first.
	 */
	public Cursor queryByTypeOrdered(Context context, String testType, String limit) {
		int limitValue = Integer.valueOf(limit);
		// tests without a record come first, then the least recently taken ones
		String selection = "SELECT f.* FROM _funny_test f left join _funny_test_record r on f._test_id = r._test_id"
				+ " WHERE _message_type= ? ORDER BY r._time ASC, f._message_id DESC ";
		if(limitValue != -1) {
			selection += " LIMIT " + limitValue;
		}
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(selection, new String[] { testType });
		return cursor;
	}

	/**
	 * When filter is not blank, the row with that message id is excluded. RANDOM() reshuffles the
	 * order on each query.
	 */
	public Cursor queryRandom(Context context, String testType, String limit, String filter) {
		int limitValue = Integer.valueOf(limit);
		String selection = "SELECT * FROM _funny_test WHERE 1=1 AND _message_type= ?";
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(testType);
		if(!StringUtils.isBlank(filter)) {
			selection += " AND _message_id <> ?";
			selectionArgs.add(filter);
		}
		selection += " ORDER BY RANDOM() ";
		if(limitValue != -1) {
			selection += " LIMIT " + limitValue;
		}
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(selection,
				selectionArgs.toArray(new String[selectionArgs.size()]));
		return cursor;
	}

	/**
	 * Writes one fetched page on the database executor and updates the paging pointers under
	 * syncKey.
	 */
	private static class SpaceMessagesSyncTask extends TaskExecutor.DatabaseTask {

		private Myspace myspace;
		private String syncKey;
		private String sourceTag;
		/**
		 * False for a full refresh, which replaces the whole table; true when appending an older
		 * page.
		 */
		private boolean incremental = false;

		public SpaceMessagesSyncTask(Myspace myspace, String syncKey, String sourceTag, boolean incremental) {
			this.myspace = myspace;
			this.syncKey = syncKey;
			this.sourceTag = sourceTag;
			this.incremental = incremental;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if(myspace.messages != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				// On an incremental page where the server reports all messages loaded, the before
				// pointer becomes "0". That value makes the next fetchFunnyTests return 0 without
				// a request.
				if(!incremental) {
					getInstance().deleteAll(db);
				} else if(String.valueOf(true).equals(myspace.getAll())) {
					myspace.setBefore("0");
				}
				List<String> testIds = new ArrayList<String>();
				// Test ids are collected for every message, but only the full-refresh branch below
				// uses them.
				for(SpaceMessage message : myspace.messages) {
					if(message.getContent() != null && !message.getContent().content.isEmpty()) {
						String testId = message.getContent().content.get(0).getItem();

						if(!StringUtils.isBlank(testId)) {
							testIds.add(testId);
						}
					}

					getInstance().saveMessage(message, db);
				}
				// After a full refresh, play records survive only for tests present in this page.
				if(!incremental) {
					getInstance().deleteStaleTests(testIds, db);
				}
				if(!StringUtils.isBlank(myspace.getAfter())) {
					SyncTimesManager.getInstance().saveSyncAfter(db, syncKey, myspace.getAfter());
				}
				if(!StringUtils.isBlank(myspace.getBefore())) {
					SyncTimesManager.getInstance().saveSyncBefore(db, syncKey, myspace.getBefore());
				}
				// Sent after all writes so observers re-query a complete table.
				getInstance().notifyChanged(null);
			}
			return false;
		}
	}

	/**
	 * Sets the share flag for one test and then notifies observers, even when the update throws.
	 */
	private static class MarkSharedTask extends TaskExecutor.DatabaseTask {

		private String testId;

		public MarkSharedTask(String testId) {
			this.testId = testId;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (!StringUtils.isBlank(testId)) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				try {
					getInstance().markShared(testId, db);
				} catch (Exception e) {
					e.printStackTrace();
				}

				getInstance().notifyChanged(null);
			}
			return false;
		}
	}

	/**
	 * Saves only the messages whose space type is "7" and ignores the rest. It does not send a
	 * change notification.
	 */
	public static class SpaceMessageListSaveTask extends TaskExecutor.DatabaseTask {
		private List<SpaceMessage> messages;

		public SpaceMessageListSaveTask(List<SpaceMessage> list) {
			messages = list;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if(messages != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				for(SpaceMessage msg : messages) {
					if(String.valueOf(7).equals(msg.getSpace_type())) {
						FunnyTestProcessor.getInstance().saveMessage(msg, db);
					}
				}
			}
			return false;
		}

	}
}
