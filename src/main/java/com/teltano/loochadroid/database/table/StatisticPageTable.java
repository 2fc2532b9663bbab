/*
 * Defines the page statistics table: stay time and click count per function id.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class StatisticPageTable extends Table {

	@Override
	public String getTableName() {
		return "_statistic_page";
	}

	@Override
	public int getVersion() {
		return 3;
	}

	@Override
	public boolean isLocalOnly() {
		return false;
	}

	@Override
	public void defineColumns(List<String> columns) {
		// One row per function id, so a repeat insert must update the existing row rather than add
		// another.
		columns.add(SqlUtils.primaryKeyColumn("_function_id",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_remain_time",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_click_count",ColumnType.INTEGER));
	}

}
