/*
 * Chat rooms keyed by a long _id, with name, avatar, attribute, timestamps, member counts stored
 * as text, QR code, a local name and an _at_flag. Publisher columns follow at the end.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class ChatRoomTable extends Table{

	@Override
	public String getTableName() {
		return "_chat_room";
	}

	@Override
	public int getVersion() {
		return 6;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlUtils.primaryKeyColumn("_id",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_name",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_avatar",ColumnType.TEXT));
  		// _attribute, _up_time and _at_flag default to 0 so rows inserted without them still hold
  		// a number.
  		columns.add(SqlUtils.columnSqlWithDefault("_attribute",ColumnType.INTEGER,String.valueOf(0)));
		columns.add(SqlUtils.columnSql("_time",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_update_time",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_member_count",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_max_member",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_qr_code",ColumnType.TEXT));
		columns.add(SqlUtils.columnSqlWithDefault("_up_time",ColumnType.INTEGER,String.valueOf(0)));
		// The default for _visibility is taken from GroupCache.FALSE_FLAG, so it follows that
		// constant.
		columns.add(SqlUtils.columnSqlWithDefault("_visibility", ColumnType.LONG, GroupCache.FALSE_FLAG));
        columns.add(SqlUtils.columnSql("_local_name",ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_at_flag", ColumnType.INTEGER, String.valueOf(0)));
        // Publisher columns are appended last, after every room column.
        PublisherTable wView = new PublisherTable();
        wView.defineColumns(columns);
	}
}
