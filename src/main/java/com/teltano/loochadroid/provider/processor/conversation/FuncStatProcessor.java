/*
 * Keeps per-function usage statistics in the _statistic_page table and uploads them. updateNewInfo
 * and clearNewInfo queue their writes through runOnDbThread, while loadNewInfo reads every stored
 * row on the caller's thread and posts the whole set with requestServer. Each row holds a call
 * count c and an accumulated time t for one function id, so repeated updates for the same id fold
 * into one row instead of adding rows.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ClientFuncNewInfo;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.StatClientNewInfos;
import com.teltano.loochadroid.provider.processor.ClientFuncNewProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FuncStatProcessor extends EntityProcessor2<ClientFuncNewInfo>
		implements ClientFuncNewProcessor {

	@Override
	protected String getTableName() {
		return "_statistic_page";
	}

	@Override
	protected void saveEntity(ClientFuncNewInfo entity,
			SQLiteDatabase database) throws Exception {
		ContentValues values = entity.getContentValues();
		// replace inserts the row and, when it clashes with an existing row on a unique key,
		// removes that row first, which is how an updated count overwrites the stored one.
		database.replace(getTableName(), null, values);
	}

	@Override
	public boolean hasData() {
		// Reports no data whatever the table holds.
		return false;
	}

	@Override
	public void updateNewInfo(final long functionId, final long time) {
		runOnDbThread(new DatabaseTask() {

			@Override
			public int getPriority() {
				return 10;
			}

			@Override
			public boolean execute() throws Exception {
				try {
					final DatabaseHelper2 helper = DatabaseHelper2.getInstance();
					SQLiteDatabase database = helper.getWritableDatabase();
					// The existing row is read first so the new call folds into it: a first call
					// with time 300 stores c=1, t=300, and a second such call leaves c=2, t=600.
					ClientFuncNewInfo entity = loadInfo(functionId, database);
					if (entity == null) {
						entity = new ClientFuncNewInfo();
						entity.c = 1;
						entity.t = time;
					} else {
						entity.c++;
						entity.t += time;
					}
					entity.id = functionId;
					saveEntity(entity, database);
				} catch (Exception e) {
				}
				return false;
			}

		});
	}

	@Override
	public void clearNewInfo() {
		runOnDbThread(new DatabaseTask() {

			@Override
			public int getPriority() {
				return 10;
			}

			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
				// A delete with no where clause removes every row in the table.
				database.delete(getTableName(), null, null);
				return false;
			}

		});
	}

	private StatClientNewInfos loadAll() {
		SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
		// All columns of all rows are read; an empty table yields an empty list, and the cursor is
		// closed either way.
		final Cursor cursor = database.query(getTableName(), null, null, null, null, null, null);
		final StatClientNewInfos result = new StatClientNewInfos();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ClientFuncNewInfo item = new ClientFuncNewInfo(cursor);
					result.list.add(item);
				} while (cursor.moveToNext());
			}
            cursor.close();
		}
		return result;
	}

	private ClientFuncNewInfo loadInfo(long id, SQLiteDatabase database) {
		Cursor cursor = null;
		ClientFuncNewInfo result = null;
		try {
			cursor = database.query(getTableName(), null,
					"_function_id=?", new String[] { String.valueOf(id) }, null, null, null);
			// Only the first matching row is used; with no match the method returns null, which
			// updateNewInfo treats as the first call for that function.
			if (cursor != null && cursor.moveToFirst()) {
				result = new ClientFuncNewInfo(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void loadNewInfo() throws ServerResponseException,
			ResponseCodeException,
			ConnectException {
		StatClientNewInfos data = loadAll();
		// Nothing is sent when no statistics are stored or no user is logged in; the table has
		// already been read by then.
		if (data.list.isEmpty() || !LoochaSettings.isLoggedIn()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> fields = new ArrayList<FormField>();
		StringFormField field = new StringFormField();
		field.setName("phone_flag");
		field.setBody(String.valueOf(1));
		fields.add(field);
		// The stored rows travel as the request data along with the user_id parameter and a
		// phone_flag form field fixed at 1; the table is not emptied here, that is done by
		// clearNewInfo.
		requestServer(params, ApiEndpoint.StatFuncCreatePublic, data, fields, ServerResponse.class);
	}
}
