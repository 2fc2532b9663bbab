/*
 * Runs one insert, update, replace or delete of a prepared ContentValues set as a database task.
 * The target table is the one named by the processor registered for the given class. That
 * processor is looked up at execution time through ProcessorRegistry, must be an EntityProcessor2,
 * and is told about the write through hasData afterwards.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.AppLogger;

public class ContentValuesSaveTask<E extends ServerEntity> extends TaskExecutor.DatabaseTask {

	private ContentValues values;
	private Class<ProcessorMarker> entityClass;
	private String whereClause;
	private String[] whereArgs;
	/**
	 * Selects the SQL operation. Any other value writes nothing but still calls hasData.
	 */
	private int action;

	public ContentValuesSaveTask(ContentValues values, String whereClause,
								 String[] whereArgs, Class<ProcessorMarker> clazz, int action) {
		this.values = values;
		this.entityClass = clazz;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		this.action = action;
	}

	@Override
	public boolean execute() throws Exception {
		// If the registered processor is of another type, this cast throws ClassCastException out
		// of execute.
		EntityProcessor2 processor = (EntityProcessor2) ProcessorRegistry
				.getProcessor(entityClass);
		if (processor == null) {// 没有得到所需的处理类
			AppLogger.warn("ContentValuesSaveExecuteRobin",
					"no processor obj.");
			return false;
		}
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		// action: 0 insert, 1 update, 2 replace, 3 delete
		switch (action) {
		case 0:
			// Insert and replace ignore whereClause and whereArgs and log the new row id, which is
			// -1 when the write fails. Update and delete log the number of affected rows.
			AppLogger.debug("ContentValuesSaveExecuteRobin", "insert:",
					db.insert(processor.getTableName(), null, values));
			break;
		case 1:
			AppLogger.debug("ContentValuesSaveExecuteRobin", "update:",
					db.update(processor.getTableName(), values, whereClause,
							whereArgs));
			break;
		case 2:
			AppLogger.debug("ContentValuesSaveExecuteRobin", "replace:",
					db.replace(processor.getTableName(), null, values));
			break;
		case 3:
			AppLogger.debug("ContentValuesSaveExecuteRobin", "delete:",
					db.delete(processor.getTableName(), whereClause, whereArgs));
			break;
		}
		processor.hasData();
		return false;
	}
}
