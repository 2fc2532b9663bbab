/*
 * Stores and reads server entities as JSON in the _universe_data table of a per-user database
 * chosen by login user id. Loading decides on the calling thread whether earlier rows should be
 * cleared, lets the storage target write its batch, then runs the upserts and deletes in one
 * background transaction and notifies URI_UNIVERSE_DATA. Fetching builds a query from whichever of
 * type, user id and data id are non-empty and decodes the first match. The plain methods pass the
 * current login user id to their WithTag counterparts.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.StorageTarget;

import java.util.ArrayList;
import java.util.List;

public class UniverseDataProcessor implements
		DataFetchProcessor {

	@Override
	public <DATA extends ServerEntity<String>> void loadEntities(PagedList<DATA> data, String type,
			String userId, String dataId, String flag, int storage, final StorageTarget storageTarget) {
		loadEntitiesWithTag(data, type, userId, dataId, flag, storage, storageTarget, LoochaSettings.getLoginUserId());
	}

	@Override
	public <DATA extends ServerEntity<String>> void loadEntitiesWithTag(final PagedList<DATA> data, final String type,
																		final String userId, final String dataId, String flag, int storage, final StorageTarget storageTarget,
																		String loginUserId) {
		// An empty loginUserId falls back to the current login, and the result picks the user
		// database used by both the batch write and the background task.
		final String dbUserId = TextUtils.isEmpty(loginUserId) ? LoochaSettings.getLoginUserId() : loginUserId;
		// Only storage 0 counts as the first page; later pages never clear stored rows.
		final boolean firstPage = (storage == 0);
		boolean needSave = firstPage;
		// decides whether the stored rows of this type and user are cleared before saving
		if (storageTarget != null) {
			switch (storageTarget.getStorageType()) {
				case DB:
					// For a DB target, clearing also needs flag to be exactly "false"; null or any
					// other text keeps earlier rows.
					boolean include = String.valueOf("false").equals(flag);
					needSave = firstPage && include;
					break;
				case Cache:
					Pair<String, String> userInfo = storageTarget.parseKey(type);
					// A key that parseKey cannot split is treated as user "0".
					String userId1 = userInfo != null ? userInfo.first : "0";
					String userId2 = "0";
					boolean first = TextUtils.equals(userId2, userId1);
					// This equals first && firstPage: on the first page a key for user "0" clears,
					// a key for user "5" does not.
					needSave = !(!first || !firstPage);
					break;
				default:
					break;
			}
		}
		if (storageTarget != null) {
			// Uses dbUserId, so an empty value falls back to the current login here too.
			storageTarget.writeBatch(DatabaseHelper2.getDatabase(dbUserId).getWritableDatabase(), type, userId, dataId);
		}
		// Copied into a final local so the Runnable, which runs later, can read it.
		final boolean finalNeedSave = needSave;
		DatabaseHelper2.runInBackground(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					// if entity exists then update ,notify change
					// else insert ,notify change
					if (data.items != null && !data.items.isEmpty()) {
						db = DatabaseHelper2.getDatabase(dbUserId).openTransaction();
						StringBuffer where = null;
						if (finalNeedSave) {
							where = new StringBuffer();
							where.append("_type").append("=? AND ")
									.append("_user_id").append(" = ? ");
							// Clearing and the per-item matching use data.prevToken as the type
							// and data.nextToken as the user id, not the type and userId
							// arguments.
							db.delete("_universe_data", where.toString(), new String[] { data.prevToken, data.nextToken });
						}
						where = new StringBuffer();
						where.append("_type").append("=? AND ")
								.append("_user_id").append(" = ? AND ")
								.append("_data_id").append("=? ");
						for (DATA item : data.items) {
							ContentValues values = new ContentValues();
							MContentBean.putValue(values, "_type",
									data.prevToken);
							MContentBean.putValue(values, "_user_id",
									data.nextToken);
							MContentBean.putValue(values, "_data_id",
									item.getId());
							MContentBean.putValue(values, "_data",
									JsonSerializer.toJson(item));
							String[] whereArgs = new String[] { data.prevToken, data.nextToken,item.getId() };
							// An item whose disabled value is "true" is removed instead of stored,
							// so a page can delete single rows.
							if ("true".equals(item.getDisabled())) {
								db.delete("_universe_data", where.toString(), whereArgs);
							} else {
								Cursor c = db.query("_universe_data", null, where.toString(),
										whereArgs, null, null, null);
								try {
									// Existence is checked with a query so a present row is
									// updated in place and a missing one inserted; an error here
									// is printed and the loop goes on with the next item.
									if (c != null && c.getCount() > 0) {
										db.update("_universe_data", values, where.toString(),
												whereArgs);
									} else {
										db.insert("_universe_data", null, values);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (c != null) {
										c.close();
									}
								}
							}
						}
						// Success is marked only after every item was handled; an exception before
						// this skips both the mark and the change notification.
						DatabaseHelper2.getDatabase(dbUserId).markTransactionSuccessful(db);
						BaseApplication.getInstance().getContentResolver()
								.notifyChange(ProviderUris.URI_UNIVERSE_DATA, null);
					} else {
						// event store empty then trash all cache
						if (finalNeedSave) {
							db = DatabaseHelper2.getDatabase(dbUserId).openTransaction();
							StringBuffer where = new StringBuffer();
							where.append("_type").append("=? AND ")
									.append("_user_id").append(" = ? ");
							// An empty page deletes the stored rows only when clearing was
							// decided; otherwise nothing is written and no notification is sent.
							db.delete("_universe_data", where.toString(), new String[] { data.prevToken, data.nextToken });
							DatabaseHelper2.getDatabase(dbUserId).markTransactionSuccessful(db);
							BaseApplication.getInstance().getContentResolver()
									.notifyChange(ProviderUris.URI_UNIVERSE_DATA, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						// finishTransaction runs only when a transaction was opened, whether or
						// not it was marked successful.
						DatabaseHelper2.getDatabase(dbUserId).finishTransaction(db);
					}
				}
			}
		});
	}

	@Override
	public <DATA extends ServerEntity<String>> DATA fetchEntity(String type,
			String userId, String dataId, Class<DATA> cls) {
		return fetchEntityWithTag(type, userId, dataId, cls, LoochaSettings.getLoginUserId());
	}

	@Override
	public <DATA extends ServerEntity<String>> DATA fetchEntityWithTag(String type,
																	   String userId, String dataId, Class<DATA> cls, String loginUserId) {
		if (TextUtils.isEmpty(loginUserId)) {
			loginUserId = LoochaSettings.getLoginUserId();
		}
		DATA result = null;
		SQLiteDatabase db = DatabaseHelper2.getDatabase(loginUserId).getReadableDatabase();
		StringBuffer where = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Each non-empty filter adds a clause joined by AND: type "a" and dataId "7" with no
		// userId give "_type=? AND _data_id=? " with args a and 7.
		if (!TextUtils.isEmpty(type)) {
			where.append("_type").append("=? ");
			args.add(type);
		}
		if (!TextUtils.isEmpty(userId)) {
			if (where.length() > 0) {
				where.append("AND ");
			}
			where.append("_user_id").append("=? ");
			args.add(userId);
		}
		if (!TextUtils.isEmpty(dataId)) {
			if (where.length() > 0) {
				where.append("AND ");
			}
			where.append("_data_id").append("=? ");
			args.add(dataId);
		}
		String[] data = new String[args.size()];
		args.toArray(data);
		// With all three filters empty the selection is empty and the first row of the whole table
		// is read.
		Cursor c = db.query("_universe_data", null, where.toString(), data, null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				// _data is read as bytes and decoded into cls; a decode error is printed and null
				// is returned.
				byte[] dataJson = c.getBlob(c.getColumnIndex("_data"));
				try {
					result = JsonSerializer.fromJsonBytes(dataJson, cls);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

}
