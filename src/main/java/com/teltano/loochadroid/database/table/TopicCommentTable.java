/*
 * Inherits every comment column and the content columns from createCommentExtras, then appends
 * _ref_ids and _flag after them.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class TopicCommentTable extends SpaceCommentsTable {

	@Override
	public String getTableName() {
		return "_topic_comment";
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public void defineColumns(List<String> columns) {
		super.defineColumns(columns);
        columns.add(SqlUtils.columnSql("_ref_ids", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_flag", ColumnType.INTEGER));
	}
}
