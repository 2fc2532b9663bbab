/*
 * Declares the _gp_chat message table at version 9, keyed by a TEXT _id. Each row carries a _mid
 * group key, sender data, direction, unread flag, status, BLOB attachment and summary text.
 * ConversationTable's triggers read these rows into category-10 conversations.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.BLOB;
import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class GpChatTable extends Table {

    @Override
    public String getTableName() {
        return "_gp_chat";
    }

    @Override
    public int getVersion() {
        return 9;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", TEXT));
        columns.add(SqlUtils.columnSql("_mid", TEXT));
        columns.add(SqlUtils.columnSql("_name", TEXT));
        columns.add(SqlUtils.columnSql("_avatar", TEXT));
        columns.add(SqlUtils.columnSql("_smid", TEXT));
        columns.add(SqlUtils.columnSql("_time", LONG));
        columns.add(SqlUtils.columnSql("_direction", TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_unread", INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_attach", BLOB));
        columns.add(SqlUtils.columnSqlWithDefault("_status", INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_conversation_text", TEXT));
    }

    @Override
    public List<String> getUpgradeSql(int version) {
        List<String> sqlList = new ArrayList<String>();
        if (version < 7) {
            sqlList.add("CREATE INDEX _gpchat_time_index ON _gp_chat (_time);");
            sqlList.add("CREATE INDEX _gpchat_message_id_index ON _gp_chat (_id);");
            // The _mid index serves lookups by group. These include the ConversationTable delete
            // trigger's subqueries, which filter by _mid and order by _time.
            sqlList.add("CREATE INDEX _gpchat_other_id_index ON _gp_chat (_mid);");
            sqlList.add("CREATE INDEX _gpchat_read_id_index ON _gp_chat (_mid, _unread, _direction);");
        }
        return sqlList;
    }

}
