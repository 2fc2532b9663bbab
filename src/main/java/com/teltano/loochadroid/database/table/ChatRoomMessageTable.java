/*
 * Chat room messages keyed by a long _id, with owner, time, nickname, _unread defaulting to 1,
 * _status defaulting to 0 and a conversation text. Publisher and message-content columns are then
 * appended by helper table objects, and getNewColumns supplies six extra columns for upgrades from
 * versions below 9.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMessageTable extends Table {

	@Override
	public String getTableName() {
		return "_chat_room_message";
	}

	@Override
	public int getVersion() {
		return 6;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlUtils.primaryKeyColumn("_id",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_owner_id",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_time",ColumnType.LONG));
		columns.add(SqlUtils.columnSql("_nick_name",ColumnType.TEXT));
		columns.add(SqlUtils.columnSqlWithDefault("_unread",ColumnType.INTEGER,String.valueOf(1)));
		columns.add(SqlUtils.columnSqlWithDefault("_status",ColumnType.INTEGER,String.valueOf(0)));
		columns.add(SqlUtils.columnSql("_conversation_text", ColumnType.TEXT));
        // PublisherTable writes its columns into this same list, so they become columns of this
        // table, not a separate table.
        PublisherTable wView = new PublisherTable();
        wView.defineColumns(columns);

        // The chained setters choose which optional content columns MsgContentTable emits before
        // it appends them.
        MsgContentTable contentTable = new MsgContentTable(true).setThumbDimensions(false).setExtraMcontentType(true).setThumb2(false);
        contentTable.defineColumns(columns);
	}

    @Override
    public List<String> getNewColumns(int upgradeVersion) {
        List<String> columns = new ArrayList<String>();
        if (upgradeVersion < 9) {
            columns.add(SqlUtils.plainColumn("_mcontents_type", ColumnType.TEXT));
            columns.add(SqlUtils.columnSqlWithDefault("_conversation_type", ColumnType.INTEGER, "0"));
			columns.add(SqlUtils.plainColumn("_thumb_1_w", ColumnType.INTEGER));
			columns.add(SqlUtils.plainColumn("_thumb_1_h", ColumnType.INTEGER));
			columns.add(SqlUtils.plainColumn("_video_thumb_1_w", ColumnType.INTEGER));
			columns.add(SqlUtils.plainColumn("_video_thumb_1_h", ColumnType.INTEGER));
        }
        return columns;
    }
}
