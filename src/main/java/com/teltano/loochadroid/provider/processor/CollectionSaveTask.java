/*
 * Writes one server result collection into the database on a background executor, inside a single
 * transaction. execute looks up the EntityProcessor2 registered for itemClass and may first delete
 * rows matching cacheWhere from that processor's table. It then lets the processor save the
 * collection, marks the transaction successful and calls hasData. When a collection was given, the
 * finally block ends any opened transaction and passes the collection to onCollection before
 * dropping the reference.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.List;

public class CollectionSaveTask<F extends QueryCollection<E>, E extends ServerEntity> extends TaskExecutor.DatabaseTask{
	private Class<ProcessorMarker> itemClass;
	private String cacheKey;
	private boolean clearCache;
	private String cacheWhere;
	private boolean clearOnEmpty;
	private String taskName;
	private F collection = null;
	private StorageTarget listener;

	/**
	 * cacheWhere is a raw SQL where clause with no arguments. Rows are deleted only when
	 * clearCache is set and cacheWhere is non-null, and clearOnEmpty extends that deletion to a
	 * null or empty list.
	 */
	public CollectionSaveTask(F collection, String cacheKey, boolean clearCache, StorageTarget listener, String cacheWhere, Class<ProcessorMarker> itemClass, boolean clearOnEmpty, String taskName, int priority){
		this.collection = collection;
		this.cacheKey = cacheKey;
		this.clearCache = clearCache;
		this.listener = listener;
		this.cacheWhere = cacheWhere;
		this.itemClass = itemClass;
		this.clearOnEmpty = clearOnEmpty;
		this.taskName = taskName;
		this.setPriority(priority);
	}

	/**
	 * Convenience form that never clears cached rows before saving.
	 */
	public CollectionSaveTask(F collection, String cacheKey, StorageTarget listener, Class<ProcessorMarker> itemClass, String taskName, int priority){
		this(collection,cacheKey,false,listener,null,itemClass,false,taskName, priority);
	}

	@Override
	public boolean execute() throws Exception {
		EntityProcessor2 processor = (EntityProcessor2) ProcessorRegistry.getProcessor(itemClass);
		SQLiteDatabase db = null;
		try {
			List<E> list = null;
			if (collection != null) {
				list = collection.getList();
			}
			// Example: with clearCache true, clearOnEmpty false and an empty list, nothing runs
			// and the old rows stay; with clearOnEmpty true, they are deleted.
			if (collection != null && list != null && !list.isEmpty()) {
				db = DatabaseHelper2.getInstance().openTransaction();
				if (clearCache && cacheWhere != null) {
					AppLogger.verbose("CollectionSaveExecuteRobin","delete cache",cacheWhere);
					db.delete(processor.getTableName(), cacheWhere, null);
				} else {
					AppLogger.verbose("CollectionSaveExecuteRobin","no need delete cache");
				}
				processor.saveCollection(collection, cacheKey, listener, db);
				// Reached only after saveCollection returns, so if saving throws, the transaction
				// is never marked successful before finishTransaction runs.
				DatabaseHelper2.getInstance().markTransactionSuccessful(db);
				processor.hasData();
			} else if (clearOnEmpty && clearCache && cacheWhere != null) {
				db = DatabaseHelper2.getInstance().openTransaction();
				AppLogger.verbose("CollectionSaveExecuteRobin","delete cache",cacheWhere);
				db.delete(processor.getTableName(), cacheWhere, null);
				DatabaseHelper2.getInstance().markTransactionSuccessful(db);
				processor.hasData();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != db) {
				DatabaseHelper2.getInstance().finishTransaction(db);
			}
			// Runs even when saving threw. Clearing the field keeps a repeated execute from
			// handing the same collection over twice.
			if (collection != null) {
				processor.onCollection(collection);
				collection = null;
			}
		}
		return false;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

}
