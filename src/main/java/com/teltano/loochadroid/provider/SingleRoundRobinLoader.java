/*
 * Pulls a server collection forward one page at a time, following only after cursors, and caches
 * each page in two databases. doWork resumes from the stored after cursor, fetches up to 500
 * entries, moves afterCursor to the server's next value and stops once the server reports that all
 * data was sent. Each page goes to a save task that writes it first to the user's DatabaseHelper2
 * database and then to the DatabaseHelper one. On refresh, each write also records the after
 * cursor. Unlike RoundRobinLoader, the task carries its own copy of that cursor.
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

public abstract class SingleRoundRobinLoader<F extends QueryCollection<E>, E>
		extends CloudCacheBase<F, E> {

	/**
	 * Only the first call loads state. The sync pair stored for cacheKey, looked up under
	 * getDefaultTag(), supplies afterCursor, and defaultCursor() is used when it is empty.
	 */
	protected void initPaging() {
		cacheKey = getCacheKey();
		if (initialSync) {
			initialSync = false;
			Pair<String, String> syncTimes = SyncTimesManager.forUser(getDefaultTag())
					.parseKey(cacheKey);
			afterCursor = (syncTimes != null ? syncTimes.first : null);
			AppLogger.debug("robin", cacheKey, ", after value: ", afterCursor);

			// fall back to default cursor when afterCursor is empty
			if (TextUtils.isEmpty(afterCursor)) {
				afterCursor = defaultCursor();
			}
		}
	}

	@Override
	public boolean doWork() {
		initPaging();

		try {
			F entity = queryFromCloud(afterCursor, null,
					500);
			if (entity != null) {
				// Overwritten on every page, so each fetch resumes where the previous one ended.
				afterCursor = entity.getAfter();
				// Paging ends only when getAll() is the string "true"; null or any other value
				// keeps it going.
				reachedEnd = String.valueOf(true).equals(entity.getAll());
			} else {
				// No response ends paging, and saveToCache still receives the null entity.
				reachedEnd = true;
			}
			saveToCache(entity, afterCursor, null);
			return !reachedEnd;
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null && callback.get() != null) {
				callback.get().onFinished(false);
			}
		}
		// Reached only after an exception, which a live callback hears as onFinished(false).
		return false;
	}

	@Override
	protected TaskExecutor.DatabaseTask createSaveTask(F collection,
			List<E> list, String afterValue, String beforeValue, boolean refresh) {
		// Passes afterValue rather than the loader's live afterCursor, so a page fetched later
		// can't change the cursor this task records.
		return new ExecuteSingleRoundRobinTask(collection, list, afterValue,
				refresh);
	}

	public class ExecuteSingleRoundRobinTask extends
			TaskExecutor.DatabaseTask {
		F collection = null;
		List<E> list;
		/**
		 * Shadows the loader's afterCursor field inside the task.
		 */
		final String afterCursor;
		boolean refresh;

		public ExecuteSingleRoundRobinTask(F collection, List<E> list,
				String afterCursor, boolean refresh) {
			this.collection = collection;
			this.list = list;
			this.afterCursor = afterCursor;
			this.refresh = refresh;
		}

		@Override
		public int getPriority() {
			return 1;
		}

		@Override
		public boolean execute() throws Exception {
			AppLogger.debug("ExecuteRoundRobinImpl",
					SingleRoundRobinLoader.this.getClass().getName());
			List<E> queryList = null;
			if (list != null) {
				queryList = list;
			} else if (collection != null) {
				queryList = collection.getList();
			}
			// A null collection stops here even when list has rows, and the callback hears
			// onFinished(true) with zero rows saved.
			if (collection == null || queryList == null || queryList.isEmpty()) {
				onRowsSaved(0);
				if (callback != null && callback.get() != null) {
					notifyChanged();
					onInitialize();
					callback.get().onFinished(true);
				}
				return false;
			}
			// If the primary save throws, the exception leaves execute and the secondary save does
			// not run.
			saveToPrimaryDb();
			saveToSecondaryDb();
			collection = null;
			onRowsSaved(queryList.size());
			return false;
		}

		private boolean saveToPrimaryDb() throws Exception {
			SQLiteDatabase dbLatest = null;
			try {
				// Rows and the after cursor both go to getUserId()'s store, while initPaging reads
				// the cursor through getDefaultTag().
				dbLatest = DatabaseHelper2.getDatabase(getUserId())
						.openTransaction();
				List<E> queryList = null;
				if (list != null) {
					queryList = list;
				} else if (collection != null) {
					queryList = collection.getList();
				}

				writeToDatabase(dbLatest, queryList);
				// The cursor is stored only on refresh and only when it is non-blank.
				if (refresh && !StringUtils.isBlank(afterCursor)) {
					SyncTimesManager.forUser(getUserId()).writeBatch(dbLatest, cacheKey,
							afterCursor, null);
				}
				DatabaseHelper2.getDatabase(getUserId())
						.markTransactionSuccessful(dbLatest);
				if (reachedEnd && callback != null && callback.get() != null) {
					callback.get().onFinished(true);
				}
				notifyChanged();
			} catch (Exception ex) {
				if (callback != null && callback.get() != null) {
					callback.get().onFinished(true);
				}
				ex.printStackTrace();
				throw ex;
			} finally {
				if (dbLatest != null) {
					DatabaseHelper2.getDatabase(getUserId())
							.finishTransaction(dbLatest);
				}
			}
			return false;
		}

		private boolean saveToSecondaryDb() throws Exception {
			SQLiteDatabase db = null;
			try {
				db = DatabaseHelper.getInstance().beginTransaction();
				AppLogger.debug("runOnceOld", "start ",
						System.currentTimeMillis());
				List<E> queryList = null;
				if (list != null) {
					queryList = list;
				} else if (collection != null) {
					queryList = collection.getList();
				}
				onPrepareSave(db,
						queryList);

				// The cursor goes through SyncTimesManager.getInstance() here, not the per-user
				// instance used by the primary store.
				if (refresh && !StringUtils.isBlank(afterCursor)) {
					SyncTimesManager.getInstance().saveSyncAfter(db, cacheKey,
							afterCursor);
				}
				DatabaseHelper.getInstance().markTransactionSuccessful(db);
				AppLogger.debug("runOnceOld", "end ", System.currentTimeMillis());
				if (reachedEnd && callback != null && callback.get() != null) {
					callback.get().onFinished(true);
				}
				onInitialize();
			} catch (Exception ex) {
				if (callback != null && callback.get() != null) {
					callback.get().onFinished(true);
				}
				throw ex;
			} finally {
				if (db != null) {
					DatabaseHelper.getInstance().endTransaction(db);
					AppLogger.debug("runOnceOld", "finish ",
							System.currentTimeMillis());
				}
			}
			return false;
		}

		@Override
		public String getRobinType() {
			return SingleRoundRobinLoader.this.getExtraKey();
		}
	}
}
