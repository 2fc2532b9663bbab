/*
 * Pulls a server collection page by page and caches it in two databases. doWork runs initPaging,
 * fetches up to 500 entries using the shared cursor fields, decides from the response whether
 * paging is over, and passes the page to saveToCache. The task from createSaveTask then writes the
 * rows to the DatabaseHelper2 database and then the DatabaseHelper one, each in its own
 * transaction. The cursors live in fields of the loader, not of the task, so a task writes
 * whatever values they hold when it runs. A walk takes the server's after value as the newest
 * position, then follows before cursors back until one falls below it.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public abstract class RoundRobinLoader<F extends QueryCollection<E>, E>
		extends CloudCacheBase<F, E> {

	/**
	 * Does its real work only on the first call; later calls just refresh cacheKey. The stored
	 * sync pair's first value, or defaultCursor() when that is empty, becomes both the current and
	 * the latest cursor.
	 */
	protected void initPaging() {
		cacheKey = getCacheKey();
		if (initialSync) {
			initialSync = false;
			Pair<String, String> syncTimes = SyncTimesManager.getInstance()
					.parseKey(cacheKey);
			currentCursor = (syncTimes != null ? syncTimes.first : null);
			AppLogger.debug("robin", cacheKey, ", after value: ", currentCursor);

			// fall back to default cursor when currentCursor is empty
			if (TextUtils.isEmpty(currentCursor)) {
				currentCursor = defaultCursor();
			}

			// 存储最新（第一次）游标，只第一次可能会读到。
			latestCursor = currentCursor;
		}
	}

	@Override
	public boolean doWork() {
		initPaging();
		try {
			// Asks from currentCursor, with beforeCursor as the back limit; after the first page
			// currentCursor is blank, so only beforeCursor steers.
			F entity = queryFromCloud(currentCursor, beforeCursor,
					500);
			if (entity != null) {
				// Only the first page sets afterCursor, and its after value becomes the newest
				// position that later before cursors are compared against.
				if (afterCursor == null) {
					afterCursor = entity.getAfter();
					currentCursor = afterCursor;
					latestCursor = currentCursor;
				}
				// getAll() is compared with the string "true", so null or any other value means
				// more pages may follow.
				if (!(String.valueOf(true).equals(entity.getAll()))) {
					beforeCursor = entity.getBefore();
					currentCursor = "";
					// Cursors are parsed as longs: with a latest of 1500, a before of 1400 ends
					// paging while 1600 does not. A latest of "1" skips the test, and a
					// non-numeric cursor throws into the catch below.
					if (!latestCursor.equals("1") && beforeCursor != null) {
						long beforeValue = Long.parseLong(beforeCursor);
						long latestValue = Long.parseLong(latestCursor);
						if (beforeValue < latestValue) {
							reachedEnd = true;
						}
					}
				} else {
					reachedEnd = true;
				}
			} else {
				reachedEnd = true;
			}
			saveToCache(entity, afterCursor, beforeCursor);
			// True means another page is wanted.
			return !reachedEnd;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures reach a live callback as onFinished(false) and end the run by returning
			// false.
			if (callback != null && callback.get() != null) {
				callback.get().onFinished(false);
			}
		}
		return false;
	}

	@Override
	protected TaskExecutor.DatabaseTask createSaveTask(F collection,
			List<E> list, String afterValue, String beforeValue, boolean refresh) {
		// afterValue and beforeValue are ignored; the task reads the loader's cursor fields when
		// it executes.
		return new ExecuteRoundRobinTask(collection, list, refresh);
	}

	protected class ExecuteRoundRobinTask extends TaskExecutor.DatabaseTask {

		F collection = null;
		List<E> list;
		boolean refresh;

		public ExecuteRoundRobinTask(F collection, List<E> list, boolean refresh) {
			this.collection = collection;
			this.list = list;
			this.refresh = refresh;
		}

		@Override
		public int getPriority() {
			return 1;
		}

		@Override
		public boolean execute() throws Exception {
			AppLogger.debug("ExecuteRoundRobinImpl",
					RoundRobinLoader.this.getClass().getName());
			List<E> queryList = null;
			if (list != null) {
				queryList = list;
			} else if (collection != null) {
				queryList = collection.getList();
			}
			// A null collection ends here even when list holds rows. Zero rows are reported, and a
			// live callback is told the run finished.
			if (collection == null || queryList == null || queryList.isEmpty()) {
				onRowsSaved(0);
				if (callback != null && callback.get() != null) {
					notifyChanged();
					onInitialize();
					callback.get().onFinished(true);
				}
				return false;
			}

			// Primary store first; an exception there propagates and skips the secondary store.
			saveToPrimaryDb();
			saveToSecondaryDb();
			// Releases the page once both stores hold it.
			collection = null;

			onRowsSaved(queryList.size());
			return false;
		}

		private boolean saveToPrimaryDb() throws Exception {
			SQLiteDatabase dbLatest = null;
			try {
				dbLatest = DatabaseHelper2.getInstance().openTransaction();
				List<E> queryList = null;
				if (list != null) {
					queryList = list;
				} else if (collection != null) {
					queryList = collection.getList();
				}
				writeToDatabase(dbLatest, queryList);
				// Cursors are saved only when a refresh is due or paging has ended: the after
				// cursor on any refresh, the before cursor only when shouldRefresh() also holds.
				if (shouldRefresh() || reachedEnd) {
					if (refresh && !StringUtils.isBlank(afterCursor)) {
						SyncTimesManager.getInstance().writeBatch(dbLatest,
								cacheKey, afterCursor, null);
					}
					if (shouldRefresh() && refresh
							&& !StringUtils.isBlank(beforeCursor)) {
						SyncTimesManager.getInstance().writeBatch(dbLatest,
								cacheKey, null, beforeCursor);
					}
					// Resets paging to start from the newest position; a blank after becomes "1",
					// which makes doWork skip its numeric end test.
					currentCursor = afterCursor;// / new start
					if (StringUtils.isBlank(currentCursor))
						currentCursor = "1";
					latestCursor = currentCursor;
				}
				DatabaseHelper2.getInstance()
						.markTransactionSuccessful(dbLatest);
				// Signalled after the commit is marked but before the finally block finishes the
				// transaction.
				if (reachedEnd && callback != null
						&& callback.get() != null) {
					callback.get().onFinished(true);
				}
				notifyChanged();
			} finally {
				if (dbLatest != null) {
					DatabaseHelper2.getInstance().finishTransaction(dbLatest);
				}
			}
			return false;
		}

		private boolean saveToSecondaryDb() throws Exception {
			SQLiteDatabase db = null;
			try {
				db = DatabaseHelper.getInstance().beginTransaction();

				List<E> queryList = null;
				if (list != null) {
					queryList = list;
				} else if (collection != null) {
					queryList = collection.getList();
				}
				onPrepareSave(db,
						queryList);

				// Same cursor rules and reset as the primary store, written through saveSyncAfter
				// and saveSyncBefore; with reachedEnd set, a live callback hears onFinished(true)
				// once from each store.
				if (shouldRefresh() || reachedEnd) {
					if (refresh && !StringUtils.isBlank(afterCursor)) {
						SyncTimesManager.getInstance().saveSyncAfter(db,
								cacheKey, afterCursor);
					}
					if (shouldRefresh() && refresh
							&& !StringUtils.isBlank(beforeCursor)) {
						SyncTimesManager.getInstance().saveSyncBefore(db,
								cacheKey, beforeCursor);
					}
					currentCursor = afterCursor;// / new start
					if (StringUtils.isBlank(currentCursor))
						currentCursor = "1";
					latestCursor = currentCursor;
				}
				DatabaseHelper.getInstance().markTransactionSuccessful(db);
				if (reachedEnd && callback != null
						&& callback.get() != null) {
					callback.get().onFinished(true);
				}
				onInitialize();
			} finally {
				if (db != null) {
					DatabaseHelper.getInstance().endTransaction(db);
				}
			}
			return false;
		}
	}
}
