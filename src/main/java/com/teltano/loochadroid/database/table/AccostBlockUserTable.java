/*
 * Two-column table keyed by a text _id, with a long _update_time.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class AccostBlockUserTable extends Table {

	/**
	 * Version 2, so onUpgrade creates it only when the stored database version is 0 or 1.
	 */
	@Override
	public String getTableName() {
		return "_accost_block_user";
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlUtils.primaryKeyColumn("_id", ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_update_time",ColumnType.LONG));
	}
}
