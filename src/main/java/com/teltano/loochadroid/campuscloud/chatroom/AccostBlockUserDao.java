/*
 * Keeps a local table of the users the logged-in user has blocked, filled both by a paged
 * background sync and by direct block or unblock calls that go to the server first. The nested
 * loader asks this DAO for pages, storage and change notification, finding it through
 * ProcessorRegistry under the SyncEntityProcessor key. onRefresh lazily builds one loader and
 * submits it to LoochaExecutor. clear2 drops that loader so the next refresh builds a fresh one.
 * The rows hold only the other user's id and an update time, and observers of accostBlockUserUri
 * are told after changes.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.AccostBlockUser;
import com.teltano.loochadroid.model.server.campus.AccostBlockUsers;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.RoundRobinLoader;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccostBlockUserDao extends EntityProcessor2<AccostBlockUser> implements SyncEntityProcessor<AccostBlockUser> {

	/**
	 * Delegates fetching, storage and notification to the registered DAO; the registry lookup must
	 * resolve to an AccostBlockUserDao, since each result is cast to it.
	 */
	private static class AccostBlockUserSync extends RoundRobinLoader {
		@Override
		public QueryCollection queryFromCloud(String after, String before, int size) throws Exception {
			return requestPage(after, before, size);
		}

		@Override
		public String getCacheKey() {
			// The login user id is part of the key, so each account keeps separate paging state,
			// for example user "42" gives "_accostblockuser_42".
			return "_accostblockuser_" + LoochaSettings.getLoginUserId();
		}

		/**
		 * Only after and size reach the request; before is accepted but not passed on to
		 * fetchBlockUsers.
		 */
		public AccostBlockUsers requestPage(String after, String before, int size) throws Exception {
			AccostBlockUserDao accostBlockUserDao = (AccostBlockUserDao) ProcessorRegistry.getProcessor(SyncEntityProcessor.class);
			return accostBlockUserDao.fetchBlockUsers(after, size);
		}

		@Override
		public void writeToDatabase(SQLiteDatabase db, List list) throws Exception {
			((AccostBlockUserDao) ProcessorRegistry.getProcessor(SyncEntityProcessor.class)).saveList(list, db);
		}

		@Override
		public void notifyChanged() throws Exception {
			((AccostBlockUserDao) ProcessorRegistry.getProcessor(SyncEntityProcessor.class)).hasData();
		}

		@Override
		public void run() {
			super.run();
		}

		@Override
		public boolean isRunnable() {
			return true;
		}

	}

	/**
	 * Shared by onRefresh and clear2, which are both synchronized on this DAO instance.
	 */
	private AccostBlockUserSync syncTask;

	@Override
	protected void saveEntity(AccostBlockUser entity, SQLiteDatabase db) throws Exception {
		DatabaseHelper2.upsert(db, getTableName(), toContentValues(entity));
	}

	private ContentValues toContentValues(AccostBlockUser entity) {
		ContentValues contentValues = new ContentValues();
		// The other user's id is the row key, which is what hasEntity and deleteById match
		// against.
		contentValues.put("_id", entity.other_user_id);
		contentValues.put("_update_time", entity.update_time);
		return contentValues;
	}

	@Override
	public boolean hasData() {
		// Always returns true whatever the table holds; the call exists to wake observers of the
		// block list.
		BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.accostBlockUserUri, null);
		return true;
	}

	@Override
	protected String getTableName() {
		return "_accost_block_user";
	}

	@Override
	protected synchronized void onRefresh() {
		// One loader instance is reused across refreshes until clear2 resets it.
		if (syncTask == null) {
			syncTask = new AccostBlockUserSync();
		}
		LoochaExecutor.getInstance().execute(syncTask);
	}

	@Override
	public synchronized void clear2() {
		// Only drops the reference; a loader already handed to the executor keeps running.
		syncTask = null;
	}

	@Override
	public boolean hasEntity(String entityId) {
		boolean result = false;
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		Cursor c = db.query(getTableName(), null, "_id=?", new String[] { entityId }, null, null, null);
		try {
			if (c != null) {
				// A matching _id row means the user is blocked; a null cursor leaves the result
				// false.
				result = c.getCount() > 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Sends user_id and message_type in the key map and after and limit as form fields, then
	 * unwraps the block list; a null response gives null.
	 */
	private AccostBlockUsers fetchBlockUsers(String after, int size) throws ConnectException, ResponseCodeException, ServerResponseException {

		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("user_id", LoochaSettings.getLoginUserId());
		kvs.put("message_type", String.valueOf(2));
		List<FormField> attachments = new ArrayList<FormField>();
		FormField formField = new StringFormField();
		formField.setName("after");
		formField.setBody(after);
		attachments.add(formField);
		formField = new StringFormField();
		formField.setName("limit");
		formField.setBody(String.valueOf(size));
		attachments.add(formField);
		CampusServerResponse result = requestWithParams(kvs, CampusApiPaths.accostBlockList, attachments, CampusServerResponse.class);
		AccostBlockUsers list = result != null ? result.accostBlockUsers : null;
		return list;
	}

	@Override
	public void saveRecord(String spaceId, String type, int disabled) throws ServerResponseException, ResponseCodeException, ConnectException {
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("user_id", LoochaSettings.getLoginUserId());
		kvs.put("message_type", type);
		kvs.put("other_user_id", spaceId);
		List<FormField> attachments = new ArrayList<FormField>();
		FormField formField = new StringFormField();
		formField.setName("disabled");
		formField.setBody(String.valueOf(disabled));
		attachments.add(formField);
		requestServer(kvs, ApiEndpoint.AccostBlockCreate, null, attachments, ServerResponse.class);
		if (disabled == 0) {
			saveById(spaceId);
		} else {
			deleteById(spaceId);
		}
		hasData();
	}

	@Override
	public void saveById(String other_user_id) {
		try {
			SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
			AccostBlockUser user = new AccostBlockUser();
			user.other_user_id = other_user_id;
			// The current epoch milliseconds, stored as a decimal string.
			user.update_time = String.valueOf(System.currentTimeMillis());
			saveEntity(user, db);
		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell whether the row was written.
			e.printStackTrace();
		}
	}

	@Override
	public void deleteById(String user_id) {
		try {
			SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
			// Delegates to the inherited two-argument deleteById using the writable database.
			deleteById(user_id, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
