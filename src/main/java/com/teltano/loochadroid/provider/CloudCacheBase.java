/*
 * Base class for a paged sync task that copies data from the cloud into a local database and runs
 * on a round-robin executor. Subclasses fetch a page with queryFromCloud and build save tasks with
 * createSaveTask. saveToCache splits each page into those tasks and schedules them through
 * RoundRobinUtils. The cursor fields hold the sync position that the fetch step and the save tasks
 * share. The hooks onRowsSaved, onPrepareSave and onInitialize do nothing by default.
 */
package com.teltano.loochadroid.provider;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.RoundRobinUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class CloudCacheBase<F extends QueryCollection<E>, E> extends LoochaExecutor.RoundRobinTask {

	protected boolean initialSync = true;

	protected String currentCursor;
	protected String afterCursor = null;
	/**
	 * Starts as an empty string rather than null, so the first queryFromCloud call receives an
	 * empty before-cursor.
	 */
	protected String beforeCursor = "";
	protected String latestCursor;
	protected boolean reachedEnd = false;
	/**
	 * Runs during field initialisation, before any subclass constructor body, so a subclass
	 * getCacheKey must not depend on its own instance fields.
	 */
	protected String cacheKey = getCacheKey();
	protected WeakReference<SyncCallback> callback;

	public abstract void notifyChanged() throws Exception;

	public void onRowsSaved(int rows) {
	}

	public void onPrepareSave(SQLiteDatabase db, List<E> entityList) throws Exception {

	}

	public void onInitialize() throws Exception {
	}

	/**
	 * Starting cursor used when no saved cursor exists; subclasses may override it.
	 */
	protected String defaultCursor() {
		return "1";
	}

	public void saveToCache(F result, String afterCursor, String beforeCursor) throws Exception {
		// A null or empty page still schedules one task, with no entity list and no cursor save,
		// so the save side can still report completion.
		if (result == null || result.getList() == null || result.getList().isEmpty()) {
			TaskExecutor.DatabaseTask task = createSaveTask(result, null, afterCursor, beforeCursor, false);
			RoundRobinUtils.schedule(task);
		} else {
			// save in chunks of 100 entries; only the last chunk stores the sync cursor
			int size = result.getList().size();
			// The float division makes the ceiling work: for 250 entries, 250/100f = 2.5, which
			// rounds up to 3 chunks covering 0–100, 100–200 and 200–250.
			long count = Math.round(Math.ceil(size / 100f));
			for (int i = 0; i < count; i++) {
				// Caps the last chunk at the list size, so the final subList never runs past the
				// end.
				int endIndex = Math.min((i + 1) * 100, size);
				List<E> entityList = result.getList().subList(i * 100, endIndex);
				boolean saveCursor = (i == (count - 1));
				TaskExecutor.DatabaseTask task = createSaveTask(result, entityList, afterCursor, beforeCursor, saveCursor);
				if (task.getDescription() != null) {
					AppLogger.debug("onSaveToCacheDatabase","onSaveToCacheDatabase ", task.getDescription());
				}else{
					AppLogger.debug("onSaveToCacheDatabase","onSaveToCacheDatabase other");
				}
				RoundRobinUtils.schedule(task);
				if (task.getDescription() != null) {
					AppLogger.debug("onSaveToCacheDatabase","onSaveToCacheDatabase ", task.getDescription());
				}else{
					AppLogger.debug("onSaveToCacheDatabase","onSaveToCacheDatabase other");
				}
			}
		}
	}

	protected abstract TaskExecutor.DatabaseTask createSaveTask(F item, List<E> entityList, String afterCursor, String beforeCursor, boolean saveCursor);

	public abstract F queryFromCloud(String afterCursor, String beforeCursor, int limit) throws Exception;

	public abstract void writeToDatabase(SQLiteDatabase db, List<E> entityList) throws Exception;

	protected boolean shouldRefresh() {
		return false;
	}

	public abstract String getCacheKey();

	public String getExtraKey() {
		return null;
	}
}
