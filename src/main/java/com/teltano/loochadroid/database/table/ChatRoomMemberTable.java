/*
 * Chat room members, one row per _owner and _uid pair, with name, avatar, nick, a text _disabled
 * flag, two long timestamps and a _pinyin text column.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class ChatRoomMemberTable extends Table{

	@Override
	public String getTableName() {
		return "_chat_room_member";
	}

	@Override
	public int getVersion() {
		return 6;
	}

	@Override
	public void defineColumns(List<String> columns) {
		// _id is an ordinary integer defaulting to 0 and is not part of the key.
		columns.add(SqlUtils.columnSqlWithDefault("_id", ColumnType.INTEGER,String.valueOf(0)));
		columns.add(SqlUtils.columnSql("_owner",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_uid",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_name",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_avatar",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_nick",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_disabled",ColumnType.TEXT));
		columns.add(SqlUtils.columnSql("_time",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_update",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_pinyin", ColumnType.TEXT));
		// A second row for the same _owner and _uid pair conflicts with the first instead of
		// adding a duplicate member.
		columns.add(SqlUtils.compositePrimaryKey("_owner", "_uid"));
	}
}
