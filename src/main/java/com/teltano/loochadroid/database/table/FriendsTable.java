/*
 * Declares the _friends table at version 2, keyed by an INTEGER _id. _friend_id, _name and _avatar
 * are read by ConversationTable's type-0 insert trigger to fill a missing name or avatar. Upgrades
 * can add a _level column.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class FriendsTable extends Table {


    @Override
    public String getTableName() {
        return "_friends";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", INTEGER));
        columns.add(SqlUtils.columnSql("_friend_id", INTEGER));
        columns.add(SqlUtils.columnSql("_mobile", TEXT));
        columns.add(SqlUtils.columnSql("_name", TEXT));
        columns.add(SqlUtils.columnSql("_alias", TEXT));
        columns.add(SqlUtils.columnSql("_pinyin", TEXT));
        columns.add(SqlUtils.columnSql("_avatar", TEXT));
        columns.add(SqlUtils.columnSql("_create_time", LONG));
        columns.add(SqlUtils.columnSql("_update_time", LONG));
        columns.add(SqlUtils.columnSql("_user_state", INTEGER));
        columns.add(SqlUtils.columnSql("_friend_state", INTEGER));
        columns.add(SqlUtils.columnSql("_close_user_state", INTEGER));
        columns.add(SqlUtils.columnSql("_close_friend_state", INTEGER));
        columns.add(SqlUtils.columnSql("_flag", INTEGER));
    }

    /**
     * Returns an empty list, not null, when nothing is added. For any stored version below 4 it
     * adds _level, so even a table stored at the current version 2 gets this column proposed.
     */
    @Override
    public List<String> getNewColumns(int version) {
        List<String> newColumns = new ArrayList<String>();
        if (version < 4) {
            newColumns.add(SqlUtils.plainColumn("_level", INTEGER));
        }
        return newColumns;
    }

}
