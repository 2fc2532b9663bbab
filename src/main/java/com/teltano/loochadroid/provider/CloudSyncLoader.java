/*
 * Drives the cloud sync loop. Each doWork call restores the saved cursor on the first run, fetches
 * up to 500 entries, updates the cursor fields and reached-end flag, and passes the page to
 * saveToCache. It returns true while more pages remain. DatabaseSaveTask is an inner class, so it
 * reads the loader's reachedEnd, afterCursor and callback when it executes, not when it is
 * created. It writes its chunk in a transaction and, on the final chunk once the end is reached,
 * stores the after-cursor through SyncTimesManager.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public abstract class CloudSyncLoader<F extends QueryCollection<E>, E> extends CloudCacheBase<F, E> {

	/**
	 * Only the first call loads the saved after-cursor, because initialSync is then cleared; a
	 * blank saved value falls back to defaultCursor.
	 */
	protected void restoreCursor() {
		cacheKey = getCacheKey();
		if (initialSync) {
			initialSync = false;
			currentCursor = SyncTimesManager.getInstance().getAfter(cacheKey);
			AppLogger.debug("robin", cacheKey, ", after value: ", currentCursor);
			if (StringUtils.isBlank(currentCursor)) {
				currentCursor = defaultCursor();
			}
			latestCursor = currentCursor;
		}
	}

	@Override
	public boolean doWork() {
		AppLogger.debug("runOnce", "init start: ", String.valueOf(SystemClock.uptimeMillis()));
		restoreCursor();
		AppLogger.debug("runOnce", "init end: ", String.valueOf(SystemClock.uptimeMillis()));
		try {
			AppLogger.debug("runOnce", "onQueryFromCloud start: ", String.valueOf(SystemClock.uptimeMillis()));
			F result = queryFromCloud(currentCursor, beforeCursor, 500);
			AppLogger.debug("runOnce", "onQueryFromCloud end: ", String.valueOf(SystemClock.uptimeMillis()));
			if (result != null) {
				// afterCursor is taken only from the first page that comes back, so later pages
				// cannot move the cursor that is eventually persisted.
				if (afterCursor == null) {
					afterCursor = result.getAfter();
					currentCursor = afterCursor;
					latestCursor = currentCursor;
				}
				// getAll is compared as the string "true". When the server has not returned
				// everything, paging continues backwards by the before-cursor, and currentCursor
				// is cleared so the next query sends an empty after-cursor.
				if (!String.valueOf(true).equals(result.getAll())) {
					beforeCursor = result.getBefore();
					currentCursor = "";

					if (!latestCursor.equals("1")) {
						if (beforeCursor != null) {
							Long before = Long.parseLong(beforeCursor);
							Long latest = Long.parseLong(latestCursor);
							// Stops once paging passes the previous sync point; for example,
							// latestCursor "1500" and before "1400" sets reachedEnd. Non-numeric
							// cursors throw here, which the catch below turns into a failed run.
							if (before < latest) {
								reachedEnd = true;
							}
						}
					}
				} else {
					reachedEnd = true;
				}
			} else {
				reachedEnd = true;
			}
			AppLogger.debug("runOnce", "onSaveToCacheDatabase start: ", String.valueOf(SystemClock.uptimeMillis()));
			saveToCache(result, afterCursor, beforeCursor);
			AppLogger.debug("runOnce", "onSaveToCacheDatabase end: ", String.valueOf(SystemClock.uptimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the callback hears onFinished(false), and false ends the loop.
			if(this.callback!=null&&this.callback.get()!=null){
				this.callback.get().onFinished(false);
			}
			return false;
		}
		// true asks the executor to run doWork again for the next page.
		return !reachedEnd;
	}

	public class DatabaseSaveTask extends TaskExecutor.DatabaseTask {
		F item = null;
		/**
		 * Chunk of entities to write; null when the page was empty.
		 */
		List<E> entityList;
		/**
		 * True only for the last chunk of a page, which is the one allowed to persist the cursor
		 * and finish the callback.
		 */
		boolean saveCursor;

		public DatabaseSaveTask(F item, List<E> entityList, boolean saveCursor) {
			this.item = item;
			this.entityList = entityList;
			this.saveCursor = saveCursor;
		}

		@Override
		public int getType() {
			return 1;
		}

		@Override
		public boolean execute() throws Exception {
			AppLogger.debug("ExecuteRoundRobinImpl", CloudSyncLoader.this.getClass().getName());
			AppLogger.debug("ExecuteRoundRobinImpl", "runOnce start ", String.valueOf(SystemClock.uptimeMillis()));
			SQLiteDatabase db = null;
			List<E> list = null;
			try {
				// Prefers the chunk over the whole page, so a chunked page is never written in
				// full by each task.
				if (entityList != null) {
					list = entityList;
				} else if (item != null) {
					list = item.getList();
				} else {
					list = null;
				}
				AppLogger.debug("ExecuteRoundRobinImpl", "getList ", String.valueOf(SystemClock.uptimeMillis()));
				// Writing also needs item to be non-null, so a task made for a null page always
				// takes the empty branch.
				if (item != null && list != null && !list.isEmpty()) {
					db = DatabaseHelper.getInstance().beginTransaction();
					AppLogger.debug("ExecuteRoundRobinImpl", "onBeginTransaction ", String.valueOf(SystemClock.uptimeMillis()));
					writeToDatabase(db, list);
					AppLogger.debug("ExecuteRoundRobinImpl", "onSaveCloudToDatabase end ", String.valueOf(SystemClock.uptimeMillis()));
					// Drops the reference to the full page once its chunk is written.
					item = null;
					if (reachedEnd) {
						// The cursor is saved on the same db handle, before
						// markTransactionSuccessful.
						if (saveCursor && !StringUtils.isBlank(afterCursor)) {
							SyncTimesManager.getInstance().saveSyncAfter(db, cacheKey, afterCursor);
						}
						// Resets the in-memory cursor for the next round: afterCursor, or "1" when
						// blank.
						currentCursor = afterCursor;
						if (StringUtils.isBlank(currentCursor)) {
							currentCursor = "1";
						}
						latestCursor = currentCursor;
					}
					DatabaseHelper.getInstance().markTransactionSuccessful(db);
					AppLogger.debug("ExecuteRoundRobinImpl", "onCommitTransaction end ", String.valueOf(SystemClock.uptimeMillis()));
					// Only the final chunk reports success, and only after the end has been
					// reached.
					if(reachedEnd&& saveCursor&& callback!=null &&callback.get()!=null){
						callback.get().onFinished(true);
					}
					notifyChanged();

					return false;
				} else {
					// For an empty page, observers are notified and the callback is finished, but
					// only when a callback is set.
					if(callback!=null &&callback.get()!=null){
						notifyChanged();
						callback.get().onFinished(true);
					}
				}
			} catch (Exception e) {
				if(callback!=null &&callback.get()!=null){
					callback.get().onFinished(true);
				}
				throw e;
			} finally {
				// Ends the transaction on every path once it has begun.
				if (db != null) {
					DatabaseHelper.getInstance().endTransaction(db);
				}
				AppLogger.debug("ExecuteRoundRobinImpl", "onEndTransaction end " + String.valueOf(SystemClock.uptimeMillis()));
				// Reports the chunk size even when the write threw, and 0 when nothing was
				// written.
				if (list != null && !list.isEmpty()) {
					onRowsSaved(list.size());
				} else {
					onRowsSaved(0);
				}
			}
			return false;
		}
	}

	@Override
	protected TaskExecutor.DatabaseTask createSaveTask(F item, List<E> entityList, String afterCursor, String beforeCursor, boolean saveCursor) {
		return new DatabaseSaveTask(item, entityList, saveCursor);
	}
}
