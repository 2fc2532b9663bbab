/*
 * Defines the sync times table: a named record with before and after bounds and a sync time.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class SyncTimesTable extends Table {

	@Override
	public String getTableName() {
		return "_sync_times";
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public void defineColumns(List<String> columns) {
		// The auto-increment key allows several rows with the same _name.
		columns.add(SqlUtils.autoIncrementPrimaryKey("_id"));
		columns.add(SqlUtils.columnSql("_name",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_after",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_before",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_sync_time",ColumnType.TEXT));
	}
}
